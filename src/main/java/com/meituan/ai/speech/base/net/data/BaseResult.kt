package com.meituan.ai.speech.base.net.data

import androidx.annotation.Keep

/**
 * The JSON envelope of the speech servers: code 0 means success.
 */
@Keep
class BaseResult<T> {
    var code: Int = -1
    var msg: String? = null
    var data: T? = null
}
