package com.elvelix.download;

import android.content.Context;

import java.io.File;

/**
 * Downloads offer files into the app's files with OkHttp, off the main thread.
 */
public class DownloadManager {
    private final Context context;

    public DownloadManager(Context context) {
        this.context = context;
    }

    public boolean isDownloaded(String url, String saveName) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public File getSaveFile(String saveName) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public void startDownload(String url, String saveName, boolean wifiRequired) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public void preDownload(String url, String saveName, boolean wifiRequired) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }

    public void removeDownload(String url) {
        throw new UnsupportedOperationException("Earn-centre web page: links, JavaScript bridge, offers, ads, lucky tasks, rewards");
    }
}
