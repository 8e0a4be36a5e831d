/*
 * Screen that connects to the view share server when created and joins a show when the start
 * button is pressed with a client id and share key typed in. It prints each SHOW_INFO event with
 * the local time it arrived. The controller is built in onCreate, uses this activity as its event
 * listener, and is disconnected in onDestroy.
 */
package com.quatenix.office.gcs.viewshare;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.viewshare.server.ShowInfoArg;
import com.quatenix.office.gcs.viewshare.server.ViewShareEvent;
import com.quatenix.office.gcs.viewshare.server.ViewShareEventListener;
import com.quatenix.office.gcs.viewshare.server.ViewShareServerController;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewShareTestActivity extends AppCompatActivity implements ViewShareEventListener {

	ViewShareServerController serverController;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_share_test);

		findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startShow();
			}
		});
		
		// The URL and namespace come from GcsServer static helpers. The server object comes from
		// the application, so the app's Application class must be QuatenixOfficeGcsApplication or
		// the cast throws ClassCastException.
		String viewShareUrl = GcsServer.getViewShareServerUrl(this);
		GcsServer server = ((QuatenixOfficeGcsApplication)getApplicationContext()).getGcsServer();
		serverController = new ViewShareServerController(server);
		// The listener is registered before connect is called, and this activity receives the
		// events in onReceiveEvent.
		serverController.setListener(this, this);
		serverController.connect(viewShareUrl, GcsServer.getServerNamespace(this));
	}
		
	private void startShow() {
		TextView inputClientId = (TextView)findViewById(R.id.input_client_id);
		String clientId = inputClientId.getText().toString().trim();
		TextView inputShareKey = (TextView)findViewById(R.id.input_share_key);
		String shareKey = inputShareKey.getText().toString().trim();
		
		// Both fields must be non-empty after trimming. If either is blank, the press does nothing
		// and shows no message.
		if (clientId.length() > 0 && shareKey.length() > 0) {
			serverController.joinShow(clientId, shareKey);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Disconnects the controller created in onCreate before the activity itself is torn down.
		serverController.disconnect();
		super.onDestroy();
	}
	
	@Override
	public void onReceiveEvent(@NonNull ViewShareEvent event, @Nullable Object args) {
		// Only SHOW_INFO is handled and every other event is ignored. args is cast to ShowInfoArg,
		// so for this event it must be that type or the cast throws.
		if (event == ViewShareEvent.SHOW_INFO) {
			SimpleDateFormat f = new SimpleDateFormat("HH:mm:ss");
			String time = f.format(new Date());

			ShowInfoArg showInfo = (ShowInfoArg)args;
			TextView viewer = (TextView)findViewById(R.id.show_info_viewer);
			// Shows the HH:mm:ss arrival time, a blank line, then ShowInfoArg.toString's field
			// dump.
			viewer.setText(time + "\n\n" + showInfo);
		}
	}
}
