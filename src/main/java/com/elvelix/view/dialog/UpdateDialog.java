/*
 * Builds an update prompt on the simple-message layout. The title and button text are fixed and
 * the message comes from the caller. One tap either hands the given APK path to DeviceInfoUtils
 * for installing, or, when the path is null, opens this app's store page through a market: URI,
 * and then closes the dialog.
 */
package com.elvelix.view.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.elvelix.R;
import com.elvelix.util.DeviceInfoUtils;

import java.io.File;

import lib.logging.core.AppLog;

/**
 * Offers an update: installs the downloaded APK, or opens the store page when there is none.
 */
public class UpdateDialog extends Dialog {
    public UpdateDialog(Context context, String message, String apkPath) {
        super(context, R.style.customChoiceDialog);
        setContentView(R.layout.dialog_simple_msg);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_update);
        TextView messageView = findViewById(R.id.message);
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        TextView button = findViewById(R.id.btn_ok);
        button.setText(R.string.act_update);
        button.setOnClickListener(v -> {
            if (apkPath != null) {
                DeviceInfoUtils.installApk(context, new File(apkPath));
            } else {
                Intent store = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + context.getPackageName()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(store);
                } catch (ActivityNotFoundException e) {
                    AppLog.warn("UpdateDialog, no store: " + e);
                }
            }
            // Runs on both paths, including after a logged store failure, so the dialog does not
            // stay open after the tap.
            dismiss();
        });
    }
}
