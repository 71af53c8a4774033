package com.dianping.networklog;

import java.util.Random;

/**
 * 日志采样
 */
public class LogSampler {

    public static final Random random = new Random();

    /**
     * 按给定比例随机返回是否命中
     * <pre>
     * 比如：
     *  0.1234 按比例换算为 1234 / 10000
     * </pre>
     * @param rate - 命中比例
     * @return 以 rate 的概率返回 true
     */
    public static boolean shouldSample(double rate) {
        if (rate <= 0) return false;
        if (rate >= 1) return true;

        // Scales the rate up to at least 10 together with the bound. 0.1234 becomes 12.34 against
        // a uniform draw from [0, 100), which hits with probability 0.1234. The cap keeps key within int.
        int key = 1;
        while (rate < 10) {
            rate *= 10;
            if (key >= 1000000000) break;
            key *= 10;
        }

        return random.nextDouble() * key < rate;
    }

}
