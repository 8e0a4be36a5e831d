package com.quatenix.office;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.quatenix.office.style.ParaStyle;
import com.quatenix.office.style.ShapeStyle;
import com.quatenix.office.style.TextStyle;
import com.quatenix.office.utils.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor view (R.id.custom_view). It hands its surface to the native engine and feeds the
 * engine with touches, gestures, zoom, keys and soft-keyboard text; the engine draws the document
 * into the surface. Results come back through the activity's event handler, and taps and long
 * presses are reported to the host through SurfaceViewCallBack.
 */
public class CustomSurfaceView extends EditableSurfaceView {

    /**
     * Interval of the handle scroll timer, which scrolls the document while a selection handle is
     * held near the edge of the view.
     */
    private static final int HANDLE_SCROLL_INTERVAL = 50;

    /**
     * Image drawing comes back this long after a fling or scroll ends, so images are drawn once
     * the document stands still.
     */
    private static final int ENABLE_DRAW_IMAGE_DELAY = 100;

    private NativeQuatenixOffice nativeQuatenixOffice;
    private SurfaceViewCallBack surfaceViewCallBack;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    private FlingRunnable flingRunnable;
    private EnableDrawImageRunnable enableDrawImageRunnable;

    private boolean enableFling = false;
    private boolean enableSingleTap = true;

    private boolean scaling = false;
    private float scaleFocusX;
    private float scaleFocusY;
    private float currentScale = 1.0f;

    private int downX;
    private int downY;

    /**
     * Number of characters of the composing text that were already given to the engine. They are
     * taken back before the next composing or committed text is put in their place.
     */
    private int composedLength = 0;

    private TextStyle textStyle = new TextStyle();
    private ShapeStyle shapeStyle = new ShapeStyle();

    private boolean handleScrollTimerRunning = false;

    private final Runnable handleScrollTimer = new Runnable() {
        @Override
        public void run() {
            if (handleScrollTimerRunning && nativeQuatenixOffice != null) {
                nativeQuatenixOffice.handleScroll();
                postDelayed(this, HANDLE_SCROLL_INTERVAL);
            }
        }
    };

    public CustomSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        gestureDetector.setIsLongpressEnabled(true);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        flingRunnable = new FlingRunnable(this);
    }

    public void setNativeQuatenixOffice(NativeQuatenixOffice nativeQuatenixOffice) {
        this.nativeQuatenixOffice = nativeQuatenixOffice;
        flingRunnable.setNativeQuatenixOffice(nativeQuatenixOffice);
    }

    public void setSurfaceViewCallBack(SurfaceViewCallBack surfaceViewCallBack) {
        this.surfaceViewCallBack = surfaceViewCallBack;
    }

    //-------------------------------------------------------
    // surface

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        if (nativeQuatenixOffice != null) {
            nativeQuatenixOffice.updateSurface(this, holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.surfaceChanged(holder, format, width, height);
        if (nativeQuatenixOffice != null) {
            nativeQuatenixOffice.updateSurface(this, holder.getSurface());
            nativeQuatenixOffice.surfaceChanged(width, height);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        flingRunnable.end();
        cancelHandleScrollTimer();
        if (nativeQuatenixOffice != null) {
            nativeQuatenixOffice.resetSurface();
        }
        super.surfaceDestroyed(holder);
    }

    //-------------------------------------------------------
    // touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While events are off (see offEvent), touches are swallowed without reaching the engine.
        if (nativeQuatenixOffice == null || !mEvent) {
            return true;
        }

        scaleGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                flingRunnable.end();
                downX = (int) event.getX();
                downY = (int) event.getY();
                nativeQuatenixOffice.downEvent(downX, downY);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                nativeQuatenixOffice.upEvent((int) event.getX(), (int) event.getY());
                break;
        }

        // The gesture callbacks ignore scrolls and flings while a pinch is in progress.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        super.onScroll(e1, e2, distanceX, distanceY);
        if (scaling) {
            return true;
        }
        // The engine takes the start point, the current point and the step of the finger since the
        // previous call; a finger moving up gives a negative step.
        nativeQuatenixOffice.scrollEvent(downX, downY, (int) e2.getX(), (int) e2.getY(),
                (int) -distanceX, (int) -distanceY);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        super.onFling(e1, e2, velocityX, velocityY);
        if (scaling) {
            return true;
        }
        if (enableFling && Math.abs(velocityY) >= Math.abs(velocityX)) {
            // Vertical flings are run here and fed to the engine step by step.
            flingRunnable.begin(velocityY);
        } else {
            int x1 = e1 != null ? (int) e1.getX() : downX;
            int y1 = e1 != null ? (int) e1.getY() : downY;
            int duration = e1 != null ? (int) (e2.getEventTime() - e1.getEventTime()) : 0;
            nativeQuatenixOffice.flingEvent(duration, x1, y1, (int) e2.getX(), velocityX, velocityY);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        super.onSingleTapConfirmed(e);
        // The composing text already in the document stays there as typed text.
        composedLength = 0;
        if (!enableSingleTap) {
            return true;
        }
        nativeQuatenixOffice.tapEvent((int) e.getX(), (int) e.getY());
        if (surfaceViewCallBack != null) {
            surfaceViewCallBack.onTab();
        }
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (!enableSingleTap) {
            return true;
        }
        composedLength = 0;
        nativeQuatenixOffice.doubleTapEvent((int) e.getX(), (int) e.getY());
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        composedLength = 0;
        nativeQuatenixOffice.longPressEvent((int) e.getX(), (int) e.getY());
        if (surfaceViewCallBack != null) {
            surfaceViewCallBack.onLongPress();
        }
    }

    /**
     * Pinch zoom: the engine gets the focus point and the scale since the pinch began, with the
     * begin, changed and end status codes.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            flingRunnable.end();
            currentScale = 1.0f;
            scaleFocusX = detector.getFocusX();
            scaleFocusY = detector.getFocusY();

            if (surfaceViewCallBack != null) {
                surfaceViewCallBack.clearView();
            }
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.scaleBegin();
            }
            nativeQuatenixOffice.zoomEvent((int) scaleFocusX, (int) scaleFocusY, currentScale,
                    NativeQuatenixOffice.EVENT_STATUS_BEGIN);
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            currentScale *= detector.getScaleFactor();
            nativeQuatenixOffice.zoomEvent((int) scaleFocusX, (int) scaleFocusY, currentScale,
                    NativeQuatenixOffice.EVENT_STATUS_CHANGED);
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            nativeQuatenixOffice.zoomEvent((int) scaleFocusX, (int) scaleFocusY, currentScale,
                    NativeQuatenixOffice.EVENT_STATUS_END);
            scaling = false;
            MainActivity activity = getMainActivity();
            if (activity != null) {
                activity.scaleEnd();
            }
        }
    }

    public void setEnableFling(boolean enable) {
        enableFling = enable;
        if (!enable) {
            flingRunnable.end();
        }
    }

    public void setEnableSingleTap(boolean enable) {
        enableSingleTap = enable;
    }

    /**
     * Starts the repeated handleScroll calls; a running timer is not started twice.
     */
    public void beginHandleScrollTimer() {
        if (handleScrollTimerRunning) {
            return;
        }
        handleScrollTimerRunning = true;
        postDelayed(handleScrollTimer, HANDLE_SCROLL_INTERVAL);
    }

    public void cancelHandleScrollTimer() {
        handleScrollTimerRunning = false;
        removeCallbacks(handleScrollTimer);
    }

    /**
     * Turning drawing off acts at once; turning it on is posted a little later and is dropped if
     * drawing is turned off again before then.
     */
    public void setEnableDrawImage(boolean enable) {
        if (enableDrawImageRunnable != null) {
            removeCallbacks(enableDrawImageRunnable);
            enableDrawImageRunnable = null;
        }
        if (nativeQuatenixOffice == null) {
            return;
        }

        EnableDrawImageRunnable runnable = new EnableDrawImageRunnable(enable);
        runnable.setNativeQuatenixOffice(nativeQuatenixOffice);
        if (enable) {
            enableDrawImageRunnable = runnable;
            postDelayed(runnable, ENABLE_DRAW_IMAGE_DELAY);
        } else {
            runnable.run();
        }
    }

    //-------------------------------------------------------
    // text input

    @Override
    public void doCommitText(CharSequence text) {
        super.doCommitText(text);
        takeBackComposedText();
        if (text != null && text.length() > 0) {
            nativeQuatenixOffice.inputTextEvent(text.toString().getBytes());
        }
    }

    @Override
    public void doComposeText(CharSequence text) {
        super.doComposeText(text);
        takeBackComposedText();
        if (text.length() > 0) {
            nativeQuatenixOffice.inputTextEvent(text.toString().getBytes());
        }
        composedLength = text.length();
    }

    private void takeBackComposedText() {
        for (int i = 0; i < composedLength; i++) {
            nativeQuatenixOffice.prevDeleteEvent();
        }
        composedLength = 0;
    }

    @Override
    public void deleteLastInputChar() {
        // A delete while composing shortens the composition, which the next composing text
        // replaces anyway.
        if (composedLength > 0) {
            composedLength--;
        }
        nativeQuatenixOffice.prevDeleteEvent();
    }

    @Override
    protected void insertParagraph() {
        composedLength = 0;
        nativeQuatenixOffice.insertParagraphEvent();
    }

    @Override
    public boolean hideKeyboard() {
        composedLength = 0;
        return super.hideKeyboard();
    }

    @Override
    public boolean sendKeyEvent(final KeyEvent keyevent) {
        super.sendKeyEvent(keyevent);
        if (nativeQuatenixOffice == null) {
            return true;
        }

        boolean isDown = keyevent.getAction() == KeyEvent.ACTION_DOWN;
        int keyCode = keyevent.getKeyCode();

        if (!isDown) {
            nativeQuatenixOffice.onKeyboardEvent(false, keyCode);
            return true;
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                deleteLastInputChar();
                break;
            case KeyEvent.KEYCODE_FORWARD_DEL:
                composedLength = 0;
                nativeQuatenixOffice.fwdDeleteEvent();
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                insertParagraph();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                moveCaret(NativeQuatenixOffice.MoveCaretUp);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveCaret(NativeQuatenixOffice.MoveCaretRight);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                moveCaret(NativeQuatenixOffice.MoveCaretDown);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveCaret(NativeQuatenixOffice.MoveCaretLeft);
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                moveCaret(NativeQuatenixOffice.MoveCaretPageUp);
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                moveCaret(NativeQuatenixOffice.MoveCaretPageDown);
                break;
            case KeyEvent.KEYCODE_MOVE_HOME:
                moveCaret(NativeQuatenixOffice.MoveCaretHome);
                break;
            case KeyEvent.KEYCODE_MOVE_END:
                moveCaret(NativeQuatenixOffice.MoveCaretEnd);
                break;
            default: {
                // A key that types a character goes in as text; any other key is passed on as is.
                int unicode = keyevent.getUnicodeChar();
                if (unicode != 0 && !Character.isISOControl(unicode)) {
                    doCommitText(new String(Character.toChars(unicode)));
                } else {
                    nativeQuatenixOffice.onKeyboardEvent(true, keyCode);
                }
            }
            break;
        }
        return true;
    }

    /**
     * Keys of a hardware keyboard go the same way as the keys the soft keyboard sends; back and the
     * other system keys are left to the system.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (nativeQuatenixOffice == null || event.isSystem()) {
            return super.onKeyDown(keyCode, event);
        }
        return sendKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (nativeQuatenixOffice == null || event.isSystem()) {
            return super.onKeyUp(keyCode, event);
        }
        return sendKeyEvent(event);
    }

    private void moveCaret(int arrow) {
        composedLength = 0;
        nativeQuatenixOffice.moveCaret(arrow);
    }

    /**
     * The engine reports the comments under a tap here, from any thread; the host is told on the
     * UI thread.
     */
    public void showComment(final int[] commentIds) {
        post(new Runnable() {
            @Override
            public void run() {
                if (surfaceViewCallBack != null) {
                    ArrayList<Integer> list = new ArrayList<Integer>();
                    if (commentIds != null) {
                        for (int id : commentIds) {
                            list.add(id);
                        }
                    }
                    surfaceViewCallBack.showComment(list);
                }
            }
        });
    }

    //-------------------------------------------------------
    // editing commands

    /**
     * Writes the document to filePath, using tempPath as the engine's work folder. sameFormat tells
     * whether filePath keeps the document's own format. A ".pdf" path is exported as PDF. Returns
     * 1 when saved, 2 when the save failed and 3 when the document is read-only and was not saved.
     */
    public int saveFilePath(String filePath, String tempPath, boolean sameFormat) {
        finishComposingText();
        composedLength = 0;

        if (nativeQuatenixOffice.isReadOnly()) {
            return 3;
        }

        if (filePath.toLowerCase().endsWith(".pdf")) {
            File pdf = new File(filePath);
            pdf.delete();
            nativeQuatenixOffice.writeToPDF(filePath, tempPath);
            return pdf.exists() && pdf.length() > 0 ? 1 : 2;
        }

        int result = nativeQuatenixOffice.save(filePath, tempPath, sameFormat);
        return result == 0 ? 1 : 2;
    }

    public boolean hasShapeSelection() {
        return nativeQuatenixOffice.hasShapeSelection();
    }

    public void onCopy() {
        nativeQuatenixOffice.onCopy();
    }

    public void onCut() {
        composedLength = 0;
        nativeQuatenixOffice.onCut();
    }

    /**
     * Text that another app put on the system clipboard is pasted; without it the engine pastes
     * its own copy.
     */
    public void onPaste() {
        composedLength = 0;
        String systemClipBoardText = "";
        MainActivity activity = getMainActivity();
        if (activity != null) {
            systemClipBoardText = activity.getSystemClipBoardTextFromOtherApp();
        }
        nativeQuatenixOffice.onPaste(systemClipBoardText);
    }

    public void insertShape(int shapeType, boolean isFix) {
        nativeQuatenixOffice.insertShapeEvent(shapeType, isFix);
    }

    /**
     * degree is the image's EXIF rotation (0, 90, 180 or 270), which the engine applies.
     */
    public void insertImage(String imagePath, int degree) {
        nativeQuatenixOffice.insertImageEvent(imagePath.getBytes(), degree);
    }

    public void showCarret() {
        nativeQuatenixOffice.showCarret();
    }

    /**
     * Reads the text style at the caret or selection; getTextStyle returns it afterwards.
     */
    public boolean getCurrentStyle() {
        TextStyle style = new TextStyle();
        boolean result = nativeQuatenixOffice.getStyle(style);
        if (result) {
            textStyle = style;
        }
        return result;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    /**
     * Returns null when there is no paragraph style at the caret or selection.
     */
    public ParaStyle getParaStyle() {
        ParaStyle style = new ParaStyle();
        if (nativeQuatenixOffice.getStyle(style)) {
            return style;
        }
        return null;
    }

    /**
     * Reads the style of the selected shape; getShapeStyle returns it afterwards.
     */
    public boolean getCurrentShapeStyle() {
        ShapeStyle style = new ShapeStyle();
        boolean result = nativeQuatenixOffice.getStyle(style);
        if (result) {
            shapeStyle = style;
        }
        return result;
    }

    public ShapeStyle getShapeStyle() {
        return shapeStyle;
    }

    private MainActivity getMainActivity() {
        android.app.Activity activity = Util.getActivity(getContext());
        if (activity instanceof MainActivity) {
            return (MainActivity) activity;
        }
        return null;
    }
}
