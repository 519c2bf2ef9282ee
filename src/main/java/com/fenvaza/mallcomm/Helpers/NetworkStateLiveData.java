/*
 * Publishes the device's connection state as LiveData. When the first observer becomes active, the
 * current state is set at once and a default-network callback is registered. System callbacks then
 * post each change, and the callback is unregistered when the last observer leaves. Both paths
 * share stateOf, so they judge a network the same way.
 */
package com.fenvaza.mallcomm.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import androidx.lifecycle.LiveData;

/**
 * The device's current connection: whether it is connected and over Wi-Fi or mobile data. It
 * follows the system's default network while it has an active observer.
 */
public class NetworkStateLiveData extends LiveData<NetworkStateLiveData.NetworkState> {
    public enum ConnectionType { WIFI, MobileData, Other }

    public static class NetworkState {
        public final ConnectionType connectionType;
        /**
         * True when the network reports the internet capability; this capability does not mean the
         * connection was validated.
         */
        private final boolean connected;

        public NetworkState(boolean connected, ConnectionType connectionType) {
            this.connected = connected;
            this.connectionType = connectionType;
        }

        public boolean isConnected() {
            return connected;
        }
    }

    private final ConnectivityManager connectivityManager;
    /**
     * These callbacks run off the main thread, hence postValue rather than setValue.
     */
    private final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            postValue(stateOf(capabilities));
        }

        @Override
        public void onLost(Network network) {
            // A lost default network becomes disconnected with type Other.
            postValue(new NetworkState(false, ConnectionType.Other));
        }
    };

    public NetworkStateLiveData(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * When a network has both transports, Wi-Fi wins over cellular; null capabilities, as with no
     * active network, mean disconnected.
     */
    private static NetworkState stateOf(NetworkCapabilities capabilities) {
        if (capabilities == null)
            return new NetworkState(false, ConnectionType.Other);
        ConnectionType type = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? ConnectionType.WIFI
                : capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? ConnectionType.MobileData
                : ConnectionType.Other;
        return new NetworkState(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET), type);
    }

    @Override
    protected void onActive() {
        // onActive runs on the main thread, so setValue delivers the current state before any
        // callback arrives.
        setValue(stateOf(connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork())));
        connectivityManager.registerDefaultNetworkCallback(callback);
    }

    @Override
    protected void onInactive() {
        // Pairs with the registration in onActive, so each active period has exactly one
        // registered callback.
        connectivityManager.unregisterNetworkCallback(callback);
    }
}
