package com.meituan.ai.speech.tts.base.utils

import android.util.Base64
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Signs requests with the app's key pair: the signature is HmacSHA1 over the method, the path and
 * the date, so the server can check the request with the same secret.
 */
object BasicAuthUtils {

    /**
     * The date as sent in the Date header, e.g. "Tue, 15 Dec 2026 13:00:00 GMT".
     */
    fun getBasicAuthDate(): String {
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        return format.format(Date())
    }

    /**
     * "MWS appKey:signature", signature = Base64(HmacSHA1(secretKey, "METHOD path\ndate")).
     */
    fun getBasicAuthorization(appKey: String?, secretKey: String?, method: String, urlPath: String, date: String): String {
        val stringToSign = "$method $urlPath\n$date"
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec((secretKey ?: "").toByteArray(Charsets.UTF_8), "HmacSHA1"))
        val signature = Base64.encodeToString(mac.doFinal(stringToSign.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        return "MWS $appKey:$signature"
    }
}
