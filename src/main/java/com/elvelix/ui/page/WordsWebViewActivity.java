package com.elvelix.ui.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.elvelix.R;
import com.elvelix.account.AccountManager;
import com.elvelix.account.UserStateListener;
import com.elvelix.b.UserInfo;
import com.elvelix.base.BaseActivity;
import com.elvelix.social.entities.SocialError;

/**
 * Hosts the earn-centre web page.
 */
public class WordsWebViewActivity extends BaseActivity implements UserStateListener {
    private WebChromeClientFragment fragment;

    private static Intent intent(Context context, String url, String title) {
        return new Intent(context, WordsWebViewActivity.class).putExtra("url", url).putExtra("title", title);
    }

    /** From an Activity the page is started for result 1004; -100 tells it that coins changed. */
    public static void start(Context context, String url, String title) {
        Intent intent = intent(context, url, title);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1004);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void startForResult(Fragment fragment, int requestCode, String url, String title) {
        fragment.startActivityForResult(intent(fragment.getContext(), url, title), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setupTitleBar(findViewById(R.id.title_bar));
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            ((TextView) findViewById(R.id.title_text)).setText(title);
        }
        fragment = WebChromeClientFragment.newInstance(getIntent().getStringExtra("url"));
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        AccountManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    /** A page opened by this one (request 1001) that changed coins changes them for this one's caller too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode & 0xffff) == 1001 && resultCode == -100) {
            setResult(-100);
        }
    }

    public void login() {
        AccountManager.getInstance().addListener(this);
        AccountManager.getInstance().signIn(this, 2);
    }

    /** Reloads the page, which then sees the signed-in user. */
    public void onLoginSuccess() {
        runOnUiThread(fragment::refresh);
    }

    @Override
    public void onSocialSuccess(UserInfo user) {
        AccountManager.getInstance().removeListener(this);
        onLoginSuccess();
    }

    @Override
    public void onSocialError(SocialError error) {
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    public void onUpdateUserInfo(UserInfo user) {
    }

    @Override
    public void onUpdateGaid() {
    }
}
