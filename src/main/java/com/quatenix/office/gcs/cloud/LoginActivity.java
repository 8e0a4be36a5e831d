/*
 * Shows the server's login page in a WebView and reports to the caller, as RESULT_OK or
 * RESULT_CANCELED, whether a session was set up. onCreate sets RESULT_CANCELED as the default
 * result unless a session already exists and the launch is not forced. After that, onResume loads
 * the page once for each urlLoaded cycle, or finishes at once if the server already reports a
 * login. Page scripts call back through the JavaScript interface: success fetches user info and
 * then finishes, and failure reloads the page with a message. If the server domain is invalid, a
 * domain-setting screen opens first, and its result either reloads the page or closes this screen.
 */
package com.quatenix.office.gcs.cloud;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.quatenix.office.R;
import com.quatenix.office.gcs.QuatenixOfficeGcsApplication;
import com.quatenix.office.gcs.server.GcsServer;
import com.quatenix.office.gcs.server.UserInfoResponse;
import com.quatenix.office.utils.CookieUtil;
import com.quatenix.office.utils.MessagePopupWindow;
import com.quatenix.office.utils.Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
  /**
   * Request code callers may pass to startForResult.
   */
  public static final int REQUEST_LOGIN = 1012;

  /**
   * Intent extra; when true the page is shown even with an existing session, and stored login info
   * is cleared first.
   */
  private static final String EXTRA_FORCE = "force";

  private int actionbarLayoutRes;
  private int previousButtonId;
  private int titleTextRes;
  private int titleViewId;

  /**
   * Set once the page reports success; onBackPressed keeps stored login info only when this is
   * true.
   */
  private boolean loginSuccess;
  /**
   * Stops onResume from reloading the page on every resume; onActivityResult clears it after the
   * domain screen returns OK, so the page reloads from the newly configured server.
   */
  private boolean urlLoaded;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.login);

    urlLoaded = false;
    loginSuccess = false;
    boolean force = getIntent().getBooleanExtra(EXTRA_FORCE, false);

    GcsServer server = getGcsServer();

    Intent result = new Intent();
    // finish() does not return from onCreate, so the action bar and WebView setup below still run;
    // without an existing session the default result is cancellation, which covers back
    // navigation.
    if (server.isLogined() && !force) {
      setResult(RESULT_OK, result);
      finish();
    } else {
      setResult(RESULT_CANCELED, result);
    }

    if (force) {
      QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
      app.clearLoginInfo();
    }

    actionbarLayoutRes = R.layout.actionbar_popup;
    previousButtonId = R.id.actionbar_popup_left;
    titleTextRes = R.string.string_login;
    titleViewId = R.id.actionbar_popup_title;

    ActionBar bar = getSupportActionBar();
    bar.setDisplayShowHomeEnabled(false);
    bar.setDisplayShowCustomEnabled(true);
    bar.setCustomView(actionbarLayoutRes);
    bar.setDisplayShowTitleEnabled(false);

    // The left action bar button is hidden, leaving only the title.
    View view = findViewById(previousButtonId);
    view.setVisibility(View.INVISIBLE);

    view = findViewById(titleViewId);
    if (view instanceof TextView) {
      TextView tv = (TextView) view;
      tv.setText(titleTextRes);
    }

    setActionbarPadding0();
    initWebView();

    // The domain screen opens on top of this one, and its result arrives in onActivityResult.
    if (!GcsServer.isDomainValid(this)) {
      DomainSettingActivity.startForResult(this, DomainSettingActivity.REQUEST_DOMAIN_INFO);
    }
  }

  /**
   * Removes the horizontal insets and padding around the custom action bar view.
   * setContentInsetsAbsolute is looked up by reflection on the parent view; if the parent has no
   * such method, the lookup error is ignored and only the padding is zeroed. Top and bottom
   * padding are kept.
   */
  private void setActionbarPadding0() {
    ActionBar actionBar = getSupportActionBar();
    if (null == actionBar) {
      return;
    }
    View customView = actionBar.getCustomView();
    if (null == customView) {
      return;
    }
    View actionBarParentView = (View) customView.getParent();
    try {
      Method setContentInsetsAbsolute = actionBarParentView.getClass().getMethod(
          "setContentInsetsAbsolute", int.class, int.class);
      setContentInsetsAbsolute.invoke(actionBarParentView, 0, 0);
    } catch (NoSuchMethodException e) {
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
    }

    int top = actionBarParentView.getPaddingTop();
    int bottom = actionBarParentView.getPaddingBottom();
    actionBarParentView.setPadding(0, top, 0, bottom);
  }

  private void initWebView() {
    final WebView loginScreenWebView = (WebView) findViewById(R.id.login_screen_webview);
    initWebSettings(loginScreenWebView);

    final CustomWebViewClient webviewClient = new CustomWebViewClient(null);
    final CustomWebChromeClient webChromeClient = new CustomWebChromeClient();

    loginScreenWebView.setWebViewClient(webviewClient);
    loginScreenWebView.setWebChromeClient(webChromeClient);
    // JavaScript interface methods are called on a WebView background thread, so each one posts
    // its work to the UI thread before touching activity state or views.
    JSInterface js = new JSInterface() {
      @Override
      @JavascriptInterface
      public void loginSuccess(final String token) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loginSuccess = true;
            getUserInfo();
          }
        });
      }

      @Override
      @JavascriptInterface
      public void loginFail() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            loadUrl();
            MessagePopupWindow win = new MessagePopupWindow(LoginActivity.this);
            win.setTitle(R.string.information);
            win.setMessage(R.string.msg_check_id_or_password);
            win.show();
          }
        });
      }
    };
    // Page scripts reach these methods through the global object synapofficeapp.
    loginScreenWebView.addJavascriptInterface(js, "synapofficeapp");
  }

  private void initWebSettings(WebView loginScreenWebView) {
    WebSettings loginScreenWebSettings = loginScreenWebView.getSettings();
    loginScreenWebSettings.setJavaScriptEnabled(true);
    loginScreenWebSettings.setBuiltInZoomControls(true);
    loginScreenWebSettings.setSupportZoom(true);
    loginScreenWebSettings.setAppCacheEnabled(true);
    loginScreenWebSettings.setLoadsImagesAutomatically(true);
    loginScreenWebSettings.setUseWideViewPort(true);
    loginScreenWebSettings.setLoadWithOverviewMode(true);
    // The second check is a separate if, not an else-if, so on JELLY_BEAN and later both blocks
    // apply.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      loginScreenWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    } if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      loginScreenWebSettings.setAllowFileAccessFromFileURLs(false);
      loginScreenWebSettings.setAllowUniversalAccessFromFileURLs(false);
    }

    // Appends a marker token to the default agent string, so every page request carries it.
    String webUserAgent = loginScreenWebSettings.getUserAgentString();
    loginScreenWebSettings.setUserAgentString(webUserAgent
            + " " + "QuatenixOfficeWebView");
  }

  /**
   * Builds <server>/loginPage.cmd?lang=<code>, replacing any path in the configured server URL.
   * For example, a "zh-rtw" setting sends lang=zh_TW, "ko" and "ja" pass through unchanged, and
   * "fr" falls back to lang=en.
   */
  private void loadUrl() {
    WebView loginView = (WebView) findViewById(R.id.login_screen_webview);
    String url = GcsServer.getServerUrl(this);

    Uri.Builder builder = Uri.parse(url).buildUpon();
    builder.path("/loginPage.cmd");

    String lang = Util.getLanguageText(this);
    if (lang.equals("zh-rcn")) {
      lang = "zh";
    } else if (lang.equals("zh-rtw")) {
      lang = "zh_TW";
    } else if (lang.equals("ko") || lang.equals("ja")) {
      ;
    } else {
      lang = "en";
    }

    builder.appendQueryParameter("lang", lang);

    url = builder.build().toString();
    loginView.loadUrl(url);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // requestCode is not checked, so any child result is handled this way. On OK, onResume reloads
    // the page; on any other result the screen closes and the result stays RESULT_CANCELED.
    if (resultCode == Activity.RESULT_OK) {
      urlLoaded = false;
    } else {
      finish();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  private void getUserInfo() {
    GcsServer server = getGcsServer();
    // onResponse does not inspect the status or body, so any HTTP response counts as success. Only
    // a call failure clears the login info and cancels.
    server.getUserInfo(new Callback<UserInfoResponse>() {
      @Override
      public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response) {
        Intent result = new Intent();
        setResult(RESULT_OK, result);
        finish();
      }

      @Override
      public void onFailure(Call<UserInfoResponse> call, Throwable t) {
        QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
        app.clearLoginInfo();
        Intent result = new Intent();
        setResult(RESULT_CANCELED, result);
        finish();
      }
    });
  }

  private GcsServer getGcsServer() {
    final QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
    return app.getGcsServer();
  }

  @Override
  protected void onResume() {
    super.onResume();
    getIntent().getBooleanExtra(EXTRA_FORCE, false);
    // Cookie sync runs only while this screen is in the foreground; onPause saves the cookies and
    // stops it.
    CookieUtil.startSync();
    GcsServer server = getGcsServer();

    // Also covers returning from another screen after a session was set up elsewhere.
    if (server.isLogined()) {
      Intent result = new Intent();
      setResult(RESULT_OK, result);
      finish();
    } else if (!urlLoaded) {
      loadUrl();
      urlLoaded = true;
    }
  }

  @Override
  protected void onPause() {
    CookieUtil.save(true);
    CookieUtil.stopSync();
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    // Leaving before the page reported success clears any partly stored login info.
    if (!loginSuccess) {
      QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) getApplication();
      app.clearLoginInfo();
    }
    super.onBackPressed();
  }

  /**
   * With forceShow, stored login info is cleared before the launch, and the flag tells onCreate to
   * show the page instead of finishing at once.
   */
  public static void startForResult(Activity context, int requestCode, boolean forceShow) {
    if (forceShow) {
      QuatenixOfficeGcsApplication app = (QuatenixOfficeGcsApplication) context.getApplication();
      app.clearLoginInfo();
    }
    Intent intent = new Intent(context, LoginActivity.class);
    intent.putExtra(EXTRA_FORCE, forceShow);
    context.startActivityForResult(intent, requestCode);
  }

  /**
   * Normal launch; onCreate finishes immediately when a session already exists.
   */
  public static void startForResult(Activity context, int requestCode) {
    startForResult(context, requestCode, false);
  }
}
