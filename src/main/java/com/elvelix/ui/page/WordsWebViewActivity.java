package com.elvelix.ui.page;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.elvelix.base.BaseActivity;

/**
 * Hosts the earn-centre web page.
 */
public class WordsWebViewActivity extends BaseActivity {
    public static void start(Context context, String url, String title) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public static void startForResult(Fragment fragment, int requestCode, String url, String title) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public void login() {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public void onLoginSuccess() {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }
}
