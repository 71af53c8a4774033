package com.meituan.like.android.common.network.modules.plotcard;

/**
 * 剧情卡标签
 */
public class PlotCardTag {
}
