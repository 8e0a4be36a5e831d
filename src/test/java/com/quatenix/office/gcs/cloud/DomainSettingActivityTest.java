package com.quatenix.office.gcs.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixGcsApiImpl;
import com.quatenix.office.gcs.server.GcsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainSettingActivityTest {

    @Test
    public void anEmptyDomainIsAskedForAgain() {
        DomainSettingActivity activity = Robolectric.setupActivity(DomainSettingActivity.class);
        activity.findViewById(R.id.btn_confirm).performClick();

        TextView message = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message);
        assertEquals(activity.getString(R.string.msg_input_domain), message.getText().toString());
        // Nothing is saved, so the domain stays invalid.
        assertFalse(GcsServer.isDomainValid(activity));
        assertFalse(activity.isFinishing());
        // No result was set, so the default canceled code is still in place.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void theDomainCheckRefusesAnEmptyOrLoopbackDomain() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(new QuatenixGcsApiImpl().checkDomain(activity));
        // The refusal also starts the domain screen so the user can enter a domain.
        assertEquals(DomainSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The protocol is saved first so that the server name check has a full setting to judge.
        GcsServer.setProtocol(context, "http");
        GcsServer.saveServerName(context, "127.0.0.1:8080");
        assertFalse(GcsServer.isDomainValid(context));

        GcsServer.saveServerName(context, "localhost:8080");
        assertTrue(new QuatenixGcsApiImpl().checkDomain(activity));
        // The start at the first check was already taken, so null here means the accepted check
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
