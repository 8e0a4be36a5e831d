/*
 * Follows a share link while signed out. alice makes a VIEW share link for Report.docx through the
 * server API, and the login is cleared. OpenSharedFileActivity is then opened on a link built from
 * the share token, and it must ask for sign-in. After bob signs in and the result is returned, it
 * must finish and start the editor on a downloaded copy that matches alice's file byte for byte.
 * The share link and resource number must be in the editor's extra bundle, and the
 * quatenixOpenShare flag must be set.
 */
package com.quatenix.office.gcs.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.quatenix.office.MainActivity;
import com.quatenix.office.gcs.CloudTestSupport;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.ShareUrlResponse;
import com.quatenix.office.stub.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class OpenSharedFileActivityTest extends CloudTestSupport {
    private final QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) context;

    @Test
    public void aLinkForMembersAsksToSignInThenOpensTheFile() throws Exception {
        String fileId = cloudDocument("alice", "Report.docx");
        signIn("alice");
        // The callback may run off the test thread, so the link is stored where waitFor's polling
        // can see it.
        AtomicReference<String> token = new AtomicReference<>();
        app.getGcsServer().createShareUrl(fileId, "VIEW", true, false, new Callback<ShareUrlResponse>() {
            @Override
            public void onResponse(Call<ShareUrlResponse> call, Response<ShareUrlResponse> response) {
                token.set(response.body().data.getShareUrl());
            }

            @Override
            public void onFailure(Call<ShareUrlResponse> call, Throwable throwable) {
            }
        });
        waitFor(() -> token.get() != null);
        // Clears alice's login so the link has to lead to a new sign-in.
        app.clearLoginInfo();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("synapoffice://share/" + token.get()));
        OpenSharedFileActivity activity = Robolectric.buildActivity(OpenSharedFileActivity.class, link).setup().get();
        // The screen looks the link up on the server first, so the test waits until it asks for
        // another screen.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        LoginActivity login = started(activity, LoginActivity.class);
        // Signs in as bob, a different user from the file's owner.
        signIn(login, "bob", "bob-pw");
        waitFor(login::isFinishing);
        returnResult(login, activity);
        // The screen finishes after starting the editor, and that start is read next.
        waitFor(activity::isFinishing);

        MainActivity editor = startedEditor(activity);
        // The filepath extra names the local download, which must equal alice's file byte for
        // byte.
        File local = new File(editor.getIntent().getStringExtra("filepath"));
        assertArrayEquals(Files.readAllBytes(new File(StubServers.cloud.userFolder("alice"), "Report.docx").toPath()), Files.readAllBytes(local.toPath()));
        Bundle info = editor.getAdditionalInfoBundle();
        // The link the API returned must reach the editor unchanged, beside the file id.
        assertEquals(token.get(), info.getString("shareUrl"));
        assertEquals(fileId, info.getString("resourceno"));
        assertTrue(editor.getIntent().getBooleanExtra("quatenixOpenShare", false));
    }
}
