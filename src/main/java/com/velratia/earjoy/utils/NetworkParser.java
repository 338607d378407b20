package com.velratia.earjoy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velratia.earjoy.EarJoyApplication;

/** Tells the kind of the active network. */
public class NetworkParser {
    private static final NetworkParser instance = new NetworkParser();

    public static NetworkParser getInstance() {
        return instance;
    }

    /** "wifi" or "mobile" for a connected network, "no_network" when there is none. */
    public String networkType() {
        // getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
        ConnectivityManager manager = (ConnectivityManager) EarJoyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "no_network";
        }
        // Every connected network that is not Wi-Fi, Ethernet or VPN included, reports as
        // "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
