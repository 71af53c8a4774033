/*
 * Maps the active network to a small code for reporting; it reads the deprecated NetworkInfo API,
 * which is why getAPNType suppresses the warning.
 */
package com.meituan.ai.speech.base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {

    /**
     * Type of the active network: 0 none, 1 WiFi (or ethernet), 2 2G, 3 3G, 4 4G, 5 5G.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getAPNType(context: Context?): Int {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return 0
        val info = cm.activeNetworkInfo
        // No context, no ConnectivityManager, no active network or one not yet connected all give
        // 0.
        if (info == null || !info.isConnected) {
            return 0
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET -> 1
            // For mobile networks the listed 2G subtypes give 2, LTE 4, NR 5, and every other
            // subtype, unknown ones included, falls to 3.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> 2
                TelephonyManager.NETWORK_TYPE_LTE -> 4
                TelephonyManager.NETWORK_TYPE_NR -> 5
                else -> 3
            }
            else -> 1
        }
    }
}
