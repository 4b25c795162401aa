package com.elvelix.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.api.ApiClient;
import com.elvelix.b.UserInfo;
import com.elvelix.data.network.entity.UserAccount;
import com.elvelix.social.entities.SocialAccount;
import com.elvelix.util.PrefHelper;
import com.google.gson.Gson;
import com.elvelix.social.entities.SocialError;

import rx.android.schedulers.AndroidSchedulers;
import signin.SignInService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user: sign-in through a platform and the app server, the stored user, sharing.
 */
public class AccountManager {
    private static AccountManager instance;
    private final List<UserStateListener> listeners = new CopyOnWriteArrayList<>();
    private UserInfo user;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void addListener(UserStateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UserStateListener listener) {
        listeners.remove(listener);
    }

    /** Loads the stored user; makes no callback. */
    public void init(Context context) {
        String json = PrefHelper.getString(context, "account", "user", "");
        user = json.isEmpty() ? null : new Gson().fromJson(json, UserInfo.class);
    }

    public UserInfo getUser() {
        return user;
    }

    public boolean isLoggedIn() {
        return user != null;
    }

    public String getAccountId() {
        return user == null ? null : user.getAccountId();
    }

    public boolean isPrimaryMode() {
        return App.getInstance().getResources().getBoolean(R.bool.primary_mode);
    }

    /** Signs in through the platform, then with the app server; tells every listener. */
    public void signIn(Activity activity, int platform) {
        SignInService.signIn(activity, platform, new SignInService.Callback() {
            @Override
            public void onSuccess(SocialAccount account) {
                ApiClient.requireInstance().signIn(account)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(userAccount -> {
                            user = new UserInfo();
                            user.setAccountId(userAccount.getId());
                            user.setName(userAccount.getUsername());
                            copy(userAccount);
                            save(activity);
                            for (UserStateListener listener : listeners) {
                                listener.onSocialSuccess(user);
                            }
                        }, e -> onError(socialError(e.toString())));
            }

            @Override
            public void onError(SocialError error) {
                for (UserStateListener listener : listeners) {
                    listener.onSocialError(error);
                }
            }
        });
    }

    private static SocialError socialError(String message) {
        SocialError error = new SocialError();
        error.setErrorCode(2);
        error.setErrorMsg(message);
        return error;
    }

    private void copy(UserAccount account) {
        user.setAvatarUrl(account.getAvatar());
        user.setLevel(account.getQuizLevel());
        user.setLevelDesc(account.getQuizLevelDesc());
        user.setCoins(account.getCoins());
        user.setPoints(account.getQuizExp());
        user.setTaskProgress(account.getTodayCoins());
        user.setMotivateUser(account.getMotivateType() != 0);
        user.setNewUserGiftAvailable(account.isNewUserGiftAvailable());
    }

    private void save(Context context) {
        PrefHelper.putString(context, "account", "user", user == null ? "" : new Gson().toJson(user));
    }

    /** Forgets the signed-in user; listeners get the former user and read the state from isLoggedIn. */
    public void logout(Context context, int platform) {
        UserInfo former = user;
        user = null;
        save(context);
        if (former != null) {
            for (UserStateListener listener : listeners) {
                listener.onUpdateUserInfo(former);
            }
        }
    }

    /** Takes the server's account into the signed-in user and tells every listener. */
    public void updateAccount(Context context, UserAccount account) {
        if (user == null || account == null) {
            return;
        }
        copy(account);
        save(context);
        for (UserStateListener listener : listeners) {
            listener.onUpdateUserInfo(user);
        }
    }

    /** Hands the result on to the sign-in service, as a platform's sign-in expects. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SignInService.onActivityResult(requestCode, resultCode, data);
    }

    public void share(Activity activity, int platform, SocialAccount account) {
        throw new UnsupportedOperationException("Sharing with progress: invite friends and share://");
    }
}
