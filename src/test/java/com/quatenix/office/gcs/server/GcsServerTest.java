/*
 * Checks, under Robolectric, how GcsServer builds server addresses from the saved domain settings
 * and how it reads the signed-in state from the cookie store. The first test goes through the
 * settings from start to end: the default, then a saved domain with a protocol, then a server name
 * that overrides it, then removal back to the default. The second test ties the login state to
 * whatever cookie is stored for the login page address of the saved server.
 */
package com.quatenix.office.gcs.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcsServerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theServerAddressComesFromTheDomainSettings() {
        // Before anything is saved, the default address comes back and the domain counts as
        // invalid, so this relies on a fresh application for each test.
        assertEquals("https://127.0.0.1", GcsServer.getServerUrl(context));
        assertFalse(GcsServer.isDomainValid(context));

        GcsServer.setProtocol(context, "http");
        // The trailing space in the domain is expected to be trimmed. The relay host and port are
        // joined with the chosen protocol into the view-share address, and the namespace is stored
        // as given.
        GcsServer.saveDomainInfo(context, "office.example:8080 ", "relay.example", "/show", "9000");
        assertEquals("http://office.example:8080", GcsServer.getServerUrl(context));
        assertTrue(GcsServer.isDomainValid(context));
        assertEquals("http://relay.example:9000", GcsServer.getViewShareServerUrl(context));
        assertEquals("/show", GcsServer.getServerNamespace(context));

        // A saved server name that already carries a scheme replaces the address built from the
        // domain, unchanged.
        GcsServer.saveServerName(context, "https://other.example");
        assertEquals("https://other.example", GcsServer.getServerUrl(context));

        GcsServer.removeDomainInfo(context);
        assertEquals("https://127.0.0.1", GcsServer.getServerUrl(context));
    }

    @Test
    public void theSignInStateIsTheCookieOfTheLoginPage() {
        GcsServer.setProtocol(context, "http");
        GcsServer.saveServerName(context, "office.example");
        GcsServer server = new GcsServer(context);
        assertFalse(server.isLogined());

        // Any cookie on the login page address makes isLogined true, so the state comes from the
        // cookie store rather than from the server object.
        CookieManager.getInstance().setCookie("http://office.example/loginPage.cmd", "QSESSION=abc");
        assertTrue(server.isLogined());
        assertTrue(server.hasLoginCookie());
        server.clearLoginInfo();
        assertFalse(server.isLogined());

        // The token holds two cookie pairs, and both must end up stored for the login page.
        server.setLoginToken("QSESSION=def; theme=dark");
        assertTrue(server.isLogined());
        String cookie = CookieManager.getInstance().getCookie("http://office.example/loginPage.cmd");
        assertTrue(cookie.contains("QSESSION=def") && cookie.contains("theme=dark"));
    }
}
