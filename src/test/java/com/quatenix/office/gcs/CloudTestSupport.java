package com.quatenix.office.gcs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import com.quatenix.office.FileBrowserActivity;
import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.gcs.cloud.CloudFileList;
import com.quatenix.office.gcs.cloud.LoginActivity;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.stub.StubServers;
import com.quatenix.office.stub.WebPage;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipFile;

/**
 * For the cloud tests: the stand-in cloud server up on a free localhost port, its address saved as
 * DomainSettingActivity saves it, files put in a user's cloud folder, the screens that one screen
 * starts brought up as the system would, and the main looper run while the server answers.
 */
public abstract class CloudTestSupport {
    protected final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServers.start();
        URI url = URI.create(StubServers.cloudUrl());
        GcsServer.setProtocol(context, url.getScheme());
        GcsServer.saveDomainInfo(context, url.getAuthority(), "localhost", "/viewshare", "0");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        StubServers.stop();
    }

    /** A file in the user's cloud folder at a path such as "Projects/plan.txt"; its id. */
    protected static String cloudFile(String user, String path, String text) throws IOException {
        File file = new File(StubServers.cloud.userFolder(user), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return StubServers.cloud.fileId(user, path);
    }

    /** An empty word document in the user's cloud folder; its id. */
    protected String cloudDocument(String user, String path) throws IOException {
        File file = new File(StubServers.cloud.userFolder(user), path);
        try (InputStream in = context.getResources().openRawResource(R.raw.template_docx)) {
            Files.copy(in, file.toPath());
        }
        return StubServers.cloud.fileId(user, path);
    }

    /** The text of a word document in a user's cloud folder. */
    protected static String documentText(String user, String path) throws IOException {
        try (ZipFile zip = new ZipFile(new File(StubServers.cloud.userFolder(user), path))) {
            return new String(zip.getInputStream(zip.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
        }
    }

    /** Signs in on the login screen's page as the page's form would. */
    protected static void signIn(LoginActivity activity, String user, String password) throws Exception {
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("userId", user);
        fields.put("password", password);
        WebPage.submit((WebView) activity.findViewById(R.id.login_screen_webview), fields);
    }

    /** Signs the user in through the login screen. */
    protected static void signIn(String user) throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        signIn(activity, user, user + "-pw");
        waitFor(activity::isFinishing);
    }

    /**
     * The home screen on its Cloud tab, signed in as the user whose cloud holds one folder, with
     * that folder opened.
     */
    protected static FileBrowserActivity cloudTabInTheOnlyFolder(String user) throws Exception {
        signIn(user);
        FileBrowserActivity activity = Robolectric.setupActivity(FileBrowserActivity.class);
        activity.getSupportActionBar().getTabAt(3).select();
        CloudFileList list = activity.findViewById(R.id.cloud_file_list);
        waitFor(() -> list.getCount() == 1);
        shadowOf(list).performItemClick(0);
        waitFor(() -> list.getCount() == 2);
        return activity;
    }

    /** Brings up the screen that the activity asked for last, checking that it is of that type. */
    protected static <T extends Activity> T started(Activity activity, Class<T> type) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    protected static void returnResult(Activity done, Activity caller) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /** The editor on the document that the activity asked it to open, with its surface shown. */
    protected static MainActivity startedEditor(Activity activity) {
        MainActivity editor = started(activity, MainActivity.class);
        SurfaceView surface = editor.findViewById(R.id.custom_view);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Text typed into the editor's document at its start. */
    protected static void type(MainActivity editor, String text) {
        SurfaceView surface = editor.findViewById(R.id.custom_view);
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        surface.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the server answers. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }
}
