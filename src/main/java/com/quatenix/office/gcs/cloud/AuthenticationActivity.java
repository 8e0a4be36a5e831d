package com.quatenix.office.gcs.cloud;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.widget.PopupWindow;

import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.ServerResponse;
import com.quatenix.office.gcs.server.UserInfoResponse;
import com.quatenix.office.utils.CookieUtil;
import com.quatenix.office.utils.MessagePopupWindow;

import retrofit2.Call;
import retrofit2.Response;

public class AuthenticationActivity extends AppCompatActivity {
	/**
	 * Decoded token from the redirect URI, set by handleSynapofficeIntent and passed to the server
	 * before the user-info request.
	 */
	private String cookie;
	/**
	 * Set to true only after user info returns the success code; onBackPressed reads it to decide
	 * whether to clear the login info.
	 */
	private boolean loginSuccess;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transparent);
		loginSuccess = false;

		if (handleSynapofficeIntent()) { //check OAuth response
			getGcsServer().setLoginToken(cookie);
			getUserInfo();

		} else {
			// On the error path, waits 1000 ms before clearing login info and showing the popup;
			// dismissing the popup then finishes the activity.
			findViewById(R.id.layout_transparent).postDelayed(new Runnable() {
				@Override
				public void run() {
					QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
					app.clearLoginInfo();
					showMessagePopupWindow( R.string.information, R.string.msg_check_id_or_password);
				}
			}, 1000);
		}
	}

	private boolean handleSynapofficeIntent() {
		boolean bResult = false;
		Intent intent = getIntent();
		if (intent == null) {
			return bResult;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			return bResult;
		}
		String scheme = uri.getScheme();
		if (scheme != null && scheme.equals("synapoffice")) {
			String status;
			String host = uri.getHost();
			if (host != null && host.equals("googleauth")) {
				status = uri.getQueryParameter("status");
				if (status != null && status.equals("true")) {
					cookie = new String(Base64.decode(uri.getQueryParameter("token"), Base64.URL_SAFE));
					bResult = (cookie != null);
				}
			}
		}
		return bResult;
	}

	private void getUserInfo(){
		final QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();

		getGcsServer().getUserInfo(new retrofit2.Callback<UserInfoResponse>() {

			@Override
			public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
				// The do/while(false) is a breakable block: each failed check breaks out to the
				// shared failure handling below, and only full success returns early.
				do {
					if(response == null)
						break;
					UserInfoResponse userInfo = response.body();
					if(userInfo == null)
						break;

					if(userInfo.getErrorCodeInt() != ServerResponse.ERROR_CODE_SUCCESS)
						break;

					// Set before finish so that a later back press does not clear the login info.
					loginSuccess = true;
					finish();
					return;

				} while(false);

				app.clearLoginInfo();
				showMessagePopupWindow(R.string.information, R.string.msg_userinfo_lookup_fail);
			}

			@Override
			public void onFailure(Call<UserInfoResponse> call, Throwable throwable) {
				app.clearLoginInfo();
				showMessagePopupWindow(R.string.information, R.string.msg_userinfo_lookup_fail);
			}
		});
	}

	private GcsServer getGcsServer(){
		QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
		return app.getGcsServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CookieUtil.startSync();
	}

	@Override
	protected void onPause() {
		// Cookies are saved before syncing stops, so state gathered while resumed is persisted on
		// each pause.
		CookieUtil.save(true);
		CookieUtil.stopSync();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if(loginSuccess == false)
		{
			QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication)getApplication();
			app.clearLoginInfo();
		}
		super.onBackPressed();
	}

	private void showMessagePopupWindow(int titleID, int msgID) {
		String title = getResources().getString(titleID);
		String msg = getResources().getString(msgID);

		MessagePopupWindow popupWindow = new MessagePopupWindow(this);
		popupWindow.setTitle(title);
		popupWindow.setMessage(msg);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				finish();
			}
		});
		popupWindow.show();
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the transparent activity without a transition.
		overridePendingTransition(0, 0);
	}
}
