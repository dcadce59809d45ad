/*
 * Reports whether the device is online by classifying the active network as none, cellular or
 * Wi-Fi. getConnectionType queries ConnectivityManager, using capabilities on API 23 and newer and
 * the older network info otherwise. isConnectNetwork runs that check against the context passed to
 * the constructor and treats codes 1 and 2 as connected.
 */
package com.galtanix.`fun`.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

/**
 * @description for check Internet Connection, If on then true Otherwise False
 */

class ConnectionDetector(context: Context) {
    private var _context: Context? = context

    /**
     * Returns 0 when offline, 1 for a cellular and 2 for a Wi-Fi connection.
     */
    @Suppress("DEPRECATION")
    fun getConnectionType(context: Context): Int {
        // Stays 0 when there is no active network or its capabilities or info come back null.
        var result = 0
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetwork and getNetworkCapabilities need API 23 (M), so older devices fall back to
        // the deprecated activeNetworkInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            connectivityManager.run {
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)?.run {
                    result = when {
                        // Wi-Fi is tested first, so a network with both Wi-Fi and cellular
                        // transports yields 2. Other transports such as Ethernet or VPN-only fall
                        // to 0.
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> 1
                        else -> 0
                    }
                }
            }
        } else {
            connectivityManager.run {
                connectivityManager.activeNetworkInfo?.run {
                    result = when (type) {
                        ConnectivityManager.TYPE_WIFI -> 2
                        ConnectivityManager.TYPE_MOBILE -> 1
                        else -> 0
                    }
                }
            }
        }
        return result
    }


    /**
     * Check for isconnected to the internet
     */
    fun isConnectNetwork(): Boolean {
        // getConnectionType can run twice here: a cellular network matches the first test, while
        // Wi-Fi returns 2 and is checked again by the second call. Any other result, including 0,
        // gives false.
        return (_context?.let { getConnectionType(it) } == 1 || _context?.let {
            getConnectionType(it)
        } == 2)
    }
}
