/*
 * Object exposed to page JavaScript; ShowWebViewActivity registers it under the name
 * "JSInterface".
 */
package com.evdevex.btc.core.WebView.JavaScript;

import android.webkit.JavascriptInterface;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.BApp;

import utils.ui.view.HWebView;

public class JSInterface {
    private BActivity activity;
    private HWebView  mWV;
    private BApp      app;

    public JSInterface(BActivity midouActivity, HWebView webview) {
        this.activity = midouActivity;
        this.mWV = webview;
        app = BApp.getInstance();
    }

    /**
     * 关闭当前窗口方法
     */
    @JavascriptInterface
    public void closeWin() {
        // Only methods annotated with @JavascriptInterface can be called from script, and this one
        // ends the hosting activity.
        activity.finish();
    }
}
