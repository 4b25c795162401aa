/*
 * Base home screen that routes account, device and update-check events to two abstract views,
 * showUserLogin and showUserLogout. onCreate registers with AccountManager, starts it and hooks
 * the home key. It then schedules runStartupWork two seconds later on the main thread, and that
 * work registers the activity as device listener. Sign-in success, initUserView and certain
 * activity results call fetchUserAccount, which hands the fetched account to
 * AccountManager.updateAccount. onDestroy removes the listeners, cancels start-up work that has
 * not yet run and drops the update checker.
 */
package com.elvelix.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.b.UserInfo;
import com.elvelix.base.BaseActivity;
import com.elvelix.data.network.entity.ServerResponse;
import com.elvelix.data.network.entity.UserAccount;
import com.elvelix.device.DeviceManager;
import com.elvelix.device.entity.AppVersionInfo;
import com.elvelix.account.AccountManager;
import com.elvelix.account.UserStateListener;
import com.elvelix.firebase.FirebaseHelper;
import com.elvelix.util.PrefHelper;
import com.elvelix.social.entities.SocialError;

import lib.logging.core.AppLog;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public abstract class BaseMainActivity extends BaseActivity
        implements UserStateListener, DeviceManager.DeviceListener {

    /**
     * Created in onCreate and set to null in onDestroy, so every use null-checks it.
     */
    private AppUpdater updateChecker;
    /**
     * Handle to the delayed start-up job, kept so that onDestroy can cancel it.
     */
    private Subscription startupWork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateChecker = new AppUpdater(this);
        // Adding the listener before init means any callback that init makes already reaches this
        // activity.
        AccountManager.getInstance().addListener(this);
        AccountManager.getInstance().init(this);
        App.getInstance().getRepository().setCacheEnabled(false);

        // The same onAppLeave call is made again in onDestroy.
        HomeKeyMonitor.registerHomeKeyReceiver(this, new HomeKeyMonitor.HomeKeyListener() {
            @Override
            public void onHomeKeyPressed() {
                AppLog.info("homeKey");
                App.getInstance().getUsageTracker().onAppLeave();
            }
        });

        // run the deferred start-up work two seconds after creation
        startupWork = Observable.just("")
                .delay(2L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    // The work runs in onCompleted after the single delayed item. An error would
                    // go to the empty onError and skip the work.
                    @Override
                    public void onCompleted() {
                        runStartupWork();
                    }

                    @Override
                    public void onNext(String aVoid) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        App.getInstance().getUsageTracker().onAppLeave();

        HomeKeyMonitor.unregisterHomeKeyReceiver(this);
        AccountManager.getInstance().removeListener(this);
        // Clears the device listener that runStartupWork set.
        DeviceManager.getInstance(this).setListener(null);
        // A screen gone within two seconds never runs the deferred start-up work.
        startupWork.unsubscribe();
        // The context is released before the field is cleared, while the reference still exists.
        updateChecker.releaseContext();
        // Cleared so that the update check is skipped after destruction.
        updateChecker = null;
    }

    /**
     * Picks the view from AccountManager's login state. Only a signed-in user also triggers a
     * server fetch of the account. Subclasses must bind their views before calling this, because
     * both show methods use them.
     */
    public void initUserView() {
        UserInfo baseUser = AccountManager.getInstance().getUser();
        AppLog.debug("initView, baseUser:" + baseUser);
        if (AccountManager.getInstance().isLoggedIn()) {
            showUserLogin(baseUser);
            fetchUserAccount();
        } else {
            showUserLogout(baseUser);
        }
    }

    public abstract void showUserLogin(UserInfo baseUser);

    public abstract void showUserLogout(UserInfo baseUser);

    @Override
    public void onSocialError(SocialError error) {
        AppLog.info("onSocialError, error: " + error);
        // Falls back to the signed-out view with whatever user AccountManager still holds, which
        // may be null.
        showUserLogout(AccountManager.getInstance().getUser());
    }

    @Override
    public void onSocialSuccess(UserInfo account) {
        AppLog.info("onSocialSuccess, user: " + account);
        showUserLogin(account);

        // Motivated users get a different device refresh, and the device is then marked as signed
        // in with this activity recorded as active.
        if (account.isMotivateUser()) {
            DeviceManager.getInstance(this).refreshForMotivatedUser(this);
        } else {
            DeviceManager.getInstance(this).refresh(this);

        }
        DeviceManager.getInstance(this).setLoggedIn(true);
        DeviceManager.getInstance(this).setActivityActive(getClass().getCanonicalName(), true);

        // Binds the push token on sign-in; the start-up work passes false for the same token.
        updatePushToken(true);
        fetchUserAccount();
        refreshAccountState(true);

    }

    /**
     * The deferred start-up work: it unbinds the push token, re-registers as device listener,
     * refreshes the device, checks for updates and refreshes account state with false.
     */
    public void runStartupWork() {
        updatePushToken(false);
        SafetyNetHelper.checkSafetyNet(this);
        DeviceManager.getInstance(this).setListener(this);
        DeviceManager.getInstance(this).refresh(this);
        if (updateChecker != null) {
            updateChecker.checkAppUpdate();
        }

        refreshAccountState(false);

    }

    /**
     * Reads the stored token from the app_prefs store, defaulting to an empty string. A missing or
     * empty token skips registration entirely. The bind flag is passed through unchanged: true on
     * sign-in and false in start-up work.
     */
    private void updatePushToken(final boolean bind) {
        String pushToken = PrefHelper.getString(BaseMainActivity.this, "app_prefs",
                "push_token", "");
        if (!TextUtils.isEmpty(pushToken)) {
            FirebaseHelper.registerToken(BaseMainActivity.this, pushToken, bind);
        }
    }

    /**
     * Posts the new-user gift request. On success it refetches the account so the coins and gift
     * flag shown on screen update, and it shows a toast. Errors are only logged.
     */
    protected void claimNewUserGift() {
        App.getInstance().getRepository().postNewUserGift()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ServerResponse>() {
                    @Override
                    public void onNext(ServerResponse response) {
                        AppLog.trace("postNewUserGift onNext:" + response);
                        fetchUserAccount();
                        Toast.makeText(BaseMainActivity.this, getString(R.string.msg_new_user_gift_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info("postNewUserGift onError:" + e);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        AppLog.debug("onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode);
        // Request 1004 with result -100 only refetches the account and is not passed to super or
        // AccountManager. Every other result goes to both.
        if (requestCode == 1004 && resultCode == -100) {
            fetchUserAccount();
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
            AccountManager.getInstance().onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Dialog urging sign-in before earning. Its OK button dismisses the dialog first and then
     * starts sign-in with type 2, the same call the home screen's buttons use.
     */
    protected void showLoginDialog() {
        final Dialog dialog = new Dialog(this, R.style.customChoiceDialog);
        dialog.setContentView(R.layout.dialog_simple_msg);

        ImageView image = (ImageView) dialog.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_earn_l);

        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(R.string.title_earn_coins);

        TextView tv = (TextView) dialog.findViewById(R.id.message);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.msg_login_fb_first);
        TextView confirm = (TextView) dialog.findViewById(R.id.btn_ok);
        confirm.setText(R.string.act_sign_in);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(v -> {
            dialog.dismiss();
            AccountManager.getInstance().signIn(BaseMainActivity.this, 2);
        });

        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    /**
     * Used after sign-in, gift claims and screen results to pull the latest account. The result is
     * passed to AccountManager.updateAccount with the application context. A failure is only
     * logged and leaves the shown view as it was.
     */
    void fetchUserAccount() {
        App.getInstance().getRepository().getUserAccount().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<UserAccount>() {
                    @Override
                    public void onNext(UserAccount account) {
                        AppLog.trace("getUserAccount onNext:" + account);
                        AccountManager.getInstance().updateAccount(App.getInstance().getApplicationContext(), account);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.info("getUserAccount onError:" + e);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });
    }

    @Override
    public void onUpdateUserInfo(UserInfo user) {
        AppLog.info("onUpdateUserInfo, user:" + user);
        // The login state, not the user argument, decides which view is shown.
        if (AccountManager.getInstance().isLoggedIn()) {
            showUserLogin(user);
        } else {
            showUserLogout(user);
        }
    }

    @Override
    public void onAppVersionInfo(AppVersionInfo versionInfo) {
        // The version info argument is unused; it only re-triggers the update check, which is
        // skipped once onDestroy has cleared updateChecker.
        if (updateChecker != null) {
            updateChecker.checkAppUpdate();
        }
    }

    /**
     * Takes the same account-state refresh as the start-up work.
     */
    @Override
    public void onUpdateGaid() {
        AppLog.info("onUpdateGaid");

        refreshAccountState(false);

    }
}
