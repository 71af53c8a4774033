/*
 * Empty data holder passed to flow-rate listeners; declares no fields.
 */
package com.sankuai.meituan.player.vodlibrary.flowrate;

public class FlowRateInfo {
}
