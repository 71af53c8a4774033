package com.sankuai.meituan.player.vodlibrary;

/**
 * 从头开始还是 恢复进度开始
 */
public enum StartMode {
    //设置从头开始播放
    FROM_BEGIN,

    //从上次暂停的地方开始播放
    FROM_RESUME;
}
