/*
 * Groups playback options, which are built through the nested builder. build() copies every
 * builder field into this object's fields through the builder's static accessors. toBuilder()
 * copies them back, so a caller can copy options, change them with the builder, and build again.
 * Chained setters exist only for videoId, dataSource and mediaType; other builder fields are
 * public and assigned directly. Defaults are VIDEO for mediaType, FROM_RESUME for startMode, and
 * the Java defaults for everything else.
 */
package com.sankuai.meituan.player.vodlibrary;

import java.util.Map;

public class PlayerOptions {
    public final boolean looping;

    public final boolean autoPlay;

    public final MTVodPlayer dataSource;

    public final String playUrl;

    public final String videoId;

    public final boolean hardwareDecode;

    public final Map<String, Object> headers;

    public final String referer;

    public final boolean cacheEnabled;

    public final boolean reportEnabled;

    public final boolean lowLatency;

    public final String cacheKey;

    public final long startPositionMs;

    public final int priority;

    public final MediaType mediaType;

    /**
     * The only non-final field, so it can still be changed after build().
     */
    public PlayStartMode startMode;

    /**
     * The static accessors are called through the instance, and each just reads the argument,
     * which is the builder itself. Reference fields such as headers end up pointing at the same
     * objects the builder holds.
     */
    public PlayerOptions(PlayerOptionsBuilder builder) {
        PlayerOptionsBuilder localBuilder = builder;
        this.looping = localBuilder.isLooping(localBuilder);
        // Read directly because the builder has no accessor for autoPlay.
        this.autoPlay = localBuilder.autoPlay;
        this.dataSource = localBuilder.getDataSource(localBuilder);

        this.playUrl = localBuilder.getPlayUrl(localBuilder);
        this.videoId = localBuilder.getVideoId(localBuilder);
        this.hardwareDecode = localBuilder.isHardwareDecode(localBuilder);
        this.headers = localBuilder.getHeaders(localBuilder);
        this.referer = localBuilder.getReferer(localBuilder);
        this.cacheEnabled = localBuilder.isCacheEnabled(localBuilder);
        this.reportEnabled = localBuilder.isReportEnabled(localBuilder);
        this.lowLatency = localBuilder.isLowLatency(localBuilder);
        this.cacheKey = localBuilder.getCacheKey(localBuilder);

        this.startPositionMs = localBuilder.getStartPositionMs(localBuilder);
        this.priority = localBuilder.getPriority(localBuilder);
        this.mediaType = localBuilder.getMediaType(localBuilder);
        this.startMode = localBuilder.getStartMode(localBuilder);
    }

    /**
     * Mutable counterpart of PlayerOptions; it can be reused, because each build() creates a new
     * PlayerOptions from its current fields.
     */
    public static class PlayerOptionsBuilder {

        public boolean looping;//默认是false

        public boolean autoPlay;

        public MTVodPlayer dataSource;

        public String playUrl;

        public String videoId;

        public boolean hardwareDecode;

        public Map<String, Object> headers;

        public String referer;

        public boolean cacheEnabled;

        public boolean reportEnabled;

        public boolean lowLatency;

        public String cacheKey;

        public long startPositionMs;

        public int priority;

        public MediaType mediaType = MediaType.VIDEO;


        public PlayerOptionsBuilder() {
        }

        /**
         * Copies every field of an existing PlayerOptions. looping, autoPlay and cacheEnabled use
         * instance getters because the outer class has no static versions of those; the rest use
         * the outer static accessors.
         */
        public PlayerOptionsBuilder(PlayerOptions options) {
            PlayerOptions playerOptions = options;
            this.looping = playerOptions.isLooping();
            this.autoPlay = playerOptions.isAutoPlay();
            this.dataSource = playerOptions.getDataSource(playerOptions);
            this.cacheEnabled = playerOptions.isCacheEnabled();

            this.playUrl = playerOptions.getPlayUrl(playerOptions);
            this.videoId = playerOptions.getVideoId(playerOptions);
            this.hardwareDecode = playerOptions.isHardwareDecode(playerOptions);
            this.headers = playerOptions.getHeaders(playerOptions);
            this.referer = playerOptions.getReferer(playerOptions);
            this.reportEnabled = playerOptions.isReportEnabled(playerOptions);
            this.lowLatency = playerOptions.isLowLatency(playerOptions);
            this.cacheKey = playerOptions.getCacheKey(playerOptions);

            this.startPositionMs = playerOptions.getStartPositionMs(playerOptions);
            this.priority = playerOptions.getPriority(playerOptions);
            this.mediaType = playerOptions.getMediaType(playerOptions);
            this.startMode = playerOptions.getStartMode(playerOptions);
        }

        /**
         * Although declared after the constructors, this initializer runs before either
         * constructor body, so the copy constructor's assignment overrides FROM_RESUME.
         */
        public PlayStartMode startMode = PlayStartMode.FROM_RESUME;

        public static boolean isLooping(PlayerOptionsBuilder options) {
            return options.looping;
        }

        public static MTVodPlayer getDataSource(PlayerOptionsBuilder options) {
            return options.dataSource;
        }

        public static String getCacheKey(PlayerOptionsBuilder options) {
            return options.cacheKey;
        }

        public static long getStartPositionMs(PlayerOptionsBuilder options) {
            return options.startPositionMs;
        }

        public static int getPriority(PlayerOptionsBuilder options) {
            return options.priority;
        }

        public static MediaType getMediaType(PlayerOptionsBuilder options) {
            return options.mediaType;
        }

        public static PlayStartMode getStartMode(PlayerOptionsBuilder options) {
            return options.startMode;
        }

        public static String getPlayUrl(PlayerOptionsBuilder options) {
            return options.playUrl;
        }

        public static String getVideoId(PlayerOptionsBuilder options) {
            return options.videoId;
        }

        public static boolean isHardwareDecode(PlayerOptionsBuilder options) {
            return options.hardwareDecode;
        }

        /**
         * Returns a raw Map; the PlayerOptions constructor stores it in a Map<String, Object>
         * field without a type check.
         */
        public static Map getHeaders(PlayerOptionsBuilder options) {
            return options.headers;
        }

        public static String getReferer(PlayerOptionsBuilder options) {
            return options.referer;
        }

        public static boolean isCacheEnabled(PlayerOptionsBuilder options) {
            return options.cacheEnabled;
        }

        public static boolean isReportEnabled(PlayerOptionsBuilder options) {
            return options.reportEnabled;
        }

        public static boolean isLowLatency(PlayerOptionsBuilder options) {
            return options.lowLatency;
        }

        public PlayerOptions build() {
            return new PlayerOptions(this);
        }

        /**
         * Each setter returns this so calls can be chained before build().
         */
        public PlayerOptionsBuilder setVideoId(String newVideoId) {
            this.videoId = newVideoId;
            return this;
        }

        public PlayerOptionsBuilder setDataSource(MTVodPlayer newDataSource) {
            this.dataSource = newDataSource;
            return this;
        }

        public PlayerOptionsBuilder setMediaType(MediaType type) {
            this.mediaType = type;
            return this;
        }

    }

    /**
     * Static mirrors of the builder accessors, read by the builder's copy constructor.
     */
    public static MTVodPlayer getDataSource(PlayerOptions options) {
        return options.dataSource;
    }

    public static String getCacheKey(PlayerOptions options) {
        return options.cacheKey;
    }

    public static long getStartPositionMs(PlayerOptions options) {
        return options.startPositionMs;
    }

    public static int getPriority(PlayerOptions options) {
        return options.priority;
    }

    public static MediaType getMediaType(PlayerOptions options) {
        return options.mediaType;
    }

    public static PlayStartMode getStartMode(PlayerOptions options) {
        return options.startMode;
    }

    public static String getPlayUrl(PlayerOptions options) {
        return options.playUrl;
    }

    public static String getVideoId(PlayerOptions options) {
        return options.videoId;
    }

    public static boolean isHardwareDecode(PlayerOptions options) {
        return options.hardwareDecode;
    }

    public static Map getHeaders(PlayerOptions options) {
        return options.headers;
    }

    public static String getReferer(PlayerOptions options) {
        return options.referer;
    }

    public static boolean isReportEnabled(PlayerOptions options) {
        return options.reportEnabled;
    }

    public static boolean isLowLatency(PlayerOptions options) {
        return options.lowLatency;
    }

    public String getVideoId() {
        return this.videoId;
    }

    public MTVodPlayer getDataSource() {
        return this.dataSource;
    }

    public boolean isCacheEnabled() {
        return this.cacheEnabled;
    }

    public boolean isLooping() {
        return this.looping;
    }

    public boolean isAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Returns the same value as the static isReportEnabled(PlayerOptions).
     */
    public boolean isReportEnabledFlag() {
        return this.reportEnabled;
    }


    /**
     * The builder gets its values from this object; for reference fields such as headers and
     * dataSource, it gets the same objects.
     */
    public PlayerOptionsBuilder toBuilder() {
        return new PlayerOptionsBuilder(this);
    }

}
