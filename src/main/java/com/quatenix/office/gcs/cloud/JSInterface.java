/*
 * Callbacks a web page calls through JavaScript to report login success or failure.
 */
package com.quatenix.office.gcs.cloud;

import android.webkit.JavascriptInterface;

public interface JSInterface {

    @JavascriptInterface
    void loginSuccess(String data);

    @JavascriptInterface
    void loginFail();
}
