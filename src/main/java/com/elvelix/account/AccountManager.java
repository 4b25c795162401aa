/*
 * Keeps one process-wide signed-in user, stored as Gson JSON under the "user" key of the "account"
 * prefs, and notifies registered listeners of changes. init must run before getUser or isLoggedIn
 * reflect the stored user. signIn runs the platform sign-in, then ApiClient.signIn observed on the
 * main thread, then copies and saves the account before calling onSocialSuccess; a failure at
 * either step reaches onSocialError. logout and updateAccount also save and call onUpdateUserInfo.
 * share either shares a local file at once or downloads the image through Glide, with progress on
 * the activity's ring, then opens the ACTION_SEND chooser.
 */
package com.elvelix.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvelix.App;
import com.elvelix.R;
import com.elvelix.api.ApiClient;
import com.elvelix.b.UserInfo;
import com.elvelix.base.BaseActivity;
import com.elvelix.data.network.entity.UserAccount;
import com.elvelix.progress.ProgressGlideLoader;
import com.elvelix.progress.RoundProgressDialog;
import com.elvelix.social.entities.SocialAccount;
import com.elvelix.social.entities.SocialError;
import com.elvelix.util.PrefHelper;
import com.google.gson.Gson;

import lib.logging.core.AppLog;
import rx.android.schedulers.AndroidSchedulers;
import signin.SignInService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in user: sign-in through a platform and the app server, the stored user, sharing.
 */
public class AccountManager {
    private static AccountManager instance;
    /**
     * Copy-on-write, so a listener can add or remove itself during a notification loop without a
     * ConcurrentModificationException.
     */
    private final List<UserStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * null means signed out; ApiClient's interceptor reads its account id for the X-Account-Id
     * header.
     */
    private UserInfo user;

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public void addListener(UserStateListener listener) {
        // The contains check keeps a listener from being notified twice.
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
        // An empty string, the default and what save writes for no user, reads back as signed out.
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
                // ApiClient subscribes on io; the result is observed on the main thread, where the
                // user is replaced and the listeners are called.
                ApiClient.requireInstance().signIn(account)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(userAccount -> {
                            // A fresh object, so fields that copy does not set go back to their
                            // defaults, e.g. questionLimit to -1.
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

    /**
     * Server failures become a SocialError with code 2 and go through the same onError, so
     * listeners handle platform and server failures alike.
     */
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
        // Any nonzero motivate type counts as a motivated user.
        user.setMotivateUser(account.getMotivateType() != 0);
        user.setNewUserGiftAvailable(account.isNewUserGiftAvailable());
    }

    private void save(Context context) {
        PrefHelper.putString(context, "account", "user", user == null ? "" : new Gson().toJson(user));
    }

    /** Forgets the signed-in user; listeners get the former user and read the state from isLoggedIn. */
    public void logout(Context context, int platform) {
        // The former user is kept for the listeners; nothing is sent when no one was signed in.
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
        // Never creates a user while signed out; only signIn does that.
        if (user == null || account == null) {
            return;
        }
        // Leaves accountId and name as sign-in set them.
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

    /**
     * Shares the message (email) and link (avatarUrl) with the image (nickname: a URL, or
     * android.resource://id for a raw resource) saved as accessToken, or the app's APK when
     * verified. A URL image is downloaded first behind the activity's progress ring, when shown;
     * back on the ring cancels. WhatsApp (4) shares start for BaseActivity's result.
     */
    public void share(Activity activity, int platform, SocialAccount account) {
        String image = account.getNickname();
        // The APK, raw-resource and no-image cases need no download and share at once; with no
        // image localShareFile returns null and a text-only share follows.
        if (account.isVerified() || image == null || image.isEmpty()
                || image.startsWith("android.resource://")) {
            startShare(activity, platform, account, localShareFile(activity, account));
            return;
        }
        Context app = activity.getApplicationContext();
        // A one-element array, so the anonymous target and the lambdas can see a dialog assigned
        // after they are created.
        RoundProgressDialog[] dialog = new RoundProgressDialog[1];
        CustomTarget<File> target =
                new CustomTarget<File>() {
            @Override
            public void onResourceReady(File file,
                    Transition<? super File> transition) {
                // The downloaded file is copied into the cache dir under the last part of
                // accessToken, e.g. "pics/quiz.png" becomes quiz.png; a failed copy gives null and
                // a text-only share.
                done(shareFile(activity, file, account.getAccessToken()));
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // A failed download still shares, with text only.
                done(null);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            private void done(File file) {
                if (dialog[0] != null) {
                    dialog[0].dismiss();
                }
                startShare(activity, platform, account, file);
            }
        };
        if (activity instanceof BaseActivity
                && ((BaseActivity) activity).isShowProgress()) {
            // Back on the ring clears the target, which cancels the Glide download.
            dialog[0] = ((BaseActivity) activity)
                    .showShareProgress(() -> Glide.with(app).clear(target));
        }
        ProgressGlideLoader.getInstance(app).registerProgressHandler(
                new Handler(Looper.getMainLooper(), msg -> {
                    if (msg.what == 1 && msg.arg2 > 0 && dialog[0] != null) {
                        // Only what == 1 with a known total updates the ring; the long product
                        // avoids int overflow, e.g. arg1 = 30,000,000 of arg2 = 60,000,000 gives
                        // 3,000,000,000 / 60,000,000 = 50.
                        dialog[0].setProgress((int) (msg.arg1 * 100L / msg.arg2));
                    }
                    return true;
                }));
        // Loads through the application context, so the request is not bound to the activity's
        // lifecycle.
        Glide.with(app).downloadOnly().load(image).into(target);
    }

    /** The app's APK, or the raw resource an android.resource://id image names; null for none. */
    private static File localShareFile(Activity activity, SocialAccount account) {
        String image = account.getNickname();
        try {
            // verified wins over any image: the installed APK at getPackageCodePath is copied as
            // "<app_name>.apk".
            if (account.isVerified()) {
                return shareFile(activity, new File(activity.getPackageCodePath()),
                        activity.getString(R.string.app_name) + ".apk");
            }
            if (image != null && image.startsWith("android.resource://")) {
                // The text after the prefix must be a decimal resource id; a non-number throws
                // NumberFormatException, which this catch does not handle.
                int id = Integer.parseInt(image.substring("android.resource://".length()));
                return writeShareFile(activity, activity.getResources().openRawResource(id),
                        account.getAccessToken());
            }
        } catch (IOException e) {
            // An I/O failure is logged and leads to a share without a file.
            AppLog.warn("share file: " + e);
        }
        return null;
    }

    private static File shareFile(Context context, File source, String name) {
        try {
            return writeShareFile(context, new FileInputStream(source), name);
        } catch (IOException e) {
            AppLog.warn("share file: " + e);
            return null;
        }
    }

    /** Copies the stream into the cache dir under the last part of the name (a URL's file name). */
    private static File writeShareFile(Context context, InputStream in, String name)
            throws IOException {
        // Only the last path segment is kept, e.g. "a/b/c.png" gives c.png; an earlier file with
        // that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        // try-with-resources also closes the stream passed in.
        try (InputStream input = in;
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** Starts the ACTION_SEND chooser with the message, link and file. */
    private static void startShare(Activity activity, int platform, SocialAccount account, File file) {
        Intent send = new Intent(Intent.ACTION_SEND);
        // trim drops the newline when either part is empty; a null email or link shows as "null".
        send.putExtra(Intent.EXTRA_TEXT, (account.getEmail() + "\n" + account.getAvatarUrl()).trim());
        send.setType("text/plain");
        if (file != null) {
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    activity, "com.elvelix.fileprovider", file));
            // The file type replaces the plain-text type: an APK type when verified, otherwise
            // images.
            send.setType(account.isVerified() ? "application/vnd.android.package-archive" : "image/*");
            // Lets the receiving app read the FileProvider URI.
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // A null package leaves the chooser open to any app; WhatsApp shares target its package
        // only.
        send.setPackage(platform == 4 ? "com.whatsapp" : null);
        Intent chooser = Intent.createChooser(send, null);
        if (platform == 4) {
            // Only WhatsApp shares start for a result, which BaseActivity's onActivityResult
            // records as whatsAppShareSuccess.
            activity.startActivityForResult(chooser, BaseActivity.REQUEST_WHATSAPP_SHARE);
        } else {
            activity.startActivity(chooser);
        }
    }
}
