package com.sankuai.meituan.mtliveqos.statistic;

import com.sankuai.meituan.mtliveqos.common.BusinessType;
import com.sankuai.meituan.mtliveqos.common.PlayerType;

/**
 * The common part of one QoS record: which business and player, when, the stream url and its resolution.
 */
public class QosStatistic {
    public BusinessType businessType;
    public PlayerType playerType;
    public long timestamp;
    public String url;
    public String resolution;
}
