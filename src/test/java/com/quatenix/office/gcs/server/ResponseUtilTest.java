/*
 * Exercises ResponseUtil's two handlers against a real Activity. The generic error handler maps a
 * ServerResponse error code to a popup message and a follow-up screen. The domain handler accepts
 * only an active, registered domain. The private helpers wrap hand-made bodies in successful
 * Retrofit responses and read back the latest popup window Robolectric recorded, so each message
 * assertion reads whatever popup was shown last.
 */
package com.quatenix.office.gcs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.cloud.DomainSettingActivity;
import com.quatenix.office.gcs.cloud.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ResponseUtilTest {
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void anAnswersErrorCodeShowsItsMessageAndLeadsOnToSignInOrDomain() {
        // Code "0" with success true is no error: the handler returns false and no popup appears.
        assertFalse(ResponseUtil.handleServerResponseError(answer("0"), activity, R.string.error_cloud_list));
        assertNull(latestPopup());

        // Code 100 shows the connection-closed message. Tapping the popup's cancel button starts
        // LoginActivity with the force extra set.
        assertTrue(ResponseUtil.handleServerResponseError(answer("100"), activity, R.string.error_cloud_list));
        assertEquals(activity.getString(R.string.msg_connection_close), message());
        latestPopup().getContentView().findViewById(R.id.btn_cancel).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("force", false));

        // Code 101 leads to DomainSettingActivity instead of the sign-in screen.
        assertTrue(ResponseUtil.handleServerResponseError(answer("101"), activity, R.string.error_cloud_list));
        assertEquals(activity.getString(R.string.msg_empty_domain_config), message());
        latestPopup().getContentView().findViewById(R.id.btn_cancel).performClick();
        assertEquals(DomainSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        assertTrue(ResponseUtil.handleServerResponseError(answer("8"), activity, R.string.error_cloud_list));
        assertEquals(activity.getString(R.string.msg_folder_same_name), message());
        // A code with no message of its own, such as 9, falls back to the message id the caller
        // passes in. So does an HTTP 500 error response.
        assertTrue(ResponseUtil.handleServerResponseError(answer("9"), activity, R.string.error_cloud_list));
        assertEquals(activity.getString(R.string.error_cloud_list), message());
        Response<ServerResponse> failed = Response.error(500, ResponseBody.create(MediaType.parse("text/plain"), "down"));
        assertTrue(ResponseUtil.handleServerResponseError(failed, activity, R.string.error_delete));
        assertEquals(activity.getString(R.string.error_delete), message());

        // With a message id of 0 the handler still reports an error but shows nothing. The simple
        // variant ignores code 9 altogether, so the popup captured here must stay the latest.
        PopupWindow shown = latestPopup();
        assertTrue(ResponseUtil.handleServerResponseError(answer("9"), activity, 0));
        assertFalse(ResponseUtil.handleServerResponseErrorSimple(9, activity));
        assertSame(shown, latestPopup());
        // In the simple variant, code 2002 maps to the message for a failed user-info lookup.
        assertTrue(ResponseUtil.handleServerResponseErrorSimple(2002, activity));
        assertEquals(activity.getString(R.string.msg_userinfo_lookup_fail), message());
    }

    @Test
    public void onlyAnActiveDomainIsTakenAndAFailureIsToldWhenItsMessageCloses() {
        // The references record what the handler hands back through its success and failure
        // callbacks.
        AtomicReference<DomainInfoResponse.DomainInfo> taken = new AtomicReference<>();
        AtomicReference<Boolean> failed = new AtomicReference<>(false);
        DomainInfoResponse inactive = domain(DomainInfoResponse.STATUS_INACTIVE, null);
        // An inactive domain shows the restricted message. The failure callback runs only once
        // that popup is dismissed, not when it is shown.
        ResponseUtil.handleServerDomainResponse(Response.success(inactive), activity, taken::set, nothing -> failed.set(true));
        assertEquals(activity.getString(R.string.msg_restricted_domain), message());
        assertFalse(failed.get());
        latestPopup().dismiss();
        assertTrue(failed.get());

        // An active domain whose message marks it invalid is still rejected, with the
        // non-registered message. A null failure callback is accepted here.
        DomainInfoResponse unknown = domain(DomainInfoResponse.STATUS_ACTIVE, DomainInfoResponse.MESSAGE_INVALID_DOMAIN);
        ResponseUtil.handleServerDomainResponse(Response.success(unknown), activity, taken::set, null);
        assertEquals(activity.getString(R.string.msg_nonregistered_domain), message());

        DomainInfoResponse active = domain(DomainInfoResponse.STATUS_ACTIVE, "success");
        // Only an active domain with an ordinary message reaches the success callback, which
        // receives the response's own DomainInfo object.
        ResponseUtil.handleServerDomainResponse(Response.success(active), activity, taken::set, null);
        assertSame(active.data, taken.get());
    }

    /**
     * Builds a successful HTTP response whose body reports success only for code "0".
     */
    private static Response<ServerResponse> answer(String errorCode) {
        ServerResponse answer = new ServerResponse();
        answer.success = errorCode.equals("0");
        answer.errorCode = errorCode;
        return Response.success(answer);
    }

    /**
     * The outer response and its error code always signal success, so only the status and the
     * message decide how the domain is treated.
     */
    private static DomainInfoResponse domain(String status, String message) {
        DomainInfoResponse answer = new DomainInfoResponse();
        answer.success = true;
        answer.errorCode = "0";
        answer.message = message;
        answer.data = new DomainInfoResponse.DomainInfo();
        answer.data.setStatus(status);
        return answer;
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String message() {
        return ((TextView) latestPopup().getContentView().findViewById(R.id.message)).getText().toString();
    }
}
