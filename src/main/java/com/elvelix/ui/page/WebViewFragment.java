package com.elvelix.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvelix.R;
import com.elvelix.base.BaseFragment;

/**
 * A WebView page; its links are offered to shouldOverrideUrlLoading and the fragment is the
 * page's JavaScript interface.
 */
public class WebViewFragment extends BaseFragment {
    protected WebView webView;
    protected ViewGroup bannerContainer;
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            WebViewFragment.this.handleMessage(msg.what, msg.obj);
        }
    };
    private String extra;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        initView(view);
        return view;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    protected void initView(View view) {
        webView = view.findViewById(R.id.web_view);
        bannerContainer = view.findViewById(R.id.banner_container);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return WebViewFragment.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Only the page itself may run script through appexecute://, not an embedded frame.
                if (!request.isForMainFrame() && url.startsWith("appexecute://")) {
                    return true;
                }
                return shouldOverrideUrlLoading(view, url);
            }
        });
        String url = getArguments() == null ? null : getArguments().getString("content_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    void handleMessage(int what, Object obj) {
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void refresh() {
        if (webView != null) {
            webView.reload();
        }
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /** Goes back in the page; false when it can't, so the screen closes. */
    public boolean handleBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
