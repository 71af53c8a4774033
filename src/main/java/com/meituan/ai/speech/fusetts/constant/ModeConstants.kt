/*
 * Holds two mutable integer mode levels, primary 1 and secondary 2.
 */
package com.meituan.ai.speech.fusetts.constant

object ModeConstants {

    /**
     * 一级适配模式
     */
    var primaryMode: Int = 1

    /**
     * 二级适配模式
     */
    var secondaryMode: Int = 2
}
