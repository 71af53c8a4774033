package com.meituan.ai.speech.fusetts.embed.dddresource

import androidx.annotation.Keep
import com.meituan.met.mercury.load.core.DDResource

@Keep
interface LoadDDDResourceCallback {
    /**
     * resource is nullable, so implementations must handle a success callback carrying no
     * DDResource.
     */
    @Keep
    fun onLoadSuccess(resource : DDResource?)

    /**
     * 功能描述：DDDResource加载失败cb
     * @param code : 错误码
     * @param msg : 错误信息
     *
     */
    @Keep
    fun onLoadFail(code : Int, msg : String)

    /**
     * 全部资源加载完成回调
     *
     * @param ddResources 依赖资源
     */
    fun onAllLoadSuccess(ddResources: List<DDResource>)
}
