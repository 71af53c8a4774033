/*
 * Reply payload for JS callers: writeToJSON writes the parent's fields, then data under the "data"
 * key.
 */
package com.meituan.ai.speech.tts.knb

import androidx.annotation.Keep

import com.dianping.titansmodel.e_2

import org.json.JSONObject

@Keep
class JsResult<DataType> : e_2() {

    @Keep
    var data: DataType? = null

    override fun writeToJSON(json: JSONObject?) {
        super.writeToJSON(json)
        json?.put("data", data)
    }
}
