/*
 * Single-method callback interface that hands a FlowRateInfo to its implementer.
 */
package com.sankuai.meituan.player.vodlibrary.flowrate;

public interface VodFlowRateManager$OnFlowRateListener {
  void onFlowRate(FlowRateInfo info);
}
