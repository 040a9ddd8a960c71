/*
 * A WebView with JavaScript enabled that keeps pages from the host of Inf.APP_URL_HEAD inside
 * itself and opens links to other hosts through an ACTION_VIEW intent. While a page loads, the
 * view is hidden and the activity's loading dialog is shown, if an activity is set. When a load
 * fails, a bundled error page is loaded and then given a message and the failed URL by script.
 * setActivity attaches the activity and the JSInterface bridge.
 */
package utils.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.WebView.JavaScript.JSInterface;

import utils.Inf;
import utils.LogUtilsCustoms;

@SuppressLint("SetJavaScriptEnabled")
public class HWebView extends WebView{

	private BActivity mActivity;
	public HWebView(Context context) {
		super(context);
		init();
	}
	public HWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		WebSettings wSettings = getSettings();
		wSettings.setJavaScriptEnabled(true); // 设置WebView属性，运行执行js脚本
		wSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		setWebViewClient(new WebViewClient() { //当有新连接时，使用当前的 WebView
			                                   //如果不加这个方法则在系统默认的浏览器中打开

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													String url) {
				// 只有本应用服务器的页面留在带JSInterface的WebView里，其他网站交给系统浏览器
				if (!Uri.parse(Inf.APP_URL_HEAD).getHost().equals(Uri.parse(url).getHost())) {
					// Only the hosts are compared, so another path on the same host stays here. A
					// URL with no host goes outside, because equals on null is false.
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				view.loadUrl(url);
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				setVisibility(View.INVISIBLE);
				if (mActivity!=null) {
					mActivity.showLoadingDialog(true);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				setVisibility(View.VISIBLE);
				if (mActivity!=null) {
					mActivity.dismissLoadingDialog();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, final int errorCode, final String description,
					final String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtilsCustoms.e(getClassTag(), "errorCode::"+errorCode+"--description::"+description+"--failingUrl::"+failingUrl);
				//说明没有取到网页
				loadUrl("file:///android_asset/error.html");
				// The one-second delay lets error.html load before its setcontent and seturl
				// functions are called. The URL is escaped because it goes inside a single-quoted
				// script string.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						loadUrl("javascript:setcontent(\'网络不给力啊\')");
						loadUrl("javascript:seturl(\'"+escapeJsString(failingUrl)+"\')");
					}
				}, 1000);

				if (mActivity!=null) {
					mActivity.dismissLoadingDialog();
				}

			}

		});
		setWebChromeClient(new WebChromeClient());
	}

	/** 转义后放入单引号js字符串，避免注入 */
	private static String escapeJsString(String value) {
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled first so the ones added before quotes are not doubled again; for
		// example, a'b becomes a\'b.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}


	public String getClassTag()
	{
		return this.getClass().getSimpleName();
	}

	public void setActivity(BActivity activity) {
		this.mActivity = activity;
		// Calling init again installs a new WebViewClient. The bridge is added after mActivity is
		// set, so JSInterface receives the activity.
		init();
		addJavascriptInterface(new JSInterface(mActivity, this),"JSInterface");
	}
}
