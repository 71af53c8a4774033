/*
 * Maps the connection that ConnectivityManager reports as active to one of the NET_TYPE codes,
 * reading the mobile subtype to grade cellular links.
 */
package com.meituan.ai.speech.tts.base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager

object NetworkUtils {
    const val NET_TYPE_NONE = -1
    const val NET_TYPE_UNKNOWN = 0
    const val NET_TYPE_WIFI = 1
    const val NET_TYPE_2G = 2
    const val NET_TYPE_3G = 3
    const val NET_TYPE_4G = 5
    const val NET_TYPE_5G = 6
    const val NET_TYPE_ETHERNET = 100

    /**
     * Type of the active network: -1 none, 1 WiFi, 100 ethernet, 2/3/5/6 for 2G/3G/4G/5G, 0 any
     * other.
     */
    @Suppress("DEPRECATION")
    fun getNetType(context: Context): Int {
        // A missing service, or one that is not a ConnectivityManager, gives NET_TYPE_NONE, just
        // as being offline does.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return NET_TYPE_NONE
        val info = cm.activeNetworkInfo
        // A network that exists but is not yet connected also counts as none.
        if (info == null || !info.isConnected) {
            return NET_TYPE_NONE
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> NET_TYPE_WIFI
            ConnectivityManager.TYPE_ETHERNET -> NET_TYPE_ETHERNET
            // Mobile links are graded by subtype, and any subtype not named below, such as UMTS or
            // HSPA, falls through to 3G.
            ConnectivityManager.TYPE_MOBILE -> when (info.subtype) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT,
                TelephonyManager.NETWORK_TYPE_IDEN -> NET_TYPE_2G
                TelephonyManager.NETWORK_TYPE_LTE -> NET_TYPE_4G
                TelephonyManager.NETWORK_TYPE_NR -> NET_TYPE_5G
                // An unknown subtype gives NET_TYPE_UNKNOWN rather than 3G.
                TelephonyManager.NETWORK_TYPE_UNKNOWN -> NET_TYPE_UNKNOWN
                else -> NET_TYPE_3G
            }
            else -> NET_TYPE_UNKNOWN
        }
    }
}
