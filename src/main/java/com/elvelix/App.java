package com.elvelix;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.elvelix.api.ApiClient;
import com.elvelix.data.Repository;
import com.elvelix.download.DownloadManager;
import com.elvelix.firebase.FirebaseEvents;
import com.elvelix.util.PrefHelper;
import com.fineclouds.fineadsdk.FineAdManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.iid.FirebaseInstanceId;

import lib.logging.core.AppLog;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * Holds the app-wide singletons: repository, API client, ad and download managers, the usage
 * tracker, the advertising id and the path of a downloaded update.
 */
public class App extends Application {
    private static App instance;
    private Repository repository;
    private UsageTracker usageTracker;
    private FineAdManager adManager;
    private DownloadManager downloadManager;
    private volatile String gaid;
    private String updateApkPath;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        usageTracker = new UsageTracker(this);
        adManager = new FineAdManager(this);
        Observable.fromCallable(() -> AdvertisingIdClient.getAdvertisingIdInfo(this).getId())
                .subscribeOn(Schedulers.io())
                .subscribe(this::setGaid, e -> AppLog.info("onCreate, no advertising id: " + e));
        String token = FirebaseInstanceId.getInstance().getToken();
        if (token != null) {
            PrefHelper.putString(this, "app_prefs", "push_token", token);
        }
    }

    public synchronized Repository getRepository() {
        if (repository == null) {
            repository = new Repository();
        }
        return repository;
    }

    public ApiClient getApiService() {
        return ApiClient.requireInstance();
    }

    public UsageTracker getUsageTracker() {
        return usageTracker;
    }

    /** The ad manager also serves the quiz screen's ad cards; release() frees what they loaded. */
    public FineAdManager getController() {
        return adManager;
    }

    public FineAdManager getAdManager() {
        return adManager;
    }

    public synchronized DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
        return downloadManager;
    }

    public String getGaid() {
        return gaid;
    }

    public void setGaid(String gaid) {
        this.gaid = gaid;
    }

    public String getUpdateApkPath() {
        return updateApkPath;
    }

    public void setUpdateApkPath(String updateApkPath) {
        this.updateApkPath = updateApkPath;
    }

    /** Reports how long the app was in use each time the user leaves it. */
    public static class UsageTracker {
        private final Context context;
        private long since = System.currentTimeMillis();

        UsageTracker(Context context) {
            this.context = context;
        }

        /** Logs how long the app was in use since the last leave (or the start). */
        public void onAppLeave() {
            long now = System.currentTimeMillis();
            Bundle params = new Bundle();
            params.putLong("use_seconds", (now - since) / 1000);
            FirebaseEvents.logEvent(context, "app_leave", params);
            since = now;
        }
    }
}
