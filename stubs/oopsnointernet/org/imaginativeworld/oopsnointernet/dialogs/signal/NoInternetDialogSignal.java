/*
 * Stand-in for the oopsnointernet library, which no registry here serves: only the members that
 * the app calls.
 */
package org.imaginativeworld.oopsnointernet.dialogs.signal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * While the screen is started, checks the connection when it starts and whenever connectivity or
 * airplane mode changes, tells the callback, and shows the dialog while there is no connection
 * (with the airplane-mode texts when airplane mode is on). The dialog closes when the connection
 * comes back or the screen stops.
 */
public class NoInternetDialogSignal implements LifecycleEventObserver {
    private final Activity activity;
    private final DialogPropertiesSignal properties;
    private AlertDialog dialog;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            check();
        }
    };

    NoInternetDialogSignal(Activity activity, Lifecycle lifecycle, DialogPropertiesSignal properties) {
        this.activity = activity;
        this.properties = properties;
        lifecycle.addObserver(this);
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_START) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            activity.registerReceiver(receiver, filter);
            check();
        } else if (event == Lifecycle.Event.ON_STOP) {
            activity.unregisterReceiver(receiver);
            dismiss();
        }
    }

    private void check() {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        if (properties.connectionCallback != null) {
            properties.connectionCallback.hasActiveConnection(connected);
        }
        dismiss();
        if (!connected) {
            show(Settings.Global.getInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0);
        }
    }

    private void show(boolean airplaneMode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(properties.cancelable);
        if (airplaneMode) {
            builder.setTitle(properties.onAirplaneModeTitle).setMessage(properties.onAirplaneModeMessage
                    + (properties.showAirplaneModeOffButtons ? "\n\n" + properties.pleaseTurnOffText : ""));
            if (properties.showAirplaneModeOffButtons) {
                builder.setPositiveButton(properties.airplaneModeOffButtonText, (d, which) -> open(Settings.ACTION_AIRPLANE_MODE_SETTINGS));
            }
        } else {
            builder.setTitle(properties.noInternetConnectionTitle).setMessage(properties.noInternetConnectionMessage
                    + (properties.showInternetOnButtons ? "\n\n" + properties.pleaseTurnOnText : ""));
            if (properties.showInternetOnButtons) {
                builder.setPositiveButton(properties.wifiOnButtonText, (d, which) -> open(Settings.ACTION_WIFI_SETTINGS))
                        .setNegativeButton(properties.mobileDataOnButtonText, (d, which) -> open(Settings.ACTION_DATA_ROAMING_SETTINGS));
            }
        }
        // Shows a plain AlertDialog with just the texts and buttons set in the properties, unlike
        // the library, which draws its own styled dialog with an animated signal image.
        dialog = builder.show();
    }

    private void open(String settings) {
        activity.startActivity(new Intent(settings));
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Lifecycle lifecycle;
        private final DialogPropertiesSignal properties = new DialogPropertiesSignal();

        public Builder(Activity activity, Lifecycle lifecycle) {
            this.activity = activity;
            this.lifecycle = lifecycle;
        }

        public DialogPropertiesSignal getDialogProperties() {
            return properties;
        }

        public NoInternetDialogSignal build() {
            return new NoInternetDialogSignal(activity, lifecycle, properties);
        }
    }
}
