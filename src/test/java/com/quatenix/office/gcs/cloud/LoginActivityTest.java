/*
 * Covers the two ways of signing in against the stub server. The first test submits the login
 * screen's web form with a wrong password and then the right one. It checks the popup message, the
 * application's isLogined flag, the result code and the cached user name. The second test posts
 * the server's login form directly with return=app and takes the redirect Location from the reply.
 * It opens AuthenticationActivity on that address as a VIEW intent: a wrong password must leave
 * the user signed out with the same message, and the right one must sign in bob.
 */
package com.quatenix.office.gcs.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.CloudTestSupport;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.stub.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends CloudTestSupport {
    /**
     * The login state lives on the application object, so the shared context is cast to read it.
     */
    private final QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) context;

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        signIn(login, "alice", "wrong");
        assertEquals(login.getString(R.string.msg_check_id_or_password), popupMessage());
        assertFalse(app.isLogined());
        // A refused attempt keeps the screen open, so the same screen takes the right password
        // next.
        assertFalse(login.isFinishing());

        signIn(login, "alice", "alice-pw");
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(app.isLogined());
        // The name comes from the server's user info, which gives Alice while the id is alice.
        assertEquals("Alice", app.getGcsServer().getCachedUserInfo().getUserName());
    }

    @Test
    public void theReturnFromAnOutsideSignInSignsIn() throws Exception {
        AuthenticationActivity refused = authenticate(outsideSignIn("bob", "wrong"));
        // A refusal gives no finish to wait on, so the main looper is moved ahead two seconds
        // before the popup is read.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(refused.getString(R.string.msg_check_id_or_password), popupMessage());
        assertFalse(app.isLogined());

        AuthenticationActivity activity = authenticate(outsideSignIn("bob", "bob-pw"));
        waitFor(activity::isFinishing);
        assertTrue(app.isLogined());
        // Checks that the id in the returned address, not only the flag, decides who is signed in.
        assertEquals("bob", app.getGcsServer().getCachedUserInfo().getUserId());
    }

    /** Where the server sends an outside browser after its sign-in form. */
    private static String outsideSignIn(String user, String password) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(StubServers.cloudUrl() + "/loginPage.cmd").openConnection();
        // Redirects are not followed, so the Location header holds the address the server hands
        // the browser.
        connection.setInstanceFollowRedirects(false);
        connection.setDoOutput(true);
        // The body is form encoded with the values unescaped, so user and password must not
        // contain an ampersand, an equals sign or a space.
        connection.getOutputStream().write(("userId=" + user + "&password=" + password + "&return=app").getBytes(StandardCharsets.UTF_8));
        return connection.getHeaderField("Location");
    }

    /**
     * Starts the screen as the system does when a browser opens the address in the app.
     */
    private static AuthenticationActivity authenticate(String address) {
        return Robolectric.buildActivity(AuthenticationActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(address))).setup().get();
    }

    /**
     * Reads the message text of the popup that was shown most recently on the application.
     */
    private String popupMessage() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return ((TextView) popup.getContentView().findViewById(R.id.message)).getText().toString();
    }
}
