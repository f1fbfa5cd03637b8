/*
 * Watches connectivity for an activity and tells a single listener, on the main thread, when
 * network availability flips between available and unavailable. All state is static and shared:
 * the listener, the receiver or callback in use, and the last known availability. register seeds
 * that availability and listens through the CONNECTIVITY_ACTION broadcast below Lollipop, or
 * through a ConnectivityManager network callback from Lollipop on. Every event funnels into
 * notifyConfigChanged, which re-checks availability before notifying. unregister undoes whichever
 * of the two paths register took.
 */
package com.lorvavex.singtraffic.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

public class NetworkStateMonitor {
    private static NetworkStateListener listener;
    private static ConnectivityManager.NetworkCallback callback;
    private static BroadcastReceiver receiver;
    /**
     * The last availability seeded or reported; events that leave it unchanged are dropped.
     */
    private static boolean networkAvailable;

    /**
     * The receiver or callback is built only when null. A later register before unregister
     * therefore reuses the earlier one, which still holds the activity from that earlier call.
     */
    public static void register(final Activity activity, final NetworkStateListener listener) {
        try {
            // Seeds the baseline so the first event is compared with the state at registration
            // rather than with false.
            networkAvailable = NetworkHelper.isNetworkAvailable(activity);
            NetworkStateMonitor.listener = listener;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (receiver == null) {
                    receiver = new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            Logger.debug("#: network state changed");
                            final String action = intent.getAction();
                            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                                NetworkInfo state = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                                // Intermediate states such as connecting are ignored; only
                                // CONNECTED or DISCONNECTED triggers a re-check.
                                if (state != null && (state.getDetailedState() == NetworkInfo.DetailedState.CONNECTED ||
                                        state.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED)) {
                                    notifyConfigChanged(activity);
                                }
                            }
                        }
                    };
                }

                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                activity.registerReceiver(receiver, filter);
            } else {
                if (callback == null) {
                    callback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            Logger.debug("#: network connected");
                            notifyConfigChanged(activity);
                        }

                        @Override
                        public void onLost(Network network) {
                            Logger.debug("#: network disconnected");
                            notifyConfigChanged(activity);
                        }
                    };
                }

                ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    // The request uses the builder's defaults, and onAvailable and onLost fire per
                    // matching network. Losing one of two networks can therefore trigger a
                    // re-check that finds availability unchanged and notifies nobody.
                    connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), callback);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Clears the listener, and the receiver or callback so the next register call builds a fresh
     * one; a change posted before this no longer reaches the listener. Any exception thrown while
     * unregistering is logged.
     */
    public static void unregister(Activity activity) {
        listener = null;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (receiver != null) {
                    activity.unregisterReceiver(receiver);
                    receiver = null;
                }
            } else {
                if (callback != null) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    if (connectivityManager != null) {
                        connectivityManager.unregisterNetworkCallback(callback);
                    }
                    callback = null;
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Compares fresh availability with the stored value on the calling thread and posts to the
     * main thread only on a change. For example, with true stored and false now, it stores false
     * and posts false; a second false event then posts nothing.
     */
    private static void notifyConfigChanged(final Activity activity) {
        final boolean availableAfterChanged = NetworkHelper.isNetworkAvailable(activity);
        if (availableAfterChanged != networkAvailable) {
            networkAvailable = availableAfterChanged;
            Logger.debug("#: network state changed: available: %s, refresh: true", networkAvailable);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // listener is read when the post runs, not when it was queued, so it can
                        // be null by then.
                        if (listener != null) listener.onNetworkStateChanged(availableAfterChanged);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                }
            });
        }
    }

    public interface NetworkStateListener {
        void onNetworkStateChanged(boolean available);
    }
}
