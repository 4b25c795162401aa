package com.elvelix.progress;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.elvelix.R;
import com.elvelix.widget.RoundProgressBar;

/**
 * 圆环进度条样式
 */
public class RoundProgressDialog extends AlertDialog {

    public interface CancelCallback {
        public void onCancel();
    }

    private RoundProgressBar progressBar;
    private boolean started;
    private CancelCallback callback;

    public RoundProgressDialog(Context context) {
        super(context, R.style.CustomDialogStyle);
    }

    /**
     * Updates only between onStart and onStop; at other times the call is ignored.
     */
    public void setProgress(int progress) {
        if (started) progressBar.setProgress(progress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        // The callback runs before the default back handling closes the dialog.
        if (callback != null) {
            callback.onCancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_round_progress);
        progressBar = (RoundProgressBar) findViewById(R.id.round_progress);
        progressBar.setProgress(5);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart(), so setProgress takes effect only once the dialog has started.
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }

    public void setCancelCallback(CancelCallback callback) {
        this.callback = callback;
    }
}
