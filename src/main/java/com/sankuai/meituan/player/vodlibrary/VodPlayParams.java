/*
 * Holds one set of playback settings built with the nested Builder2: the builder's public fields
 * are filled directly or through three chained setters, build passes the builder to the
 * constructor, and the constructor copies each value out through private static readers. toBuilder
 * runs the reverse path, so a copy can be changed and rebuilt. Only url, loop and autoPlay have
 * public getters here.
 */
package com.sankuai.meituan.player.vodlibrary;

import java.util.Map;

public class VodPlayParams {
    private final String vid;
    private final String url;
    private StartMode resumeFrom;
    private final MediaType sourceType;
    private final boolean autoPlay;
    private final MTVodPlayer playType;
    private final boolean loop;
    private final boolean cacheEnabled;
    private final Map<String, Object> extras;
    private final String referer;
    private final boolean preload;
    // 是否静音
    private final boolean mute;
    private final long startPositionMs;
    private final int startIndex;
    private final String cacheKey;

    /**
     * Takes every field from the builder; extras keeps the same Map reference, so later changes to
     * the builder's map show up here too. A null builder throws NullPointerException.
     */
    public VodPlayParams(Builder2 builder) {
        autoPlay = Builder2.isAutoPlay(builder);
        playType = Builder2.getPlayType(builder);
        loop = Builder2.isLoop(builder);
        vid = Builder2.getVid(builder);
        url = Builder2.getUrl(builder);
        cacheEnabled = Builder2.isCacheEnabled(builder);
        extras = Builder2.getExtras(builder);
        referer = Builder2.getReferer(builder);
        preload = Builder2.isPreload(builder);
        mute = Builder2.isMute(builder);
        cacheKey = Builder2.getCacheKey(builder);
        startPositionMs = Builder2.getStartPositionMs(builder);
        startIndex = Builder2.getStartIndex(builder);
        sourceType = Builder2.getSourceType(builder);
        resumeFrom = Builder2.getResumeFrom(builder);
    }

    /**
     * These private static readers, one for each field except loop and autoPlay, are called only
     * by Builder2's copy constructor.
     */
    private static MTVodPlayer getPlayType(VodPlayParams builder) {
        return builder.playType;
    }

    private static String getVid(VodPlayParams builder) {
        return builder.vid;
    }

    private static String getUrl(VodPlayParams builder) {
        return builder.url;
    }

    private static boolean isCacheEnabled(VodPlayParams builder) {
        return builder.cacheEnabled;
    }

    private static Map getExtras(VodPlayParams builder) {
        return builder.extras;
    }

    private static String getReferer(VodPlayParams builder) {
        return builder.referer;
    }

    private static boolean isPreload(VodPlayParams builder) {
        return builder.preload;
    }

    private static boolean isMute(VodPlayParams builder) {
        return builder.mute;
    }

    private static String getCacheKey(VodPlayParams builder) {
        return builder.cacheKey;
    }

    private static long getStartPositionMs(VodPlayParams builder) {
        return builder.startPositionMs;
    }

    private static int getStartIndex(VodPlayParams builder) {
        return builder.startIndex;
    }

    private static MediaType getSourceType(VodPlayParams builder) {
        return builder.sourceType;
    }

    private static StartMode getResumeFrom(VodPlayParams builder) {
        return builder.resumeFrom;
    }

    /**
     * This is the public instance getter; the static getUrl(VodPlayParams) above is a separate
     * overload used by Builder2.
     */
    public String getUrl() {
        return url;
    }

    public boolean isLoop() {
        return loop;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    /**
     * Example: params.toBuilder().setUrl(u).build() yields a new object that matches params in
     * every field except url, and both objects hold the same extras map instance.
     */
    public Builder2 toBuilder() {
        return new Builder2(this);
    }

    /**
     * Fields are public and mutable; unset ones keep Java defaults (null, false, 0) except
     * sourceType, which starts as VIDEO, and resumeFrom, which starts as FROM_RESUME. Only url,
     * playType and sourceType have chained setters.
     */
    public static class Builder2 {
        public MTVodPlayer playType;

        public String vid;

        public String url;

        public MediaType sourceType = MediaType.VIDEO;

        public boolean autoPlay;

        public boolean loop;

        public boolean cacheEnabled;

        public Map<String, Object> extras;

        public StartMode resumeFrom = StartMode.FROM_RESUME;

        public String referer;

        public boolean preload;

        // 是否静音
        public boolean mute;

        public String cacheKey;

        public long startPositionMs;

        public int startIndex;

        public Builder2 setUrl(String url) {
            this.url = url;
            return this;
        }

        /**
         * Copies a built params object field by field, reading autoPlay and loop through the
         * public getters and the rest through VodPlayParams' private readers; extras is shared,
         * not copied.
         */
        public Builder2(VodPlayParams params) {
            autoPlay = params.isAutoPlay();
            playType = VodPlayParams.getPlayType(params);
            loop = params.isLoop();
            vid = VodPlayParams.getVid(params);
            url = VodPlayParams.getUrl(params);
            cacheEnabled = VodPlayParams.isCacheEnabled(params);
            extras = VodPlayParams.getExtras(params);
            referer = VodPlayParams.getReferer(params);
            preload = VodPlayParams.isPreload(params);
            mute = VodPlayParams.isMute(params);
            cacheKey = VodPlayParams.getCacheKey(params);
            startPositionMs = VodPlayParams.getStartPositionMs(params);
            startIndex = VodPlayParams.getStartIndex(params);
            sourceType = VodPlayParams.getSourceType(params);
            resumeFrom = VodPlayParams.getResumeFrom(params);
        }

        /**
         * Starts from the field defaults declared above.
         */
        public Builder2() {
        }

        public Builder2 setPlayType(MTVodPlayer mtVodPlayer) {
            playType = mtVodPlayer;
            return this;
        }

        /**
         * These private readers, one per field, exist for the VodPlayParams constructor, their
         * only caller here.
         */
        private static MTVodPlayer getPlayType(Builder2 builder) {
            return builder.playType;
        }

        private static MediaType getSourceType(Builder2 builder) {
            return builder.sourceType;
        }

        public Builder2 setSourceType(MediaType mediaType) {
            this.sourceType = mediaType;
            return this;
        }

        private static boolean isAutoPlay(Builder2 builder) {
            return builder.autoPlay;
        }

        private static boolean isCacheEnabled(Builder2 builder) {
            return builder.cacheEnabled;
        }

        private static Map getExtras(Builder2 builder) {
            return builder.extras;
        }

        private static String getCacheKey(Builder2 builder) {
            return builder.cacheKey;
        }

        private static StartMode getResumeFrom(Builder2 builder) {
            return builder.resumeFrom;
        }

        private static String getReferer(Builder2 builder) {
            return builder.referer;
        }

        private static boolean isPreload(Builder2 builder) {
            return builder.preload;
        }

        private static boolean isMute(Builder2 builder) {
            return builder.mute;
        }

        private static String getUrl(Builder2 builder) {
            return builder.url;
        }

        private static String getVid(Builder2 builder) {
            return builder.vid;
        }

        private static long getStartPositionMs(Builder2 builder) {
            return builder.startPositionMs;
        }

        private static int getStartIndex(Builder2 builder) {
            return builder.startIndex;
        }

        private static boolean isLoop(Builder2 builder) {
            return builder.loop;
        }

        /**
         * Performs no checks: vid and url may both be null, and each call makes a new
         * VodPlayParams that shares this builder's extras map.
         */
        public VodPlayParams build() {
            return new VodPlayParams(this);
        }
    }
}
