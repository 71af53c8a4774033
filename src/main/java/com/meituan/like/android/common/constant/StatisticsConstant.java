package com.meituan.like.android.common.constant;

/**
 * 统计相关常量
 */
public class StatisticsConstant {

    /**
     * CID
     */
    public static class Cid {
        /**
         * 虚拟人 主页容器
         */
        public static final String PAGE_VIRTUAL_HOME_CONTAINER = "c_smartassistant_0j38vt59";

        /**
         * 新版 - 发现
         */
        public static final String PAGE_DISCOVER_NEW = "c_smartassistant_8025yxfq";

        /**
         * 发现
         */
        public static final String PAGE_DISCOVER = "c_smartassistant_lw62lyyw";

        /**
         * chatlist
         */
        public static final String PAGE_CHAT_LIST = "c_smartassistant_bbn641fx";

        /**
         * 个人中心
         */
        public static final String PAGE_MINE = "c_smartassistant_6nnoxlht";

        /**
         * 回流
         */
        public static final String PAGE_RETURN_FLOW = "c_smartassistant_egkv9pnp";

        /**
         * feedstream
         */
        public static final String PAGE_FEED_STREAM = "c_smartassistant_hkids5ih";

        /**
         * 创建 Agent
         */
        public static final String PAGE_CREATE_AGENT = "c_smartassistant_kh5lsak0";

        /**
         * 聊天页
         */
        public static final String PAGE_CHAT = "c_smartassistant_w5ho3tjk";

        /**
         * 聊天 pager
         */
        public static final String PAGE_CHAT_PAGER = "c_smartassistant_mz5kr8oh";

        /**
         * 虚拟人页
         */
        public static final String PAGE_VIRTUAL = "c_smartassistant_mv7zzlk6";

        /**
         * 引导页
         */
        public static final String PAGE_NEW_USER_GUIDE = "c_smartassistant_crs5z6n9";

        /**
         * 语音通话页
         */
        public static final String PAGE_VOICE_CALL = "c_smartassistant_dlu178y6";

        /**
         * 语音通话记录列表页
         */
        public static final String PAGE_VOICE_CALL_RECORDS_LIST = "c_smartassistant_d1sr0emv";

    }

}
