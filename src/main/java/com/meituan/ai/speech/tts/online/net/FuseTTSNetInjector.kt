/*
 * A network injector that applies one timeout, in seconds, to connect, read and write, and turns
 * on retry after a connection failure.
 */
package com.meituan.ai.speech.tts.online.net

import com.sankuai.meituan.kernel.net.NetInjector

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

class FuseTTSNetInjector(private val timeout: Int): NetInjector() {

    override fun onOkHttpBuild(builder: OkHttpClient.Builder) {
        builder.connectTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .readTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .writeTimeout(timeout.toLong(), TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
    }

    /**
     * This returns false, so the option stays off for clients built with this injector.
     */
    override fun enableShark(): Boolean {
        return false
    }
}
