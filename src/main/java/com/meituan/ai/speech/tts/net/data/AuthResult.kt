/*
 * Token reply fields, kept so Gson can map them by name.
 */
package com.meituan.ai.speech.tts.net.data

import androidx.annotation.Keep

@Keep
class AuthResult {

    @Keep
    var access_token: String? = null

    @Keep
    var refresh_token: String? = null

    @Keep
    var scope: String? = null

    @Keep
    var expires_in: Long = -1
}
