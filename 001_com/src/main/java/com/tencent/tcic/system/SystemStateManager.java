/*
 * Tracks network connectivity. startMonitoring stores the context and registers a receiver for
 * connectivity changes and system-dialog closes; each connectivity broadcast recomputes the state
 * into the static connected flag, shared by every instance. checkNetworkState runs the same query
 * on demand and returns the flag. startMonitoring must come first, since checkNetworkState and
 * stopMonitoring use the stored context and receiver.
 */
package com.tencent.tcic.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

public class SystemStateManager {
    public static final String TAG = "SystemStateManager";
    public SystemStateEventBroadcastReceiver receiver;
    public Context context;
    /**
     * Static, so any instance's update is seen by all; it reads true until the first check.
     */
    public static boolean connected = true;

    public void stopMonitoring() {
        unregisterStateReceiver(context);
    }

    public class SystemStateEventBroadcastReceiver extends BroadcastReceiver {
        public static final String REASON_HOME_KEY = "homekey";
        public static final String REASON_RECENT_APPS = "recentapps";
        public static final String EXTRA_REASON = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            //如果是关闭系统对话框
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 监听到"Home"按键反应

                String reason = intent.getStringExtra(EXTRA_REASON);
                if (reason != null) {
                    if (reason.equals(REASON_HOME_KEY)) {
                    }
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // 网络状态改变
                updateNetworkState();
            }
        }
    }

    public void startMonitoring(Context context) {
        this.context = context;
        registerStateReceiver(context);
    }

    /**
     * 网络是否连接
     *
     * @return true = connected
     */
    public boolean checkNetworkState() {
        return updateNetworkState();
    }

    /**
     * 网络断开
     */
    private void setNetworkUnavailable() {
        connected = false;
    }

    /**
     * network connected.
     * @param type 网络类型 #ConnectivityManager.TYPE_MOBILE #ConnectivityManager.TYPE_WIFI etc.
     */
    private void onNetworkConnected(int type) {

        connected = true;
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                break;
            case ConnectivityManager.TYPE_MOBILE:
                break;
            default:
                break;
        }
    }

    /**
     * 更新网络状态
     * @return true = connected
     */
    private boolean updateNetworkState() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        int netType = -1;
        // Before Lollipop, wifi and mobile are checked separately; example: both connected picks
        // TYPE_WIFI, only mobile picks TYPE_MOBILE, neither marks the network unavailable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without wifi or a mobile radio has no info for that type.
            boolean wifiConnected = wifiNetworkInfo != null && wifiNetworkInfo.isConnected();
            boolean mobileConnected = mobileNetworkInfo != null && mobileNetworkInfo.isConnected();

            if (wifiConnected && mobileConnected) {
                netType = ConnectivityManager.TYPE_WIFI;
                onNetworkConnected(netType);
            } else if (wifiConnected && !mobileConnected) {
                netType = ConnectivityManager.TYPE_WIFI;
                onNetworkConnected(netType);
            } else if (!wifiConnected && mobileConnected) {
                netType = ConnectivityManager.TYPE_MOBILE;
                onNetworkConnected(netType);
            } else {
                setNetworkUnavailable();
            }
        } else {
            Network[] networks = connectivityManager.getAllNetworks();
            // No networks at all returns false at once, without asking for the active network.
            if (networks.length == 0) {
                Log.i(TAG, "onReceive: no network available.");
                setNetworkUnavailable();
                return false;
            }
            // From Lollipop on, only the active network decides the state, and its type is passed
            // on.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isConnected()) {
                setNetworkUnavailable();
            } else {
                netType = networkInfo.getType();
                onNetworkConnected(netType);
            }
        }
        return connected;
    }

    private void registerStateReceiver(Context context) {
        // The receiver is created once and reused on later startMonitoring calls.
        if (receiver == null) {
            receiver = new SystemStateEventBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);//网络
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered on the context given to startMonitoring, the same one stopMonitoring
        // unregisters from.
        context.registerReceiver(receiver, filter);
    }

    private void unregisterStateReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }
}
