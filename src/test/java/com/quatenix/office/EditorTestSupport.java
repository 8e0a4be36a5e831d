package com.quatenix.office;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.quatenix.office.stub.ShadowNativeQuatenixOffice;
import com.quatenix.office.stub.StubDocument;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

/**
 * What the editor's tests share: documents from src/test/resources/documents put on the phone's
 * storage, the editor started on one as another app hands it over, and a user's touches, typing
 * and menu choices.
 */
class EditorTestSupport {

    /** A test document copied to the phone's storage, where the editor may save over it. */
    static File document(String name) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (InputStream in = EditorTestSupport.class.getResourceAsStream("/documents/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    static Intent viewIntent(File file) {
        return new Intent(Intent.ACTION_VIEW).setData(Uri.fromFile(file));
    }

    static ActivityController<MainActivity> open(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // the system gives the editor its surface once the window shows
        SurfaceView surface = controller.get().findViewById(R.id.custom_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        idle(0);
        return controller;
    }

    static MainActivity open(File file) {
        return open(viewIntent(file)).get();
    }

    /** Runs the main looper with the clock moved on by millis. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static StubDocument engineDocument(MainActivity activity) {
        return ShadowNativeQuatenixOffice.getDocument(activity.getNativeQuatenixOffice());
    }

    static View surface(MainActivity activity) {
        return activity.findViewById(R.id.custom_view);
    }

    /** A finger on the document at x,y, held for millis. */
    static void touch(MainActivity activity, float x, float y, long millis) {
        View surface = surface(activity);
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(millis);
        surface.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    static void tap(MainActivity activity, float x, float y) {
        touch(activity, x, y, 50);
    }

    static void longPress(MainActivity activity, float x, float y) {
        touch(activity, x, y, ViewConfiguration.getLongPressTimeout() + 100);
    }

    /** Text the keyboard gives the document. */
    static void type(MainActivity activity, String text) {
        surface(activity).onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        idle(0);
    }

    static void pressKey(MainActivity activity, int keyCode) {
        surface(activity).onCreateInputConnection(new EditorInfo()).sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle(0);
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static PopupWindow latestPopupWindow() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Opens the action bar's overflow menu and chooses the item. */
    static void chooseMenu(MainActivity activity, int itemId) {
        click(activity, R.id.menu_overflow);
        choosePopupItem(itemId);
    }

    /** Opens the action bar's insert menu and chooses the item. */
    static void chooseInsert(MainActivity activity, int itemId) {
        click(activity, R.id.menu_insert);
        choosePopupItem(itemId);
    }

    /** Chooses an item of the popup menu on top (CustomPopupMenu). */
    static void choosePopupItem(int itemId) {
        AdapterView<?> list = latestPopupWindow().getContentView().findViewById(R.id.popup_menu_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                idle(0);
                return;
            }
        }
        throw new AssertionError("the menu has no item " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(itemId));
    }

    /** Clicks a view of the window on top: a dialog's, or a popup's. */
    static void clickInWindow(View root, int id) {
        root.findViewById(id).performClick();
        idle(0);
    }
}
