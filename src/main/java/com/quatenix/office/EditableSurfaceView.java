/*
 * SurfaceView that takes soft-keyboard input and hands it to overridable hooks. When an input
 * method attaches, onCreateInputConnection builds an EditInputConnection, which turns committed
 * text, composing text, deletions and newlines into calls on doCommitText, doComposeText,
 * deleteLastInputChar and insertParagraph; here these hooks only log or do nothing. The
 * connection's composing text and finished flag are shared state that hideKeyboard, taps and long
 * presses clear or flush. Surface callbacks keep a synchronized active flag, and
 * KeyboardStatusTracker reports keyboard visibility; a change from shown to hidden is passed on to
 * the native office layer.
 */
package com.quatenix.office;

import android.content.Context;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.quatenix.office.utils.KeyboardStatusTracker;
import com.quatenix.office.utils.Util;

public class EditableSurfaceView extends SurfaceView
    implements SurfaceHolder.Callback, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener,  KeyboardStatusTracker.Listener {

  /**
   * Taken in init, where this view registers itself as the holder's callback so that surface
   * creation and destruction drive the active flag.
   */
  SurfaceHolder	mHolder;

  private boolean  mShowSoftKeyboard = false;


  /**
   * The connection last handed to the input method; it stays null until onCreateInputConnection
   * runs, which is why every use here checks for null first.
   */
  private EditInputConnection    mEdtInputConnection = null;
  private InputMethodManager      mImm = null;


  /**
   * Set by showKeyboard and cleared by hideKeyboard and by a back press that closes the keyboard;
   * while it is true, a fling or scroll hides the keyboard.
   */
  protected boolean     mEditing = false;

  protected boolean		mEvent = true;
  /**
   * When false, showKeyboard returns false without touching the input method.
   */
  private boolean		mKeyboardEnabled = true;

  /**
   * True between surfaceCreated and surfaceDestroyed; read and written only through synchronized
   * methods, so a thread other than the UI thread sees the latest value.
   */
  private boolean       active = false;

  /**
   * Cached answer of Util.isGoogleKoreanKeyboard, refreshed on each surfaceChanged and each new
   * input connection, and read through isGoogleKoreanKeyboard.
   */
  private boolean currentKeboardGoogleKoreanKeyboard = false;
  /**
   * Written only by keyboardStatusChanged; showKeyboard returns false while it is true.
   */
  private boolean keyboardShowing = false;

  //-------------------------------------------------------
  public EditableSurfaceView(Context context) {
    super(context);
    init();
  }
  public EditableSurfaceView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }
  public EditableSurfaceView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  //-------------------------------------------------------
  private void init() {
    mHolder = getHolder();
    mHolder.addCallback(this);
    // Focus in touch mode lets showKeyboard's requestFocus succeed, so the input method can attach
    // to this view.
    setFocusable(true);
    setFocusableInTouchMode(true);
  }

  //-------------------------------------------------------
  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    setActive(true);
  }

  private synchronized void setActive(boolean active) {
    this.active = active;
  }

  public synchronized boolean isSurfaceActive() {
    return active;
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      // Re-reads which keyboard is current, because the cached value is only refreshed here and
      // when a connection is created.
      currentKeboardGoogleKoreanKeyboard = Util.isGoogleKoreanKeyboard(getContext());
  }

  //-------------------------------------------------------
  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // The surface is marked inactive before the keyboard is hidden; hiding also drops any
    // composing text without committing it.
    setActive(false);
    hideKeyboard();
  }

  //-------------------------------------------------------
  public boolean onTouchEvent(MotionEvent event) {
    //do not apply on this class.
    return true;
  }

  /**
   * Returning true from onDown lets GestureDetector go on to report scroll and fling for the same
   * gesture.
   */
  public boolean onDown(MotionEvent e) {
      return true;
  }

  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      if( mEditing ){
          hideKeyboard();
      }
      return true;
  }

  public void onLongPress(MotionEvent e) {
      // A long press ends composition, which commits any pending composing text through
      // doCommitText.
      if(mEdtInputConnection != null) {

          mEdtInputConnection.finishComposingText();
      }
  }

  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      if( mEditing ){
          hideKeyboard();
      }
      return true;
  }

  public void onShowPress(MotionEvent e) { }

  public boolean onSingleTapUp(MotionEvent e) {
      //do not apply on this class.
      return true;
  }

  @Override
  public boolean onDoubleTap(MotionEvent e)
  {
      // do not apply on this classs.
      return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e)
  {
      // do not apply on this classs.
      return true;
  }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e)
  {
      // Drops the composing text without committing it; the finished flag is left unchanged, but
      // isComposing treats empty text as finished.
      if(mEdtInputConnection != null) {
        mEdtInputConnection.mComposeText = "";
      }
      return true;
  }

  @Override
  public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
      // These flags keep the input method from covering the view with its own extracted or
      // full-screen edit field.
      outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_EXTRACT_UI;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
          outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN;
      }
      outAttrs.inputType |= 0;
      // Input is marked multi-line; a committed newline is turned into insertParagraph in
      // commitText, and autocorrect and autocomplete are switched off.
      outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE;
      outAttrs.inputType &= ~InputType.TYPE_TEXT_FLAG_AUTO_CORRECT;
      outAttrs.inputType &= ~InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE;
      // Each call replaces the previous connection, so composition starts empty.
      mEdtInputConnection = new EditInputConnection(this);
      currentKeboardGoogleKoreanKeyboard = Util.isGoogleKoreanKeyboard(getContext());
      return mEdtInputConnection;
  }

  public boolean isComposingText() {
      if (mEdtInputConnection == null) {
          return false;
      }
      return mEdtInputConnection.isComposing();
  }


  /**
   * Bridges the input method to the view's hooks; mComposeText holds the current composing text
   * and mFinsishCompose is false while a composition is open.
   */
  private class EditInputConnection extends BaseInputConnection {

      private static final String TAG = "EditInputConnection";
      private static final boolean DEBUG = true;

    CharSequence mComposeText = "";

    private final EditableSurfaceView mView;
    private boolean mFinsishCompose = true;

    /**
     * 생성자
     */
    public EditInputConnection(EditableSurfaceView view) {

      // Passing true makes BaseInputConnection keep its own Editable, which the super calls below
      // keep updated.
      super(view, true);

      mView = view;
    }

      @Override
      public boolean commitText(CharSequence text, int newCursorPosition) {

          // A newline in any of its three forms becomes insertParagraph only. Otherwise, pending
          // composing text is flushed first only if composition was finished and differs from the
          // commit. Example: composing "ab" then committing "ab" leaves the flag false, so
          // doCommitText("ab") runs once.
          Logger.d("aaaaa [%s] %d", text.toString(), newCursorPosition);

          String t = text.toString();

          if(t.equals("\n") || t.equals("\r") || t.equals("\r\n")) {

              insertParagraph();

          } else {

              if(!mComposeText.equals(text) && mFinsishCompose) {
                  mView.doCommitText(mComposeText);
                  mComposeText = "";
              }

              mView.doCommitText(text);
          }

          // After every commit, the composing text is cleared and composition is marked finished.
          mComposeText = "";
          mFinsishCompose = true;

          return super.commitText(text, newCursorPosition);
      }


    @Override
    public boolean finishComposingText() {

      Logger.d("aaaaa");

      // Ending composition commits the pending text rather than losing it; for example, "ab" is
      // sent to doCommitText and cleared.
      if(!mComposeText.equals("")) {
        mView.doCommitText(mComposeText);

        mComposeText = "";
      }

      mFinsishCompose = true;

      return super.finishComposingText();
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {

      Logger.d("aaaaa %d,%d", beforeLength, afterLength);

      // Only beforeLength reaches the view, as one deleteLastInputChar call per character; with
      // (2, 0) it is called twice, and afterLength goes only to the base class.
      for(int i = 0; i < beforeLength; i++) {
        mView.deleteLastInputChar();
      }

      return  super.deleteSurroundingText(beforeLength, afterLength);
    }



    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {

      Logger.d("aaaaa [%s] %d", text, newCursorPosition);

      // A null text is ignored and reported as handled, leaving the state unchanged.
      if (text == null) {
        return true;
      }
      // The input method sends the whole composing string each time, so it replaces the stored
      // text, for example "a" and then "ab", and composition is marked open.
      mComposeText = text;

      mView.doComposeText(text);

      mFinsishCompose = false;

      return super.setComposingText(text, newCursorPosition);
    }


    @Override
    public boolean sendKeyEvent(KeyEvent keyevent) {

      Logger.d("aaaaa %s", keyevent);

      // Key events go to the view's sendKeyEvent, which logs them and returns true, so the base
      // class never dispatches them.
      return mView.sendKeyEvent(keyevent);
    }

    @Override
    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
      Logger.d("aaaaa %s %d", request, flags);
      return super.getExtractedText(request, flags);
    }

    @Override
    public CharSequence getTextBeforeCursor(int n, int flags) {

      Logger.d("aaaaa %s %d", n, flags);

      // For a request of one character with the Dodol keyboard, or of 140 with the Samsung
      // keyboard, a single space is returned instead of the buffer contents.
      if (n == 1) { // for Dodol Keyboard

        if (Util.isDodolKeyboard(getContext())) {
          return " ";
        }

      } else if (n == 140) { // for Samsung LatinIme

        if (Util.isSamsungKeyboard(getContext())) {
          return " ";
        }
      }

      return super.getTextBeforeCursor(n, flags);
    }

    @Override
    public CharSequence getTextAfterCursor(int n, int flags) {

      Logger.d("aaaaa %s %d", n, flags);

      // As above: one space instead of the buffer for a one-character request from the Dodol
      // keyboard.
      if (n == 1 && Util.isDodolKeyboard(getContext())) // for Dodol Keyboard
      {
        return " ";
      } else {

        return super.getTextAfterCursor(n, flags);
      }
    }


    public boolean isComposing() {

      // Empty composing text forces the finished flag, so text cleared by a tap reads as not
      // composing.
      if(mComposeText.equals("")) {
        mFinsishCompose = true;
      }

      return !mFinsishCompose;
    }

  }

  enum TouchEventState {
      TOUCH_UNKNOWN,
      TOUCH_MOVE,
      TOUCH_UP,
      TOUCH_DOWN
  }

  private TouchEventState mTouchEventState = TouchEventState.TOUCH_UNKNOWN;

  //-------------------------------------------------------
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {

      // On back-key down, MainActivity is asked to close the keyboard. If it succeeds, the down
      // event is consumed and a flag is set so that the matching up event is consumed too. The
      // view must sit in a MainActivity, since the cast would fail otherwise.
      if(keyCode == KeyEvent.KEYCODE_BACK) {

          if (event.getAction() == KeyEvent.ACTION_DOWN) {

              final MainActivity activity = (MainActivity) Util.getActivity(getContext());

              final boolean success = activity.tryCloseKeyboard();

              if (success) {

                   mEditing = false;
                   consumePreImeBackkeyUp = true;

                   return true;
              }

          } else if (event.getAction() == KeyEvent.ACTION_UP) {

              if(consumePreImeBackkeyUp) {

                  consumePreImeBackkeyUp = false;
                  return true;
              }
          }
      }

    return super.onKeyPreIme(keyCode, event);
  }

  /**
   * Set when a back-key down was consumed, and cleared by the next back-key up.
   */
  boolean consumePreImeBackkeyUp = false;


  //-------------------------------------------------------
  public boolean sendKeyEvent(final KeyEvent keyevent) {

    // Logs the event and reports it handled.
    Logger.d("aaaaa [%s]", keyevent);

    return true;
  }

  //-------------------------------------------------------
  public void doCommitText(CharSequence text) {

      // Receives each committed string from the connection, which can include an empty string when
      // nothing was pending; here it only logs.
      Logger.d("aaaaa [%s]", text);
  }




    public void doComposeText(CharSequence text) {

        Logger.d("aaaaa [%s]", text);
    }

  /**
   * Commits any pending composition, then restartInput makes the input method start a new session
   * on this view, clearing its own composing state.
   */
  public void finishComposingText() {
      if (mEdtInputConnection == null) {
          Logger.d("mEdtInputConnection null ...");
      } else {
          Logger.d("process mEdtInputConnection finishComposingText ...");
          InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
          mEdtInputConnection.finishComposingText();
          mgr.restartInput(this);
      }
  }

  /**
   * Called once for each character deleted before the cursor; empty here.
   */
  public void deleteLastInputChar() {

  }

  /* ---------------------------------------
  ***                                    ***
  *** InputMethondManager                ***
  ***                                    ***
  --------------------------------------- */
  /**
   * Show keyboard
   *
   * @return is sucess true or false
   */
  public boolean showKeyboard() {

    // Refuses when the keyboard is already reported as shown or when it is disabled.
    if(isKeyboardShowing()) {

      return false;

    } else if(!mKeyboardEnabled) {
      return false;
    }

    mImm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


    if (mImm == null)
      return false;


      {
          // Focus comes first because the soft input is shown for the focused view; restartInput
          // then gives a fresh connection. True means the requests were made, not that the
          // keyboard appeared.
          requestFocus();

          mEditing = true;

          mImm.restartInput(this);
          mImm.showSoftInput(this, 0);
      }

    return true;
  }


  /**
   * Unlike finishComposingText, this discards composing text without committing it, then returns
   * the input method manager's hide result, or false if there is no manager.
   */
  public boolean hideKeyboard() {

    if(mEdtInputConnection != null) {

        mEdtInputConnection.mComposeText = "";
        mEdtInputConnection.mFinsishCompose = true;
    }

    mEditing = false;

      InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    if(mgr != null) {
        return mgr.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    return false;
  }

  public final boolean isKeyboardShowing() {

    return keyboardShowing;
  }

  public void setEnableKeyboard(boolean enable){
    mKeyboardEnabled = enable;
  }

  //-------------------------------------------------------
  public void onEvent() {
    mEvent = true;
  }

  //-------------------------------------------------------
  public void offEvent() {
    mEvent = false;
  }

  //-------------------------------------------------------
  protected final boolean isGoogleKoreanKeyboard() {
      Logger.d("isGoogleKoreanKeyboard : %b", currentKeboardGoogleKoreanKeyboard);
      return currentKeboardGoogleKoreanKeyboard;
  }


  /**
   * Called by commitText for a committed newline; empty here.
   */
  protected void insertParagraph() {

  }

    @Override
    public final void keyboardStatusChanged(boolean isShowing) {

        // Only a change from shown to hidden acts, so repeated hidden reports do nothing. The
        // native layer is told that the keyboard is hidden, and cell selection is enabled again
        // when the document type is DOCUMENT_TYPE_CELL.
        boolean wasKeyboardShowing = keyboardShowing;
        keyboardShowing = isShowing;

        if(wasKeyboardShowing && !keyboardShowing) {

            final MainActivity mainActivity = (MainActivity) Util.getActivity(getContext());
            final NativeQuatenixOffice nativeQuatenixOffice = mainActivity.getNativeQuatenixOffice();

            nativeQuatenixOffice.hideKeyboardEvent();

            // document type 3 is a spreadsheet
            if(nativeQuatenixOffice.getDocumentType() == NativeQuatenixOffice.DOCUMENT_TYPE_CELL) {

                nativeQuatenixOffice.setCellSelectionEnable(true);
            }
        }
    }
}
