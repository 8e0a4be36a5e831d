/*
 * Follows the first start-up. The splash screen asks for a cloud domain, the domain screen checks
 * it against a stub server, and the splash then opens the file browser. Stub servers are started
 * before each test and stopped after it. Since each activity is built separately, the domain
 * screen's result is handed back to the splash by hand.
 */
package com.quatenix.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.quatenix.office.gcs.cloud.DomainSettingActivity;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.stub.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void splashAsksForTheDomainThenOpensTheStartScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        // Runs the looper clock on by two seconds so the splash's delayed step runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        ShadowActivity.IntentForResult asked = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(DomainSettingActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1013, asked.requestCode);

        DomainSettingActivity domain = Robolectric.buildActivity(DomainSettingActivity.class, asked.intent).setup().get();
        ((TextView) domain.findViewById(R.id.txt_domain)).setText(StubServers.cloudUrl());
        domain.findViewById(R.id.btn_confirm).performClick();
        // the server answers on another thread
        for (long end = System.currentTimeMillis() + 10000; !domain.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(domain).getResultCode());
        // The confirmed domain is expected to be stored as the app's server URL.
        assertEquals(StubServers.cloudUrl(), GcsServer.getServerUrl(app));

        shadowOf(intro).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(domain).getResultIntent());
        assertEquals(FileBrowserActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
