/*
 * Wraps the system clipboard so the app can tell text it copied itself from text placed by other
 * apps. On API 11 and later, copyToClipBoard sets useSystemClipboardText to false. The clip-change
 * listener that init registers sets it back to true only for a change arriving 100 ms or more
 * after the last copy. Until then getDataFromClipBoard reports no data, so the app's own copy
 * stays hidden. On older APIs the last copied string is remembered and compared with the clipboard
 * text instead. dispose unregisters the listener that init added.
 */
package com.quatenix.office.utils;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.quatenix.office.Logger;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ClipBoard {
    /**
     * Used only below API 11: the last text this object put on the clipboard.
     */
    private String copiedText;
    private Context context;
    private int id;
    /**
     * Time of the last copy, used to ignore the clip-change callback that this object's own copy
     * triggers.
     */
    private long copiedTime;
    private boolean copiedFromMe;
    /**
     * On API 11 and later, false makes getDataFromClipBoard return empty data. It starts true so
     * that a clip already present is visible.
     */
    private boolean useSystemClipboardText;
    /**
     * Holds the registered listener so that dispose can remove it; it is null before init and
     * after dispose.
     */
    private Object clipboardListener;

    private static final boolean USE_NEW_API = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    public static class ClipBoardData {
        public boolean fromMe = false;
        public String text = null;

        /**
         * Both null and empty text count as no data.
         */
        public boolean hasData() {
            return text != null && !text.isEmpty();
        }
    }

    public ClipBoard(Context context, int id) {
        this.context = context;
        this.id = id;

        this.copiedTime = 0;
        this.copiedFromMe = false;
        this.useSystemClipboardText = true;
    }

    public void init() {
        if (USE_NEW_API) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    primaryClipChanged();
                }
            };
            clipboard.addPrimaryClipChangedListener(listener);
            clipboardListener = listener;
        }
    }

    private void primaryClipChanged() {
        long now = System.currentTimeMillis();
        // Changes within 100 ms of a copy count as the echo of that copy. A copy at t=1000 with a
        // callback at t=1040 gives 40 < 100, and the clip stays hidden. A callback at t=1200 gives
        // 200 and shows it again.
        if (now - copiedTime >= 100) {
            useSystemClipboardText = true;
        }
    }

    public ClipBoard.ClipBoardData getDataFromClipBoard() {
        ClipBoard.ClipBoardData result = new ClipBoard.ClipBoardData();

        if (USE_NEW_API) {
            // Only the text of the first item is read; a clip without text leaves result empty.
            if (useSystemClipboardText) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard.hasPrimaryClip()) {
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData != null) {
                        if (clipData.getItemCount() > 0) {
                            ClipData.Item item = clipData.getItemAt(0);
                            if (item != null) {
                                CharSequence cs = item.getText();
                                if (cs != null) {
                                    result.text = cs.toString();
                                    result.fromMe = copiedFromMe;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            CharSequence cs = clipboard.getText();
            if (cs != null) {
                result.text = cs.toString();
                // fromMe is true whenever the text equals the last string this object copied, even
                // if another app later copied the same text.
                result.fromMe = result.text.equals(copiedText);
            }
        }
        return result;
    }

    /**
     * Returns an empty string, never null, both when there is no data and when the text is the
     * app's own.
     */
    public String getSystemClipBoardTextFromOtherApp() {
        ClipBoardData data = getDataFromClipBoard();
        if (!data.hasData()) {
            return "";
        }
        return data.fromMe ? "" : data.text;
    }

    /**
     * A null argument is copied as an empty string.
     */
    public void copyToClipBoard(String text) {
        if (text == null) {
            text = "";
        }

        copiedTime = System.currentTimeMillis();
        Logger.d("copy to system clip board : [%s]", text);
        if (USE_NEW_API) {
            copiedTime = System.currentTimeMillis();
            useSystemClipboardText = false;
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // The copied text serves as both the clip label and its content.
            ClipData clip = ClipData.newPlainText(text, text);
            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
            copiedText = text;
        }
    }

    /**
     * On API 11 and later, hides the current clip from this object until the next outside change.
     * On older APIs it empties the system clipboard through copyToClipBoard, which also records
     * the empty string as copiedText.
     */
    public void invalidateSystemClipBoardText() {
        if (USE_NEW_API) {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasPrimaryClip()) {
                useSystemClipboardText = false;
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.getText() != null) {
                copyToClipBoard("");
            }
        }
    }

    public boolean hasSystemClipBoardTextFromOtherApp() {
        String clip = getSystemClipBoardTextFromOtherApp();
        return clip != null && !clip.isEmpty();
    }

    /**
     * A second call, or a call without init, only clears the field, because instanceof is false
     * for null.
     */
    public void dispose() {
        if (USE_NEW_API) {
            if (clipboardListener instanceof ClipboardManager.OnPrimaryClipChangedListener) {
                ClipboardManager clipboard = (ClipboardManager) context
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.removePrimaryClipChangedListener((ClipboardManager.OnPrimaryClipChangedListener) clipboardListener);
            }
            clipboardListener = null;
        }
    }
}
