package com.quatenix.office.gcs.cloud;

import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quatenix.office.Logger;

/**
 * Chrome client of the web login page. It writes the page's console output and alerts to the
 * log; the alert itself is still shown by the WebView's own dialog.
 */
public class CustomWebChromeClient extends WebChromeClient {

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    Logger.d("console [%s:%d] %s", consoleMessage.sourceId(), consoleMessage.lineNumber(),
        consoleMessage.message());
    return true;
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    Logger.d("alert [%s] %s", url, message);
    return super.onJsAlert(view, url, message, result);
  }
}
