/*
 * Shows a web page whose title and address come from the launching intent's "title" and "url"
 * extras. Pull-to-refresh reloads the page and clears the spinner after one second.
 */
package com.evdevex.btc.core.WebView.View;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdevex.btc.R;
import com.evdevex.btc.core.BActivity;
import com.evdevex.btc.core.WebView.Presenter.ShowWebViewPresenter;
import com.evdevex.btc.core.WebView.JavaScript.JSInterface;

import utils.LogUtilsCustoms;
import utils.ui.view.HWebView;

public class ShowWebViewActivity extends BActivity implements SwipeRefreshLayout.OnRefreshListener {
    @ViewInject(R.id.wv_show)             private HWebView           wv_show;
    @ViewInject(R.id.sr_show_webview)     private SwipeRefreshLayout swipeLayout;
    private String url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置视图
        setContentView(R.layout.activity_show_webview);
        ViewUtils.inject(this);
        //初始控件
        init();
    }

    private void init() {
        // The presenter is created but never kept in a field.
        new ShowWebViewPresenter(this);
        //设置返回上页面关闭本页面
        setBackFinish();
        //设置刷新
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.themeBlue));
        //获取activity的数据
        Bundle bdBundle = getIntent().getExtras();
        // Without extras nothing is loaded and the page stays blank. With extras that lack a key,
        // getString returns null.
        if (bdBundle != null) {
            //title
            String tt = bdBundle.getString("title");
            setActivityTitle(tt);
            //url
            url = bdBundle.getString("url");
            wv_show.setActivity(this);
            // Registered before loadUrl so script on the first loaded page can already call
            // closeWin.
            wv_show.addJavascriptInterface(new JSInterface(this, wv_show), "JSInterface");
            wv_show.loadUrl(url);
            LogUtilsCustoms.i(getClassTag(), "url::" + url);
        } else {
            LogUtilsCustoms.i(getClassTag(), "bdBundle==null");
        }
    }

    @Override
    public void onRefresh() {
        wv_show.reload();
        //一秒钟之后取消刷新状态
        wv_show.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        }, 1000);
    }
}
