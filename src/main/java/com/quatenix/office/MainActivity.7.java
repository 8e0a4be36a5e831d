package com.quatenix.office;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.quatenix.office.gcs.GcsApi;
import com.quatenix.office.log.LoggingManager;
import com.quatenix.office.nhn.NHNService;
import com.quatenix.office.persist.History;
import com.quatenix.office.styleeditor.StyleManager;
import com.quatenix.office.utils.ActionItemListener;
import com.quatenix.office.utils.ConfirmPopupWindow;
import com.quatenix.office.utils.FastScrollHandle;
import com.quatenix.office.utils.PageInfoView;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class MainActivity extends AppCompatActivity implements ActionItemListener, StyleManager {
    private boolean fastScrollMode = false;
    private BookmarkController bookmarkController;
    private int documentType;
    private RelativeLayout editorLayout;
    private GcsApi gcsApi;
    private History history;
    private boolean ignoreViewModeMessageOneTime = false;
    private boolean isHwp;
    private boolean isReflow;
    private NativeQuatenixOffice nativeQuatenixOffice;
    private int timeMeasurementKey;
    private int currentTempNum = -1;

    private File tempDirRoot;

    public void showFastScrollAndPageInfo(int handleTopPos, int page, int totalPages) {
        // Cancels any pending delayed hide so a handle that is being shown again is not hidden by
        // an earlier timer.
        editorLayout.removeCallbacks(fastScrollPageInfoHider);

        if (!gcsApi.isShowMode() && !nativeQuatenixOffice.isSlideShowMode()) {

            FastScrollHandle fastScroll = (FastScrollHandle) findViewById(R.id.fast_scroll_handle);
            int offsetY = findViewById(R.id.custom_view).getTop();
            fastScroll.setParentSizeAndOffsetY(findViewById(R.id.custom_view).getMeasuredWidth(),
                                                findViewById(R.id.custom_view).getMeasuredHeight(),
                                                offsetY);
            // A negative position leaves the handle where it is.
            if (handleTopPos >= 0)
                fastScroll.setVerticalPos(handleTopPos, false);
            fastScroll.setVisibility(View.VISIBLE);

            // The page counter is skipped in reflow mode and for negative values; the 0-based page
            // is shown 1-based.
            if (!isReflow && page >= 0 && totalPages >= 0) {
                PageInfoView pageInfo = (PageInfoView) findViewById(R.id.page_info_view);
                int posY = findViewById(R.id.custom_view).getTop();
                pageInfo.setVerticalPos(posY);
                pageInfo.writePageInfo(page + 1, totalPages);
                pageInfo.setVisibility(View.VISIBLE);
            }
        }
        else {
            FastScrollHandle fastScroll = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
            PageInfoView pageInfo = (PageInfoView)findViewById(R.id.page_info_view);
            fastScroll.setVisibility(View.GONE);
            pageInfo.setVisibility(View.GONE);
        }
    }

    public void hideFastScrollAndPageInfo() {
        if (editorLayout != null) {
            // Removing before posting restarts the 3-second timer on every call instead of
            // queueing several hides.
            editorLayout.removeCallbacks(fastScrollPageInfoHider);
            editorLayout.postDelayed(fastScrollPageInfoHider, 3000);    //3 seconds
        }
    }

    public void hideFastScrollAndPageInfoImmediately() {
        if (editorLayout != null) {
            // Cancels the delayed hide and runs the hider on the next pass of the UI queue.
            editorLayout.removeCallbacks(fastScrollPageInfoHider);
            editorLayout.post(fastScrollPageInfoHider);
        }
    }

    public void setFastScrollMode(boolean isFastScroll){
        if(isFastScroll) {
            NHNService.sendNClicks(nativeQuatenixOffice.getDocumentType(), 35, 559, 0);
        }

        Logger.d("FastScrollMode : " + isFastScroll);
        fastScrollMode = isFastScroll;
    }

    public boolean isFastScrollMode(){
        return fastScrollMode;
    }

    public void setIgnoreViewModeMessageOneTime(boolean ignore) { ignoreViewModeMessageOneTime = ignore; }

    public void toggleSlideShowMode() {
        if (!nativeQuatenixOffice.isSlideShowMode()) {
            LoggingManager.setStartTime("slide", "slideshow", "open", timeMeasurementKey);
            // hide the fast scroll handle and page info
            FastScrollHandle fastScroll = (FastScrollHandle)findViewById(R.id.fast_scroll_handle);
            fastScroll.setVisibility(View.GONE);
            PageInfoView pageInfo = (PageInfoView)findViewById(R.id.page_info_view);
            pageInfo.setVisibility(View.GONE);
            beginSlideShowMode();
        } else {
            endSlideShowMode();
        }
    }

    /**
     * Starts the slide show.
     */
    private void beginSlideShowMode() {
        if (!nativeQuatenixOffice.isSlideShowMode()) {
            nativeQuatenixOffice.setSlideShowMode(true);
            tryCloseNavigation();
            tryCloseKeyboard();

            // Called until it returns false, so no sub view is left above the full-screen slides.
            while (cleanSubView()) {
                ;
            }

            // Forced landscape, full screen and a hidden action bar are undone in endSlideShowMode
            // with an unspecified orientation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }
    }

    /**
     * Asks for confirmation and ends the slide show.
     */
    private boolean endSlideShowMode() {
        boolean ret = false;
        // Returns true when the confirmation popup was shown; the mode changes only if the user
        // confirms.
        if (nativeQuatenixOffice.isSlideShowMode()) {
            ret = true;
            final ConfirmPopupWindow popupWindow = new ConfirmPopupWindow(this);
            popupWindow.setTitle(R.string.message_close_slide_show);
            popupWindow.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(182);

                    // Native slide show mode is cleared before the window and action bar are
                    // restored.
                    nativeQuatenixOffice.setSlideShowMode(false);
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getSupportActionBar().show();

                    popupWindow.dismiss();
                    gcsApi.endShowMode(MainActivity.this, null, false);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NHNService.sendNClicks(181);
                    popupWindow.dismiss();
                }
            });
            popupWindow.show();
        }
        return ret;
    }

    public void startViewSharingMode(int editLevel, int startPage, int startAniStep) {
        nativeQuatenixOffice.viewSharingModeStart(editLevel, startPage, startAniStep);

        tryCloseNavigation();
        tryCloseKeyboard();
        while (cleanSubView()) {
            ;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        // The drawer stays locked closed while view sharing is active.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Type 3 hides the bottom wrapper; finishViewSharingMode shows it again for the same type.
        if(nativeQuatenixOffice.getDocumentType() == 3){
            View bottom_wrapper = findViewById(R.id.bottom_wrapper);
            bottom_wrapper.setVisibility(View.GONE);
        }

        gcsApi.beginShowMode(this);
    }

    public void finishViewSharingMode(boolean force) {

        // These restore steps run only when gcsApi invokes this runnable from endShowMode, not
        // directly here.
        Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                nativeQuatenixOffice.viewSharingModeFinish();

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getSupportActionBar().show();

                int docType = nativeQuatenixOffice.getDocumentType();
                // Only type 2 unlocks the drawer again, and only type 3 restores the bottom
                // wrapper.
                if(docType == 2){
                    DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }else if(docType == 3){
                    View bottom_wrapper = findViewById(R.id.bottom_wrapper);
                    bottom_wrapper.setVisibility(View.VISIBLE);
                }
            }
        };

        gcsApi.endShowMode(this, finishRunnable, force);

    }

    public void showShapeView() {
        Intent intent = new Intent(MainActivity.this, ShapeSelectActivity.class);
        intent.putExtra("docType", nativeQuatenixOffice.getDocumentType());

        // The shape selection result comes back with request code 100.
        startActivityForResult(intent, 100);
    }

    public void showFileSaveView() {
        // No dialog is shown once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Saving needs the write password first; the password prompt is shown instead and no save
        // dialog opens.
        if (!nativeQuatenixOffice.isWritePasswordUnlocked()) {
            showWritePasswordInput(false);
            return;
        }

        Bundle bundle = new Bundle();
        int docType;
        docType = nativeQuatenixOffice.getDocumentType();

        File tmpDir = new File(tempDirRoot, "work");
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        boolean encrypted = nativeQuatenixOffice.isPasswordProtectedFile(MainActivity.this, history.getLocalFilePath());
        boolean writeProtected = nativeQuatenixOffice.isWriteProtected();
        Logger.d("encrypted : %b  %b", encrypted, writeProtected);

        if (documentType == 1) {
            // These branches by document type are empty, so documentType and isHwp do not change
            // the bundle here.
            if (isHwp) {

            }
        } else if (documentType == 2) {
        } else if (documentType == 3) {

        }

        // default file name
        String fileName = String.valueOf(System.currentTimeMillis());
        // The current time in milliseconds is kept as the name only when history has no file name
        // or an empty one.
        String topic = history.getFileName();
        if (topic != null && !topic.isEmpty()) {
            fileName = topic;
        }

        // Only an index above 0 strips the extension, so "report.docx" becomes "report" while
        // ".config" keeps its name.
        int extIndex = fileName.lastIndexOf('.');
        if( extIndex > 0){
            fileName = fileName.substring(0, extIndex);
        }

        String userName = Util.getUserName(MainActivity.this, getIntent());;
        if (userName != null) {
        }

        bundle.putInt("docType", docType);
        bundle.putBoolean("isHwp", isHwp);
        bundle.putBoolean("isEncrypted", encrypted||writeProtected);
        bundle.putBoolean("isNformat", nativeQuatenixOffice.isNFormat());
        bundle.putBoolean("isOmittedFile", nativeQuatenixOffice.isOmittedFile());

        bundle.putBundle("additionalinfo", history.getAdditionalinfo());

        String uri = history.getUri();
        // getUri must not be null here; bookmarks and the drive path go into the bundle only for
        // "ndrive" URIs.
        if (uri.startsWith("ndrive")) {
            Vector<Integer> bookmarklist = null;
            if (bookmarkController != null)
                bookmarklist = bookmarkController.getList();

            if (bookmarklist != null && !bookmarklist.isEmpty()) {
                // Unboxes the Integer vector into an int array, because a Bundle holds int[] but
                // not Vector<Integer>.
                int list[] = new int[bookmarklist.size()];
                for (int i =0; i < list.length; i++) {
                    list[i] = bookmarklist.get(i);
                }
                bundle.putIntArray("bookmarklist", list);
            }
            bundle.putString("ndrivePath", uri);
        }
        bundle.putString("filepath", history.getLocalFilePath());
        bundle.putBoolean("newDocument", history.isTempFile(MainActivity.this) || history.isStream(MainActivity.this));
        bundle.putBoolean("fromNdrive", history.isNdrive());
        FileSaveDialog fileSaveDialog = new FileSaveDialog();
        fileSaveDialog.setGcsApi(this.gcsApi);
        fileSaveDialog.setArguments(bundle);
        fileSaveDialog.show(getSupportFragmentManager(), "fileSaveDialog");

    }

    public String getFileName() {
        String fileName = null;
        if (fileName == null) {
            fileName = history.getUri();
            if (!fileName.startsWith("file")) {
                Uri fUri = Uri.parse(fileName);
                fileName = fUri.getLastPathSegment();
            }
        }

        // Any name that does not start with "ndrive", or a null segment, falls back to the
        // document file path.
        if (fileName == null || !fileName.startsWith("ndrive")) {
            fileName = getDocumentFilePath();
        }

        if(fileName != null){
            // Keeps only the part after the last '/', e.g. "/sdcard/docs/report.docx" becomes
            // "report.docx".
            int last = fileName.lastIndexOf('/');
            if(last >=0)
            {
                fileName = fileName.substring(last+1);
            }
        }
        return fileName;
    }

    /**
     * 화면에 표시할 문서명.
     */
    public String getDocTitle() {
        String title = null;
        if (history.isTempFile(this) && !history.isStream(this)) {
            title = getResources().getString(R.string.new_doc_title);
            // 파일 복원한 경우
            boolean restoredFile = false;
            // Temp number 1 counts as restored only while an auto-save file exists under
            // tempDirRoot; higher numbers always count as restored, and the default -1 never does.
            if (currentTempNum == 1) {
                File pbFile = Util.getAutoSaveFile(tempDirRoot);
                if (pbFile != null) {
                    restoredFile = true;
                }
            } else if (currentTempNum > 0) {
                restoredFile = true;
            }
            if (restoredFile) {
                // The suffix is the temp number minus one, so temp number 3 yields the
                // new-document title plus ".2", and a restored temp number 1 yields ".0".
                title = title + "." + (currentTempNum - 1);
            }
        } else {
            title = getFileName();
        }

        return title;
    }


    // Inserts the clicked symbol into the sheet input field at the current selection.
    private void setInsertSymbolEvent(TextView tv) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NHNService.sendNClicks(338);

                String text = ((TextView) v).getText().toString();
                String orgText = "";
                int selectionStart = 0;
                int selectionEnd = 0;

                orgText = ((EditText) findViewById(R.id.sheet_input_text)).getText().toString();
                selectionStart = ((EditText) findViewById(R.id.sheet_input_text)).getSelectionStart();
                selectionEnd = ((EditText) findViewById(R.id.sheet_input_text)).getSelectionEnd();
                int cursorPosition;
                if (orgText.isEmpty()) {
                    orgText = text;
                    cursorPosition = orgText.length();
                } else if (selectionStart == 0 && selectionEnd == 0) {
                    orgText = text;
                    cursorPosition = orgText.length();
                } else {
                    // Replaces the selected range with the symbol and puts the cursor right after
                    // it, e.g. "A1+B1" with selection 3..5 and "*" becomes "A1+*" with the cursor
                    // at 4.
                    orgText = orgText.substring(0, selectionStart) + text + orgText.substring(selectionEnd);
                    cursorPosition = selectionStart + text.length();
                }

                ((EditText) findViewById(R.id.sheet_input_text)).setText(orgText);
                ((EditText) findViewById(R.id.sheet_input_text)).setSelection(cursorPosition);
                ((EditText) findViewById(R.id.sheet_input_text)).setFocusable(true);
                ((EditText) findViewById(R.id.sheet_input_text)).requestFocus();
            }
        });
    }

    private void setOnClickSymbolEvent() {
        ArrayList<TextView> symbolTVs = new ArrayList<TextView>();
        symbolTVs.add((TextView) findViewById(R.id.symbol_equal));
        symbolTVs.add((TextView) findViewById(R.id.symbol_rb));
        symbolTVs.add((TextView) findViewById(R.id.symbol_lb));
        symbolTVs.add((TextView) findViewById(R.id.symbol_lt));
        symbolTVs.add((TextView) findViewById(R.id.symbol_gt));
        symbolTVs.add((TextView) findViewById(R.id.symbol_plus));
        symbolTVs.add((TextView) findViewById(R.id.symbol_minus));
        symbolTVs.add((TextView) findViewById(R.id.symbol_mul));
        symbolTVs.add((TextView) findViewById(R.id.symbol_div));
        symbolTVs.add((TextView) findViewById(R.id.symbol_comma));
        symbolTVs.add((TextView) findViewById(R.id.symbol_colon));

        for (int i = 0; i < symbolTVs.size(); i++) {
            setInsertSymbolEvent(symbolTVs.get(i));
        }
    }



    private WordThumbnailView getWordThumbnailView() {
        WordThumbnailView thumbnailView = (WordThumbnailView) findViewById(R.id.word_thumbnail);
        return thumbnailView;
    }

    /**
     * Maps 1 to "word", 2 to "slide", 3 to "cell"; any other value gives null.
     */
    private static String getDocumentType(int docType) {
        String doctypeString = null;
        if (docType == 1) {
            doctypeString = "word";
        } else if (docType == 2) {
            doctypeString = "slide";
        } else if (docType == 3) {
            doctypeString = "cell";
        }
        return doctypeString;
    }

    private static String getDocumentExtention(String uri) {
        String doctypeString = null;
        if (uri != null) {
            int extindex = uri.lastIndexOf('.');
            // Gives null when there is no dot or the dot is the last character, e.g. "report.docx"
            // gives "docx" and "report." gives null.
            if (extindex != -1 && extindex != uri.length() - 1) {
                doctypeString = uri.substring(extindex + 1);
            }
        }
        return doctypeString;
    }

    private void showUpdatePasswordDialog(boolean updateReadPassword,
                                          boolean updateWritePassword) {
        final String fileExt = Util.getFileSaveExtention(
                history.getLocalFilePath(), documentType);

        Bundle bundle = new Bundle();

        bundle.putBoolean("updateReadPassword",
                updateReadPassword);
        bundle.putBoolean("updateWritePassword",
                updateWritePassword);
        // The document type here comes from the native document, not from the documentType field.
        bundle.putInt("docType", nativeQuatenixOffice.getDocumentType());

        UpdatePasswordDialog fileSaveDialog = new UpdatePasswordDialog();
        fileSaveDialog.setArguments(bundle);
        fileSaveDialog.show(getSupportFragmentManager(),
                "UpdatePasswordDialog");
    }

}
