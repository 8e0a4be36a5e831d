package com.quatenix.office.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.quatenix.office.BuildConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Stand-in for the Android system, the app's host here: it creates the Application in Robolectric,
 * starts the manifest's launcher activity (or, given a document's path, delivers a VIEW intent for
 * it), runs the main looper, starts each activity the app asks for and hands results back, gives
 * each shown SurfaceView its surface, and writes a PNG of each screen to target/screens. A user's
 * taps and typing come as lines on stdin (see README). The stand-in servers of stubs/ are brought
 * up first. As a phone does, it keeps the app's private data folder (files, cache, databases,
 * shared_prefs, and the WebView's cookies) from one start to the next, in data/ beside screens/,
 * and the cloud server's files, state and ports in cloud/; a quit leaves the app as a killed
 * process is left.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {
    static File screens = new File(System.getProperty("launcher.screens", "target/screens"));
    static File build = screens.getAbsoluteFile().getParentFile();
    /** The WebView's cookies in the app's data folder: a line each of address and cookie. */
    static final String COOKIES = "app_webview/Cookies";

    public static void main(String[] args) throws Exception {
        System.setProperty("launcher.doc", args.length > 0 ? args[0] : "");
        if (System.getProperty("cloud.dir") == null) {
            System.setProperty("cloud.dir", new File(build, "cloud").getPath());
        }
        StubServers.start();
        System.out.println("cloud server: " + StubServers.cloudUrl());
        if (StubServers.cloud != null) {
            System.out.println("cloud files: " + StubServers.cloud.filesFolder());
        }
        Result result = new JUnitCore().run(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        StubServers.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private int shots;
    private Bitmap lastShot;
    private String lastToast;

    @Test
    public void run() throws Exception {
        // The app's data folder as the last start left it, in place before the app is created.
        File kept = new File(build, "data");
        File data = RuntimeEnvironment.getTempDirectory().createIfNotExists(BuildConfig.APPLICATION_ID + "-dataDir").toFile();
        copy(kept, data);
        Application app = RuntimeEnvironment.getApplication();
        File cookies = new File(data, COOKIES);
        for (String line : cookies.exists() ? Files.readAllLines(cookies.toPath()) : List.<String>of()) {
            CookieManager.getInstance().setCookie(line.substring(0, line.indexOf('\t')), line.substring(line.indexOf('\t') + 1));
        }
        try {
            runApp(app);
        } finally {
            saveCookies(cookies);
            CloudServer.delete(kept);
            copy(data, kept);
        }
    }

    private void runApp(Application app) throws Exception {
        screens.mkdirs();
        // The phone's storage: the folder storage beside screens, kept from one start to the next.
        File storage = new File(build, "storage");
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        StubMediaStore.register();
        String doc = System.getProperty("launcher.doc", "");
        Intent intent;
        if (doc.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            File file = new File(doc).getAbsoluteFile();
            String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
            intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type != null ? type : "application/octet-stream");
        }
        start(intent, -1);
        settle(3000);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !stack.isEmpty() && (line = in.readLine()) != null; ) {
            try {
                if (!command(line.trim())) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            settle(1000);
        }
    }

    /** One user action: see the README for the commands. */
    private boolean command(String line) {
        String[] words = line.split("\\s+", 3);
        Activity top = top();
        switch (words[0]) {
            case "tap":
                find(words[1]).performClick();
                break;
            case "long":
                find(words[1]).performLongClick();
                break;
            case "text": {
                // ID -: the first shown text field of the window on top, for a field that has no id
                View view = words[1].equals("-") ? textField(roots(top).get(roots(top).size() - 1)) : find(words[1]);
                if (view instanceof TextView) {
                    ((TextView) view).setText(words.length > 2 ? words[2] : "");
                } else {
                    // a view that takes the keyboard's input itself, as the document editor
                    view.onCreateInputConnection(new EditorInfo()).commitText(words.length > 2 ? words[2] : "", 1);
                }
                break;
            }
            case "key": {
                InputConnection input = find(words[1]).onCreateInputConnection(new EditorInfo());
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[2]);
                input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                input.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "touch": {
                // a finger on the view at X,Y (pixels), held MS milliseconds
                String[] place = words[2].split("\\s+");
                View view = find(words[1]);
                float x = Float.parseFloat(place[0]);
                float y = Float.parseFloat(place[1]);
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(motion(view, down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                settle(place.length > 2 ? Integer.parseInt(place[2]) : 50);
                view.dispatchTouchEvent(motion(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "drag": {
                // a finger put on the view at X,Y, held MS milliseconds, moved to X2,Y2 and lifted
                String[] place = words[2].split("\\s+");
                View view = find(words[1]);
                float x = Float.parseFloat(place[0]);
                float y = Float.parseFloat(place[1]);
                float x2 = Float.parseFloat(place[2]);
                float y2 = Float.parseFloat(place[3]);
                long down = SystemClock.uptimeMillis();
                view.dispatchTouchEvent(motion(view, down, down, MotionEvent.ACTION_DOWN, x, y, 0));
                settle(place.length > 4 ? Integer.parseInt(place[4]) : 50);
                for (int step = 1; step <= 10; step++) {
                    view.dispatchTouchEvent(motion(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                            x + (x2 - x) * step / 10, y + (y2 - y) * step / 10, 0));
                    settle(50);
                }
                view.dispatchTouchEvent(motion(view, down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
                break;
            }
            case "item": {
                View view = words[1].equals("-") ? popupList(roots(top).get(roots(top).size() - 1)) : find(words[1]);
                int position = Integer.parseInt(words[2]);
                if (view instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
                } else if (view instanceof android.support.v4.view.ViewPager) {
                    ((android.support.v4.view.ViewPager) view).setCurrentItem(position);
                } else {
                    ((android.view.ViewGroup) view).getChildAt(position).performClick();
                }
                break;
            }
            case "menu":
                shadowOf(top).clickMenuItem(id(words[1]));
                break;
            case "back":
                top.onBackPressed();
                break;
            case "wait":
                settle(Integer.parseInt(words[1]));
                break;
            case "views":
                for (View root : roots(top)) {
                    listViews(root, "");
                }
                break;
            case "web": {
                // the page shown in the WebView: its form posted with these NAME=VALUE fields
                Map<String, String> fields = new LinkedHashMap<>();
                for (String field : words.length > 2 ? words[2].split("\\s+") : new String[0]) {
                    fields.put(field.substring(0, field.indexOf('=')), field.substring(field.indexOf('=') + 1));
                }
                try {
                    WebPage.submit((WebView) find(words[1]), fields);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            }
            case "open":
                // a link opened from another app: a VIEW intent for the address
                try {
                    start(new Intent(Intent.ACTION_VIEW, Uri.parse(words[1])), -1);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                break;
            case "quit":
                // the app goes to the background and its process is killed there: paused and stopped, never destroyed
                surfaces(top.getWindow().getDecorView(), false);
                stack.get(stack.size() - 1).pause().stop();
                return false;
            default:
                System.out.println("commands: tap ID | long ID | touch ID X Y [MS] | drag ID X Y X2 Y2 [MS] | text ID TEXT | key ID NAME | item ID POS | menu ID | web ID NAME=VALUE... | open URI | back | wait MS | views | quit");
        }
        return true;
    }

    /** Starts the activity that the package manager resolves the intent to: by its component (package and class) where it names one. */
    private void start(Intent intent, int requestCode) throws Exception {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        Intent picture = info == null && requestCode >= 0 && !stack.isEmpty() ? picture(intent) : null;
        if (picture != null) {
            System.out.println("picture " + picture.getData());
            shadowOf(top()).receiveResult(intent, Activity.RESULT_OK, picture);
            return;
        }
        if (info == null) {
            System.out.println("no activity here handles " + intent);
            if (requestCode >= 0 && !stack.isEmpty()) {
                shadowOf(top()).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        ComponentName component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        if (!stack.isEmpty()) {
            surfaces(top().getWindow().getDecorView(), false);
            stack.get(stack.size() - 1).pause().stop();
        }
        System.out.println("start " + component.getShortClassName() + " " + intent);
        stack.add(Robolectric.buildActivity(type, intent).setup());
        surfaces(top().getWindow().getDecorView(), true);
        requestCodes.add(requestCode);
    }

    /** Runs the main looper for a while in step with the clock, handling activity starts and finishes. */
    private void settle(long millis) {
        try {
            boolean changed = true;
            for (long waited = 0; waited < millis && !stack.isEmpty(); waited += 50) {
                run(50);
                Intent next;
                // An activity given a result may start the next one (the splash after the domain settings).
                while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                        || (!stack.isEmpty() && top().isFinishing())) {
                    if (next != null) {
                        ShadowActivity.IntentForResult forResult = shadowOf(top()).getNextStartedActivityForResult();
                        start(next, forResult != null ? forResult.requestCode : -1);
                    } else {
                        finishTop();
                    }
                    changed = true;
                }
                String toast = ShadowToast.getTextOfLatestToast();
                if (toast != null && !toast.equals(lastToast)) {
                    System.out.println("toast: " + toast);
                    lastToast = toast;
                }
                if (changed && !stack.isEmpty()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    screenshot();
                    changed = false;
                }
                Thread.sleep(50);
            }
            if (!stack.isEmpty()) {
                screenshot();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs the main looper for millis of the clock, task by task, the clock moving on a
     * millisecond with each task as a device's does while it works: an animation that posts
     * itself again at once until its time is up (a list's drop) comes to its end.
     */
    public static void run(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        for (Duration next; !(next = looper.getNextScheduledTaskTime()).isZero()
                && next.toMillis() <= Math.max(end, SystemClock.uptimeMillis()); ) {
            looper.runOneTask();
            SystemClock.sleep(1);
        }
        if (end > SystemClock.uptimeMillis()) {
            looper.idleFor(end - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        }
    }

    /** Copies the folder's tree into another, over what is there. */
    private static void copy(File from, File to) throws IOException {
        if (!from.exists()) {
            return;
        }
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Writes the WebView's cookies, which Robolectric's CookieManager holds in memory only, to the file. */
    private static void saveCookies(File file) throws Exception {
        CookieManager manager = CookieManager.getInstance();
        Field store = manager.getClass().getDeclaredField("store");
        store.setAccessible(true);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        List<String> lines = new ArrayList<>();
        for (Object cookie : (List<?>) store.get(manager)) {
            boolean secure = (Boolean) field(cookie, "mIsSecure");
            Object value = field(cookie, "mValue");
            Date expiration = (Date) field(cookie, "mExpiration");
            lines.add((secure ? "https://" : "http://") + field(cookie, "mHostname") + "\t" + field(cookie, "mName")
                    + (value != null ? "=" + value : "") + (expiration != null ? "; Expires=" + date.format(expiration) : "")
                    + (secure ? "; Secure" : ""));
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), lines);
    }

    private static Object field(Object object, String name) throws ReflectiveOperationException {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private void finishTop() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        int requestCode = requestCodes.remove(requestCodes.size() - 1);
        ShadowActivity shadow = shadowOf(done.get());
        surfaces(done.get().getWindow().getDecorView(), false);
        done.pause().stop().destroy();
        System.out.println("finished " + done.get().getClass().getSimpleName() + " result " + shadow.getResultCode());
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
            if (requestCode >= 0) {
                shadowOf(caller.get()).receiveResult(done.get().getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            }
            caller.restart().resume();
            surfaces(caller.get().getWindow().getDecorView(), true);
        }
    }

    /**
     * The phone's gallery and camera: a pick of an image gives the newest picture on the phone's
     * storage; the camera takes a picture (the time, in white on blue) into the file it is given.
     * Null for other intents, or where there is no picture.
     */
    private static Intent picture(Intent intent) {
        String action = intent.getAction();
        if ((Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))
                && intent.getType() != null && intent.getType().startsWith("image/")) {
            File newest = null;
            File[] files = Environment.getExternalStorageDirectory().listFiles();
            for (File file : files != null ? files : new File[0]) {
                String name = file.getName().toLowerCase();
                if ((name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
            return newest != null ? new Intent().setData(Uri.fromFile(newest)) : null;
        }
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) && output != null) {
            Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawColor(Color.rgb(40, 90, 160));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(32);
            canvas.drawText(new java.text.SimpleDateFormat("HH:mm:ss").format(new java.util.Date()), 80, 130, paint);
            try (java.io.OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (java.io.IOException | RuntimeException e) {
                return null;
            }
            return new Intent().setData(output);
        }
        return null;
    }

    /** The system gives each SurfaceView of a shown window its surface, and takes it back when the window hides. */
    private static void surfaces(View view, boolean created) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                if (created) {
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                surfaces(group.getChildAt(i), created);
            }
        }
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private int id(String name) {
        Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        if (id == 0) {
            throw new IllegalArgumentException("no id " + name);
        }
        return id;
    }

    /** The shown view with that id, looked for in the top window first. */
    private View find(String name) {
        int id = id(name);
        List<View> roots = roots(top());
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = findShown(roots.get(i), id);
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("no shown view " + name);
    }

    /** A touch at x, y on the view, which lies on the screen where it is shown. */
    private static MotionEvent motion(View view, long down, long time, int action, float x, float y, int metaState) {
        int[] screen = new int[2];
        view.getLocationOnScreen(screen);
        MotionEvent event = MotionEvent.obtain(down, time, action, x + screen[0], y + screen[1], metaState);
        event.offsetLocation(-screen[0], -screen[1]);
        return event;
    }

    /** The first shown text field in a window. */
    private static View textField(View view) {
        if (view instanceof android.widget.EditText && view.isShown()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View field = textField(((android.view.ViewGroup) view).getChildAt(i));
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    /** The first shown list in a window, for a popup list that has no id. */
    private static AdapterView<?> popupList(View view) {
        if (view instanceof AdapterView && view.isShown()) {
            return (AdapterView<?>) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                AdapterView<?> list = popupList(((android.view.ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The first shown view with that id under view (rows of a list may hide some of theirs). */
    private static View findShown(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void listViews(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : null;
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
        if (name != null || (text != null && text.length() > 0)) {
            System.out.println(indent + view.getClass().getSimpleName() + (name != null ? " " + name : "") + (text != null ? " \"" + text + "\"" : ""));
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listViews(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** The windows of an activity: its own, then its dialogs and popups, bottom to top. */
    @SuppressWarnings("unchecked")
    private static List<View> roots(Activity activity) {
        List<View> result = new ArrayList<>();
        result.add(activity.getWindow().getDecorView());
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (View view : new ArrayList<>((List<View>) views.get(global))) {
                if (view != activity.getWindow().getDecorView() && view.isShown() && (owner(view.getContext()) == activity
                        // a popup made from another context, placed on the activity's window
                        || view.getLayoutParams() instanceof WindowManager.LayoutParams
                        && ((WindowManager.LayoutParams) view.getLayoutParams()).token == activity.getWindow().getDecorView().getWindowToken())) {
                    result.add(view);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    private static Activity owner(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** Draws the top activity's windows, as the screen shows them, into the next PNG. */
    private void screenshot() throws Exception {
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Rect screen = new Rect(0, 0, decor.getWidth(), decor.getHeight());
        for (View root : roots(activity)) {
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams && root != decor) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (params.dimAmount * 255), 0, 0, 0));
                }
                Rect place = new Rect();
                int gravity = params.gravity == 0 ? Gravity.TOP | Gravity.START : params.gravity;
                Gravity.apply(gravity, root.getWidth(), root.getHeight(), screen, params.x, params.y, place, root.getLayoutDirection());
                canvas.save();
                canvas.translate(place.left, place.top);
                root.draw(canvas);
                canvas.restore();
            } else {
                root.draw(canvas);
            }
        }
        if (lastShot != null && lastShot.sameAs(bitmap)) {
            return;
        }
        lastShot = bitmap;
        File file = new File(screens, String.format("%03d-%s.png", ++shots, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file.getPath());
    }
}
