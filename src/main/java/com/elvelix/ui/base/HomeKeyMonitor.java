/*
 * Turns the system's close-system-dialogs broadcast into a callback whenever its "reason" extra is
 * "homekey". registerHomeKeyReceiver builds a receiver bound to the given listener and keeps it in
 * a static field. unregisterHomeKeyReceiver removes that receiver and clears the field. Only the
 * most recently registered receiver is held.
 */
package com.elvelix.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import lib.logging.core.AppLog;

public class HomeKeyMonitor {
    private static BroadcastReceiver homeKeyReceiver;

    private static void dispatchHomeKey(Intent intent, HomeKeyListener listener) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra("reason");
            AppLog.trace("homeFinish, action:" + action + ", reason:" + reason);
            // Any other reason, such as a missing extra, is ignored, as is a null listener.
            if(reason != null && reason.equals("homekey") && listener != null){
                listener.onHomeKeyPressed();
            }
        }
    }

    public static void registerHomeKeyReceiver(Context context, HomeKeyListener listener) {
        AppLog.trace("registerHomeKeyReceiver");
        homeKeyReceiver = new  BroadcastReceiver () {
            @Override
            public void onReceive(Context context, Intent intent) {
                dispatchHomeKey(intent, listener);
            }
        };
        final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeKeyReceiver, homeFilter);
    }

    public static void unregisterHomeKeyReceiver(Context context) {
        AppLog.trace("unregisterHomeKeyReceiver");
        // The null check and the reset below make a second unregister call a no-op.
        if (null != homeKeyReceiver) {
            context.unregisterReceiver(homeKeyReceiver);
            homeKeyReceiver = null;
        }
    }

    public interface HomeKeyListener {
        void onHomeKeyPressed();
    }
}
