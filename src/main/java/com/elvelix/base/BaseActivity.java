package com.elvelix.base;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;

import com.elvelix.R;
import com.elvelix.device.DeviceManager;
import com.elvelix.progress.RoundProgressDialog;
import com.elvelix.util.ScreenUtils;

/**
 * Base of the app's screens: system-bar colours, the title bar, and the share progress that
 * AccountManager reports to the screen it shares from.
 */
public class BaseActivity extends FragmentActivity {
    /** Request code of the WhatsApp share AccountManager starts. */
    public static final int REQUEST_WHATSAPP_SHARE = 1007;
    private boolean showProgress = true;
    private boolean whatsAppShareSuccess;

    /** Colours the status and navigation bars with the colour resources of the given names. */
    protected void setSystemBarColors(String statusBarColor, String navigationBarColor) {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.setStatusBarColor(getColor(colorId(statusBarColor)));
            window.setNavigationBarColor(getColor(colorId(navigationBarColor)));
        }
    }

    private int colorId(String name) {
        return getResources().getIdentifier(name, "color", getPackageName());
    }

    /** The title bar's back view closes the screen as the back key does. */
    protected void setupTitleBar(View titleBar) {
        View back = titleBar == null ? null : titleBar.findViewById(R.id.title_back);
        if (back != null) {
            back.setOnClickListener(v -> onBackPressed());
        }
    }

    /** Pads the view by the status bar (top) and the navigation bar (bottom). */
    protected void fitSystemBars(View view, boolean top, boolean bottom) {
        if (view != null) {
            view.setPadding(view.getPaddingLeft(),
                    view.getPaddingTop() + (top ? ScreenUtils.getStatusBarHeight() : 0),
                    view.getPaddingRight(),
                    view.getPaddingBottom() + (bottom ? ScreenUtils.getNavigationBarHeight() : 0));
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public boolean isWhatsAppShareSuccess() {
        return whatsAppShareSuccess;
    }

    public void setWhatsAppShareSuccess(boolean whatsAppShareSuccess) {
        this.whatsAppShareSuccess = whatsAppShareSuccess;
    }

    /** Shows the share's progress ring; back on it runs the callback. */
    public RoundProgressDialog showShareProgress(RoundProgressDialog.CancelCallback onCancel) {
        RoundProgressDialog dialog = new RoundProgressDialog(this);
        dialog.setCancelCallback(onCancel);
        dialog.show();
        return dialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WHATSAPP_SHARE) {
            setWhatsAppShareSuccess(resultCode == RESULT_OK);
        }
    }

    /** Records on the device record whether the user is signed in. */
    public void refreshAccountState(boolean signedIn) {
        DeviceManager.getInstance(this).setLoggedIn(signedIn);
    }
}
