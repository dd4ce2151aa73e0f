/*
 * Wraps a Context so callers can ask whether a network is available; the check itself is done by
 * Util.isNetworkAvailable.
 */
package com.milador.network;

import android.content.Context;

import com.milador.utils.Util;

public class ConnectionDetector {

    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return Util.isNetworkAvailable(context);
    }
}
