package com.quatenix.office.gcs.cloud;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatenix.office.Logger;
import com.quatenix.office.utils.CookieUtil;

/**
 * WebView client of the web login page. Links open inside the same WebView, the optional loading
 * view (null for none) shows while a page loads, and cookies are saved after each page so the
 * login session survives.
 */
public class CustomWebViewClient extends WebViewClient {
  private final View loadingView;

  public CustomWebViewClient(View loadingView) {
    this.loadingView = loadingView;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Returning false keeps the navigation in this WebView instead of an outside browser.
    return false;
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);
    Logger.d("page started : %s", url);
    if (loadingView != null) {
      loadingView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    Logger.d("page finished : %s", url);
    if (loadingView != null) {
      loadingView.setVisibility(View.GONE);
    }
    CookieUtil.save(false);
  }
}
