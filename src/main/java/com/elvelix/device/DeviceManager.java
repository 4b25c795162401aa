package com.elvelix.device;

import android.content.Context;
import android.text.TextUtils;

import com.elvelix.App;
import com.elvelix.api.ApiClient;
import com.elvelix.device.entity.AppVersionInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import lib.logging.core.AppLog;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The device record on the app server, the advertising id and the app-version record.
 */
public class DeviceManager {
    private static DeviceManager instance;
    private DeviceListener listener;
    private AppVersionInfo appVersionInfo;
    private boolean loggedIn;
    private final Set<String> activeActivities = new LinkedHashSet<>();

    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceManager();
        }
        return instance;
    }

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    /** Obtains the advertising id when there is none, sends the device record, then fetches the app-version record. */
    public void refresh(Context context) {
        send(false);
    }

    public void refreshForMotivatedUser(Context context) {
        send(true);
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setActivityActive(String activity, boolean active) {
        if (active) {
            activeActivities.add(activity);
        } else {
            activeActivities.remove(activity);
        }
    }

    private void send(boolean motivated) {
        Observable.fromCallable(() -> {
            if (TextUtils.isEmpty(App.getInstance().getGaid())) {
                App.getInstance().setGaid(AdvertisingIdClient.getAdvertisingIdInfo(App.getInstance()).getId());
                return true;
            }
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(newGaid -> {
            if (newGaid && listener != null) {
                listener.onUpdateGaid();
            }
            post(motivated);
        }, e -> {
            AppLog.info("refresh, no advertising id: " + e);
            post(motivated);
        });
    }

    private void post(boolean motivated) {
        Map<String, Object> device = new HashMap<>();
        device.put("gaid", App.getInstance().getGaid());
        device.put("packageName", App.getInstance().getPackageName());
        device.put("loggedIn", loggedIn);
        device.put("motivated", motivated);
        device.put("activities", new ArrayList<>(activeActivities));
        ApiClient.requireInstance().refreshDevice(device)
                .flatMap(response -> ApiClient.requireInstance().getAppVersionInfo())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    appVersionInfo = info;
                    if (listener != null) {
                        listener.onAppVersionInfo(info);
                    }
                }, e -> AppLog.info("refresh, onError:" + e));
    }

    public interface DeviceListener {
        void onAppVersionInfo(AppVersionInfo versionInfo);

        void onUpdateGaid();
    }
}
