/*
 * Sets up the two-editor view-share scene used by the tests in this package, driving real
 * activities under Robolectric. Before each test it points the domain settings at the local cloud
 * and relay servers, uploads a text file, signs in, lists the root folder and creates a view-share
 * link, keeping the file id and share key. The presenter and viewer helpers open editors from that
 * state. The other helpers click, draw, read pixels and answer popups. Server replies arrive
 * asynchronously, so each step polls with waitFor until the expected state appears.
 */
package com.quatenix.office.gcs.viewshare;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenix.office.MainActivity;
import com.quatenix.office.R;
import com.quatenix.office.gcs.CloudTestSupport;
import com.quatenix.office.gcs.QuatenixGcsApiImpl;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.cloud.OpenSharedFileActivity;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ShareUrlResponse;
import com.quatenix.office.gcs.server.StorageItem;
import com.quatenix.office.stub.StubServers;
import com.quatenix.office.stub.ViewShareRelay;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * For the view-share tests: the stand-in cloud server and the view-share relay up, a document of
 * alice's shared by link, the presenter (the owner, who chooses "share view" in the editor) and a
 * viewer (who opens the link), each a MainActivity with its own socket.
 */
public abstract class ViewShareTestSupport extends CloudTestSupport {
    /** Three word pages of 40 lines. */
    static final String TEXT = new String(new char[100]).replace("\0", "line\n");

    /**
     * Set before each test from the first root-folder item. presenter() opens this file.
     */
    private String fileId;
    /**
     * The key of the share link, used in the viewer's link and for reading saved markers.
     */
    protected String shareKey;
    /**
     * Holds every editor built by editorStartedBy, so the after-method can reach the ones still
     * sharing.
     */
    private final List<MainActivity> editors = new ArrayList<>();

    @Before
    public void shareADocument() throws Exception {
        // Only the authority of the cloud address is saved as the domain. The relay is reached on
        // localhost at its own port, under the relay's namespace.
        URI url = URI.create(StubServers.cloudUrl());
        GcsServer.saveDomainInfo(context, url.getAuthority(), "localhost", ViewShareRelay.NAMESPACE,
                String.valueOf(StubServers.relay.getPort()));
        // TEXT fills three pages, which presenter() waits for before sharing.
        cloudFile("alice", "talk.txt", TEXT);
        signIn("alice");
        GcsServer server = server();
        AtomicReference<StorageItem> items = new AtomicReference<>();
        // The root folder is listed by name, and the uploaded file is expected to be its first
        // item.
        server.getFolderItems("0", "ALL", "ASC", "NAME", into(items));
        waitFor(() -> items.get() != null);
        fileId = items.get().data.get(0).getFileId();
        AtomicReference<ShareUrlResponse> share = new AtomicReference<>();
        // Creates a link of type VIEW_SHARE. Its key identifies the shared document for viewer()
        // and for the marker lookups.
        server.createShareUrl(fileId, "VIEW_SHARE", true, true, into(share));
        waitFor(() -> share.get() != null);
        shareKey = share.get().data.getShareUrl();
    }

    /** Each editor still showing leaves at once, closing its socket. */
    @After
    public void leave() {
        for (MainActivity editor : editors) {
            // A panel that is still present marks an editor still sharing. Editors that already
            // left through the close button are skipped.
            if (editor.findViewById(R.id.view_share_control) != null) {
                editor.finishViewSharingMode(true);
            }
        }
    }

    protected GcsServer server() {
        // The application object owns the GcsServer, so the tests share its cookies and settings
        // with the app.
        return ((QuatenixOfficeGcsApplication) context).getGcsServer();
    }

    /**
     * Turns a Retrofit callback into a store for the response body. A failed call becomes an
     * AssertionError, not a result that stays null.
     */
    private static <T> Callback<T> into(AtomicReference<T> result) {
        return new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response.body());
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                throw new AssertionError(throwable);
            }
        };
    }

    /** The editor on the intent that the app starts next (from activity), given its surface. */
    protected MainActivity editorStartedBy(Activity activity) throws Exception {
        AtomicReference<Intent> next = new AtomicReference<>();
        // The start can follow asynchronous work, so the next started intent is polled until one
        // exists.
        waitFor(() -> {
            next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            return next.get() != null;
        });
        // The editor is built from that same intent, so its extras decide which document opens.
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, next.get()).setup().get();
        editors.add(editor);
        SurfaceView surface = editor.findViewById(R.id.custom_view);
        // The surface view's holder has no real surface here, so each registered callback is given
        // the created and changed calls by hand, with the view's own size.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
            callback.surfaceChanged(surface.getHolder(), PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
        }
        return editor;
    }

    /** The owner opens the document from the cloud and chooses to present it. */
    protected MainActivity presenter() throws Exception {
        Activity home = Robolectric.setupActivity(Activity.class);
        Bundle extras = new Bundle();
        // The file id goes to openCloudFile under resourceno, and the editor is then expected to
        // start from the home activity.
        extras.putString("resourceno", fileId);
        new QuatenixGcsApiImpl().openCloudFile(home, extras);
        MainActivity presenter = editorStartedBy(home);
        // The page count reaching three shows the document is laid out before presenting starts.
        waitFor(() -> presenter.getNativeQuatenixOffice().getPageCount() == 3);
        present(presenter);
        return presenter;
    }

    /** The owner, in the editor, chooses to present the document. */
    protected static void present(MainActivity presenter) throws Exception {
        // Presenting goes through the overflow menu item. It counts as done once the start button
        // is shown with its begin label.
        chooseMenu(presenter, R.id.menu_item_share_view);
        waitFor(() -> shown(presenter, R.id.view_share_button_start)
                && text(presenter, R.id.view_share_button_start).equals(presenter.getString(R.string.begin_announced)));
    }

    /** A viewer opens the shared link. */
    protected MainActivity viewer() throws Exception {
        // The link uses the app's share scheme with the share key as its path.
        // OpenSharedFileActivity handles it and starts the editor.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("synapoffice://share/" + shareKey));
        OpenSharedFileActivity opener = Robolectric.buildActivity(OpenSharedFileActivity.class, link).setup().get();
        MainActivity viewer = editorStartedBy(opener);
        // The viewer is ready once its start button shows and the user count reads 2, which counts
        // the presenter as well.
        waitFor(() -> shown(viewer, R.id.view_share_button_start) && text(viewer, R.id.view_share_total_user).equals("2"));
        return viewer;
    }

    /** Opens the editor's overflow menu and chooses the item. */
    protected static void chooseMenu(MainActivity activity, int itemId) throws Exception {
        // The menu opens as a popup window. The wait ends at the latest popup that is showing and
        // holds the menu list.
        activity.findViewById(R.id.menu_overflow).performClick();
        AtomicReference<AdapterView<?>> menu = new AtomicReference<>();
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            menu.set(popup != null && popup.isShowing() ? popup.getContentView().findViewById(R.id.popup_menu_list) : null);
            return menu.get() != null;
        });
        AdapterView<?> list = menu.get();
        // Items are matched by menu id, not position. The click passes the position as the id too,
        // and a missing item fails the test.
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no menu item " + itemId);
    }

    /**
     * Returns false when the view does not exist, so it can be polled before the panel is
     * inflated.
     */
    protected static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    protected static String text(Activity activity, int id) {
        // The id must name a TextView or a subclass such as a Button, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the message popup with this message. */
    protected static void message(int message) throws Exception {
        // The wait ends only when the latest showing popup carries exactly this resolved string.
        String expected = RuntimeEnvironment.getApplication().getString(message);
        waitFor(() -> {
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing()
                    && ((TextView) popup.getContentView().findViewById(R.id.message)).getText().toString().equals(expected);
        });
    }

    /** The presenter starts the show, and the viewer takes the offer to follow it. */
    protected static void startShow(MainActivity presenter, MainActivity viewer) throws Exception {
        // Starting asks the presenter, then offers the viewer to follow, both under the same
        // title, so two confirmations are answered in turn. The viewer's following label marks the
        // show as running.
        presenter.findViewById(R.id.view_share_button_start).performClick();
        confirm(R.string.announced_the_start);
        confirm(R.string.announced_the_start);
        waitFor(() -> text(viewer, R.id.view_share_button_start).equals(viewer.getString(R.string.presented_themselves)));
    }

    /** A stroke of the finger across the view-share panel, from (100, y) to (200, y). */
    protected static void stroke(MainActivity activity, int y) {
        View panel = activity.findViewById(R.id.view_share_control);
        // All three events share one timestamp. The move to x 150 is the point that drawnAt later
        // checks at (150, y).
        long time = SystemClock.uptimeMillis();
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 150, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 200, y, 0));
    }

    /** Whether the view-share panel shows something (a marker or pointer) at x, y. */
    protected static boolean drawnAt(MainActivity activity, int x, int y) {
        View panel = activity.findViewById(R.id.view_share_control);
        // Renders the panel into an ARGB bitmap and reads only one pixel's alpha, so any mark that
        // is not transparent counts, whatever its colour. The drawing tests declare the native
        // graphics mode for this.
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        return Color.alpha(bitmap.getPixel(x, y)) != 0;
    }

    /** Waits for the confirmation popup with this title and taps its OK button. */
    protected static void confirm(int title) throws Exception {
        // btn_apply is the OK button of the confirmation layout.
        answer(title, R.id.btn_apply);
    }

    /** Waits for the confirmation popup with this title and taps the button. */
    protected static void answer(int title, int button) throws Exception {
        String expected = RuntimeEnvironment.getApplication().getString(title);
        AtomicReference<Dialog> dialog = new AtomicReference<>();
        waitFor(() -> {
            // Polls the most recent dialog until it is showing and its title matches, because
            // dialogs appear after asynchronous replies.
            dialog.set(ShadowDialog.getLatestDialog());
            return dialog.get() != null && dialog.get().isShowing()
                    && ((TextView) dialog.get().findViewById(R.id.title)).getText().toString().equals(expected);
        });
        // The button id picks the answer, for example btn_cancel for a refusal.
        dialog.get().findViewById(button).performClick();
    }
}
