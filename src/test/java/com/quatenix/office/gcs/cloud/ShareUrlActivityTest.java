/*
 * Tests the link-sharing screen against the stub server. shareScreen starts it after alice signs
 * in, with a file id, a file name and any existing link in the intent. The first test creates a
 * link and changes it to the second share type with downloads allowed. It then copies and sends
 * the link, removes it, and expects the server to report the link as expired. The second checks
 * isShareEnabledFile by extension and that a PDF offers two share types. The third starts with a
 * link the server can't find and checks that a new link can still be made. Server state is read
 * back from the share info address that the server gives to anyone who has the link.
 */
package com.quatenix.office.gcs.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.CloudTestSupport;
import com.quatenix.office.stub.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ShareUrlActivityTest extends CloudTestSupport {

    @Test
    public void createsChangesCopiesSendsAndRemovesALink() throws Exception {
        // A null link means the file has no link yet.
        ShareUrlActivity activity = shareScreen("notes.txt", null);
        TextView url = activity.findViewById(R.id.text_url);
        // The same button creates a link when there is none and removes it when there is one.
        activity.findViewById(R.id.btn_create_or_remove_url).performClick();
        waitFor(() -> url.getText().length() > 0);
        // The token is everything after the last slash, so a link ending in /share/abc gives abc.
        String token = url.getText().toString().substring(url.getText().toString().lastIndexOf('/') + 1);
        assertEquals(StubServers.cloudUrl() + "/share/" + token, url.getText().toString());
        // A new link starts as VIEW with downloads off, as the server's JSON reports.
        assertTrue(shareInfo(token).contains("\"accessType\":\"VIEW\",\"allowDownload\":false"));

        activity.findViewById(R.id.btn_select_share_type).performClick();
        // Picks position 1 of the popup list, the second share type. With downloads switched on
        // and the change applied, the server must report VIEW_SHARE with downloads allowed.
        shareTypes().performItemClick(null, 1, 1);
        activity.findViewById(R.id.check_can_download).performClick();
        activity.findViewById(R.id.btn_change_setting).performClick();
        // Each poll of the condition makes a fresh request to the server.
        waitFor(() -> shareInfo(token).contains("\"accessType\":\"VIEW_SHARE\",\"allowDownload\":true"));

        activity.findViewById(R.id.btn_copy_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(url.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.btn_send_url).performClick();
        // Send starts an intent that carries the send intent in EXTRA_INTENT, as a chooser does,
        // and the text of that inner intent is the link.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(url.getText().toString(), send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btn_create_or_remove_url).performClick();
        waitFor(() -> url.getText().length() == 0);
        // After removal the server still knows the link but marks it EXPIRED, so it is read
        // without a failure.
        assertTrue(shareInfo(token).contains("\"status\":\"EXPIRED\""));
    }

    @Test
    public void theShareTypesOfferedFollowTheFileType() throws Exception {
        // The check passes for an extension in capitals.
        assertTrue(ShareUrlActivity.isShareEnabledFile("Report.PDF"));
        assertFalse(ShareUrlActivity.isShareEnabledFile("photo.png"));
        // A null name gives false rather than an exception.
        assertFalse(ShareUrlActivity.isShareEnabledFile(null));

        ShareUrlActivity activity = shareScreen("Report.pdf", null);
        activity.findViewById(R.id.btn_create_or_remove_url).performClick();
        // The menu with the share type button becomes visible only once the link exists.
        waitFor(() -> activity.findViewById(R.id.othermenu).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.btn_select_share_type).performClick();
        // A PDF offers two share types.
        assertEquals(2, shareTypes().getCount());
    }

    @Test
    public void aLinkWhoseLookupFailedIsGeneratedAfresh() throws Exception {
        // unknown is passed as an existing link. The screen's lookup of it fails, and the test
        // waits until the latest dialog closes.
        ShareUrlActivity activity = shareScreen("notes.txt", "unknown");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        TextView url = activity.findViewById(R.id.text_url);
        activity.findViewById(R.id.btn_create_or_remove_url).performClick();
        waitFor(() -> url.getText().length() > 0);
    }

    /**
     * The share screen for a file of the signed-in user's cloud, started as the cloud list starts
     * it, with the file's link where it has one.
     */
    private ShareUrlActivity shareScreen(String name, String shareUrl) throws Exception {
        // Each call adds the file to alice's cloud and signs her in through the login screen
        // before the share screen starts.
        String fileId = cloudFile("alice", name, "text");
        signIn("alice");
        Intent intent = new Intent(context, ShareUrlActivity.class).putExtra("fileId", fileId).putExtra("filename", name).putExtra("shareUrl", shareUrl);
        return Robolectric.buildActivity(ShareUrlActivity.class, intent).setup().get();
    }

    private ListView shareTypes() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a container whose first child is the
        // list.
        return content instanceof ListView ? (ListView) content : (ListView) ((ViewGroup) content).getChildAt(0);
    }

    /** What the server tells anyone who has the link. */
    private static String shareInfo(String token) {
        // Makes a GET request without any login. An IOException is rethrown unchecked so that this
        // method can be called inside a waitFor condition, which cannot throw checked exceptions.
        try (InputStream in = new URL(StubServers.cloudUrl() + "/share/info/" + token).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
