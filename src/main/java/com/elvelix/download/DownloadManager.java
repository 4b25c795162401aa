package com.elvelix.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.elvelix.util.DeviceInfoUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.logging.core.AppLog;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads offer files into the app's files with OkHttp, off the main thread. A download that
 * needs Wi-Fi waits until the device is on Wi-Fi; a started (not pre-) download installs when done.
 */
public class DownloadManager {
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Map<String, String> names = new ConcurrentHashMap<>();
    private final Map<String, Call> running = new ConcurrentHashMap<>();
    /** Downloads waiting for Wi-Fi, by URL: whether to install when done. */
    private final Map<String, Boolean> waiting = new ConcurrentHashMap<>();
    private BroadcastReceiver networkReceiver;

    public DownloadManager(Context context) {
        this.context = context;
    }

    /** The file is complete: downloads write to a part file first. */
    public boolean isDownloaded(String url, String saveName) {
        return getSaveFile(saveName).isFile();
    }

    public File getSaveFile(String saveName) {
        return new File(context.getFilesDir(), saveName);
    }

    public void startDownload(String url, String saveName, boolean wifiRequired) {
        download(url, saveName, wifiRequired, true);
    }

    public void preDownload(String url, String saveName, boolean wifiRequired) {
        download(url, saveName, wifiRequired, false);
    }

    /** Cancels the URL's download, running or waiting, and deletes its file. */
    public void removeDownload(String url) {
        waiting.remove(url);
        Call call = running.remove(url);
        if (call != null) {
            call.cancel();
        }
        String name = names.remove(url);
        if (name != null) {
            getSaveFile(name).delete();
        }
    }

    private synchronized void download(String url, String saveName, boolean wifiRequired, boolean install) {
        names.put(url, saveName);
        if (running.containsKey(url)) {
            return;
        }
        if (wifiRequired && !onWifi()) {
            waiting.put(url, install);
            if (networkReceiver == null) {
                networkReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        if (onWifi()) {
                            for (Map.Entry<String, Boolean> e : waiting.entrySet()) {
                                download(e.getKey(), names.get(e.getKey()), true, e.getValue());
                            }
                        }
                    }
                };
                context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            return;
        }
        waiting.remove(url);
        Call call = client.newCall(new Request.Builder().url(url).build());
        running.put(url, call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                running.remove(url, call);
                AppLog.info("download failed: " + url + ", " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = getSaveFile(saveName);
                File part = new File(file.getPath() + ".part");
                try (Response r = response; BufferedSink sink = Okio.buffer(Okio.sink(part))) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    sink.writeAll(r.body().source());
                } catch (IOException e) {
                    onFailure(call, e);
                    part.delete();
                    return;
                }
                if (running.remove(url, call) && part.renameTo(file) && install) {
                    new Handler(Looper.getMainLooper()).post(() -> DeviceInfoUtils.installApk(context, file));
                }
                part.delete();
            }
        });
    }

    private boolean onWifi() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
