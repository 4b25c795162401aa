/*
 * Decides whether to offer an app update and, when needed, fetches the update package before
 * offering it. checkAppUpdate reads AppVersionInfo from DeviceManager; when isGpUpgrade is true it
 * goes straight to showUpdateDialog, otherwise it starts a DownloadTask for the download URL. The
 * task reuses or downloads the file in the background, records its path through
 * App.setUpdateApkPath, and on a non-empty result calls showUpdateDialog on the main thread.
 * showUpdateDialog reads that stored path back and checks the file's size before showing
 * UpdateDialog. The downloadStarted and updateDialogShown flags hold the per-instance state, and
 * releaseContext turns later dialog attempts into no-ops.
 */
package com.elvelix.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import lib.logging.core.AppLog;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.elvelix.App;
import com.elvelix.device.DeviceManager;
import com.elvelix.device.entity.AppVersionInfo;
import com.elvelix.view.dialog.UpdateDialog;
import com.elvelix.util.DeviceInfoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppUpdater {
    /**
     * Used both to build the dialog and to reach DeviceManager; releaseContext sets it to null,
     * after which showUpdateDialog only logs a warning.
     */
    private Context context;
    /**
     * Set just before the dialog is built and never reset in this class, so each AppUpdater shows
     * at most one dialog.
     */
    boolean updateDialogShown = false;


    public AppUpdater(Context context) {
        this.context = context;
    }

    /**
     * Each guard that fails only logs and returns: null context, a dialog already shown, missing
     * info, or isShowUpdateWindow false.
     */
    private void showUpdateDialog() {
        if (context == null) {
            AppLog.warn("updateApp context null");
            return;
        }
        AppVersionInfo info = DeviceManager.getInstance(context).getAppVersionInfo();
        if (!updateDialogShown && info != null && info.isShowUpdateWindow()) {
            AppLog.debug("updateApp, version:108");
            boolean isGpUpdate = info.isGpUpgrade();
            // Compares against the fixed value 108: a latest code of 109 continues, while 108 or
            // lower logs "not need update!".
            if (info.getLatestVersionCode() > 108) {
                String localFilePath = null;
                if (!isGpUpdate) {
                    localFilePath = App.getInstance().getUpdateApkPath();
                    File f = new File(localFilePath);
                    // The local file must be at least info.getSize() bytes; for example, with a
                    // size of 5000 a 4999-byte file is rejected.
                    if (f.exists() && f.length() >= info.getSize()) {
                        AppLog.info("update, by local file");
                    } else {
                        AppLog.info("update, local file not exits!");
                        // Returns before updateDialogShown is set, so a later call can still show
                        // the dialog once the file is complete.
                        return;
                    }
                }
                updateDialogShown = true;
                // localFilePath is still null here when isGpUpgrade is true, because the file
                // check is skipped on that path.
                Dialog dialog = new UpdateDialog(context, info.getVersionDescription(), localFilePath);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        info.getMinAvailableVersion().intValue();
                    }
                });
                dialog.show();
            } else {
                AppLog.info("not need update!");
            }
        } else {
            AppLog.info("not need update2!");
        }
    }

    /**
     * Any download still running will later reach showUpdateDialog, which then finds the null
     * context and stops.
     */
    public void releaseContext() {
        context = null;
    }

    /**
     * Set only after a task has been queued and never cleared, so checkAppUpdate starts at most
     * one download per instance.
     */
    boolean downloadStarted = false;
    /**
     * Entry point: on the isGpUpgrade path downloadStarted is left unset, so repeated calls depend
     * on updateDialogShown to avoid a second dialog.
     */
    public void checkAppUpdate() {
        AppVersionInfo info = DeviceManager.getInstance(context).getAppVersionInfo();
        if (!downloadStarted && info != null) {
            if (info.isGpUpgrade()) {
                AppLog.debug("checkAppUpdate, from gp");
                showUpdateDialog();
            } else {
                // An empty or null URL means nothing is started and downloadStarted stays false.
                if (!TextUtils.isEmpty(info.getDownloadUrl())) {
                    AppLog.debug("checkAppUpdate, downloadUrl:" + info.getDownloadUrl());
                    new DownloadTask(context, info.getSize()).execute(info.getDownloadUrl());
                    downloadStarted = true;
                }
            }
        }
    }

    /**
     * Returns the saved path on success, an empty string on early exit or error, and null when
     * cancelled or when no file exists at the end.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private String savedPath;
        private int expectedSize;

        public DownloadTask(Context context, int expectedSize) {
            // The directory is resolved once, on the thread that builds the task, before
            // doInBackground runs.
            this.savedPath = DeviceInfoUtils.getDownloadDir(context);
            this.expectedSize = expectedSize;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            if (savedPath == null) {
                return "";
            }
            String savedFileName = DeviceInfoUtils.getDownloadFilePath(savedPath, sUrl[0]);
            File toDownloadFile = new File(savedFileName);
            AppLog.debug("download, " + sUrl[0] + ", to:" + savedFileName);
            // A file already present and at least expectedSize bytes long is reused without any
            // network access.
            if (toDownloadFile.exists() && toDownloadFile.length() >= expectedSize) {
                AppLog.info("file already download! " + toDownloadFile.length());
                App.getInstance().setUpdateApkPath(savedFileName);
                return savedFileName;
            } else {
                // Deletes the whole download directory, not just this file, which is why the
                // parent is recreated below.
                DeviceInfoUtils.deleteDir(new File(savedPath));
            }
            File toSaveFileParent = toDownloadFile.getParentFile();
            AppLog.debug("download, " + toSaveFileParent.getAbsolutePath());
            if (!toSaveFileParent.exists()) {
                toSaveFileParent.mkdirs();
            }

            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                // Wrapping the connection lets Firebase Performance Monitoring record the request;
                // the connection itself behaves as before.
                connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    AppLog.info("Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage());

                    return "";
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(savedFileName);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow int even for large files;
                    // for example, 2048 of 8192 bytes gives 25. This class does not override
                    // onProgressUpdate.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                AppLog.info("download error! " + e.getLocalizedMessage());
                e.printStackTrace();
                // Any failure wipes the download directory and returns an empty string, so no
                // dialog follows.
                DeviceInfoUtils.deleteDir(new File(savedPath));
                return "";
            } finally {
                // This cleanup also runs on the early returns for a non-200 status and for
                // cancellation.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // Success is judged only by the file existing; the size check against info happens
            // later, in showUpdateDialog.
            File file = new File(savedFileName);
            if (file.exists()) {
                AppLog.info("finish download! " + file.length());
                App.getInstance().setUpdateApkPath(savedFileName);
                return savedFileName;
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            AppLog.info("onPostExecute: " + result);
            if (!TextUtils.isEmpty(result)) {
                showUpdateDialog();
            }
        }
    }
}
