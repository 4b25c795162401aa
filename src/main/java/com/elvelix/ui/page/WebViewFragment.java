package com.elvelix.ui.page;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elvelix.base.BaseFragment;

/**
 * A WebView page; its links are offered to shouldOverrideUrlLoading and the fragment is the
 * page's JavaScript interface.
 */
public class WebViewFragment extends BaseFragment {
    protected WebView webView;
    protected ViewGroup bannerContainer;
    protected Handler handler;
    private String extra;

    protected void initView(View view) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    void handleMessage(int what, Object obj) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void refresh() {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean handleBackPressed() {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }
}
