/*
 * Holds the server base URL as a mutable field reachable from Java.
 */
package com.meituan.ai.speech.fusetts.constant

object ServerConstants {
    /**
     * 服务器域名
     */
    @JvmField
    var baseUrl: String = "https://speech.example"
}
