package com.meituan.ai.speech.fusetts.embed.dddresource

import androidx.annotation.Keep
import com.meituan.met.mercury.load.core.DDResource

@Keep
interface LoadInitResourceCallback {
    /**
     * init DDDResource加载成功cb
     */
    @Keep
    fun onInitResourceLoadSuccess(mor: DDResource, moe: DDResource)

    /**
     * 功能描述：init DDDResource加载失败cb
     * @param code : 错误码
     * @param msg : 错误信息
     *
     */
    @Keep
    fun onInitResourceLoadFail(code : Int, msg : String)
}
