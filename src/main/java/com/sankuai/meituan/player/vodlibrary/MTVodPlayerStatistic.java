/*
 * Collects playback statistics for a video-on-demand player, one session at a time, and sends them
 * to the QoS reporter as a float metric map plus a string tag map. Callers drive it through the
 * onRequestPlay, onPause, onSeek and onStop hooks and through onPlayEvent. These hooks update
 * timing fields on the calling thread and queue reports; startSession opens a session, and
 * endSession reports its duration and count and then resets the state. All reports, and several
 * field updates, run on one shared single-thread executor, so they run in the order they were
 * queued. Fields those tasks read are taken when the task runs, while the common timestamp is
 * captured at call time.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.meituan.uuid.GetUUID;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.meituan.mtlive.core.LiveCoreConfig;
import com.sankuai.meituan.mtliveqos.QosReporter;
import com.sankuai.meituan.mtliveqos.common.BusinessType;
import com.sankuai.meituan.mtliveqos.common.PlayerType;
import com.sankuai.meituan.mtliveqos.statistic.QosStatistic;
import com.sankuai.meituan.mtliveqos.utils.CpuUsage;
import com.sankuai.meituan.player.vodlibrary.device.DeviceInfo;
import com.sankuai.meituan.player.vodlibrary.preload.PreloadCache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

public class MTVodPlayerStatistic {
  private static final String TAG = "MTVodPlayerStatistic";
  /**
   * Shared by every instance, and it runs tasks one at a time in submission order. So a field
   * update queued before a report, such as updateDebugInfo before reportStartPlayCost, is visible
   * to that report. For the same reason, resetCostFields runs only after the reports that
   * endSession queued ahead of it.
   */
  public static final Executor reportExecutor =
          Jarvis.newSingleThreadExecutor("mtvod_stat");

  //统计周期内缓存用的信息
  public boolean isSeeking;
  public long lastSeekCost;
  public long seekStartTime;
  /**
   * A value of -1 marks a network figure not yet received from updateNetStatus, and it is sent as
   * -1. resetCostFields puts fps, both bitrates, bitrate and netSpeed back to -1, but avDiff keeps
   * its last value.
   */
  public float avDiff = -1;
  public float fps = -1;
  public float videoBitrate = -1;
  public float audioBitrate = -1;
  public float netSpeed = -1;
  public float bitrate = -1;
  /**
   * Set from event 2009's "WxH" message or from updateNetStatus, and cleared to 0 by resetState.
   * Reports send it both as the resolution string and as separate width and height floats.
   */
  public int videoWidth;
  public int videoHeight;

  /**
   * Highest EVT_PLAY_PROGRESS_MS seen in event 2005. It only grows within a session, so a backward
   * seek does not lower it.
   */
  public long maxPlayProgress = 0; // 最大播放进度

  /**
   * Source-retention marker on error code parameters; it has no members and leaves nothing in the
   * compiled class.
   */
  @Retention(RetentionPolicy.SOURCE)
  @Target(ElementType.PARAMETER)
  public @interface ErrType {
  }

  /**
   * Volatile because these fields are written both on the calling thread and on the report
   * executor, and are read by report tasks on that executor.
   */
  public volatile String domain;
  public volatile String url;
  public volatile String traceId;
  public volatile String playerId;
  public volatile String videoForm;
  public volatile String playerType;
  public volatile String decoderInfo;
  /**
   * A value of -1 means unknown. updateCacheSize fills it from the preload cache for the current
   * url, and resetCostFields returns it to -1.
   */
  public volatile long cachedSize = -1; // 缓存大小
  /**
   * Set by onVideoInfo from a positive totalBytes. resetCostFields sets it to 0 rather than -1, so
   * after the first session an unknown total is sent as 0.
   */
  public volatile long totalSize = -1; // 总大小
  /**
   * This class only reads it; it is sent as a string tag with error and first-frame reports.
   */
  public volatile int forceUseDecoder = 0;

  /**
   * Sum of finished seek times in the session, added by event 2019, or by endSession for a seek
   * still open. It is subtracted from the play duration and cleared by resetCostFields on the
   * executor.
   */
  public long totalSeekCost;//总拖动的时间
  /**
   * Cap on speed samples kept and sent. It is 0 until the executor task from initSpeedSampleLimit
   * runs, and while it is 0 onVideoInfo keeps no samples and reportPlayDuration sends none.
   */
  public int speedSampleLimit;
  /**
   * Raised by every onSeekStart call, finished or not, and cleared by resetCostFields.
   */
  public long seekCount;// 拖动的次数

  /**
   * Application context, so holding this object does not keep the activity it was built from.
   */
  public final Context appContext;
  public String businessPage;
  /**
   * Set by setExtensionInfo from a Boolean "isColdPlay" entry, and consumed by the next first
   * frame. So only one start-play report per setting carries true.
   */
  public boolean isColdPlay = false; // 是否是冷启动

  /**
   * Guessed as H264 or H265 from the url, then switched to H265 if the decoder info mentions hevc.
   * Both writes run on the executor.
   */
  public volatile String encodeType = "UNKNOWN";
  /**
   * Sum of downloadBytes from onVideoInfo for the session, sent with the duration report.
   */
  public long downloadTotalSize = 0; // 下载总大小
  public long bgDownloadTotalSize = 0; // 后台下载总大小

  /**
   * 首次开始播放周期前为 true
   */
  public boolean initPending = true;
  // 开始播放时间
  public long playStartTime;
  /**
   * Source of debug info, play info, position, duration and player type. endSession, startSession
   * and reportPrepareEvent require it to be non-null.
   */
  public VodPlayer player;
  // 视频第一帧渲染耗时
  public long firstScreenCost;
  // 是否已经开始播放过了
  public boolean hasStartedPlaying;
  // 统计对象创建时的时间戳
  public long createTime;
  /**
   * Resolved once in the constructor from the activity behind the context given there.
   */
  public String pageName;
  public MediaType sourceFileType = MediaType.VIDEO;

  public void setSourceFileType(MediaType sourceFileType) {
    this.sourceFileType = sourceFileType;
  }
  /**
   * Label from detectCloudName, sent as the MTLIVE_HOST tag. A url matching no known host keeps
   * the previous label.
   */
  public String cloudName = "UNKNOWN";
  /**
   * Starts true so that the first startSession does not end a session that never began.
   * startSession clears it and endSession sets it.
   */
  public boolean sessionStopped = true;

  // 获取app唯一标识
  public static String uuid;
  /**
   * Game timings from setExtensionInfo, where -1 means not provided. getDebugInfo prints them only
   * when they are positive.
   */
  public volatile long gameFirstCardCost = -1;
  public volatile long gameClickTabFirstCardCost = -1;
  public volatile long gameIsFirstVideo = -1;
  /**
   * First-frame stage timings copied from the player's debug info by updateDebugInfo, where -1
   * means absent. resetState sets them to 0 instead.
   */
  public volatile long dnsCost = -1;
  public volatile long httpLinkCost = -1;
  public volatile long openStreamCost = -1;
  public volatile long parsingStreamCost = -1;
  public volatile long videoDecodeCost = -1;
  /**
   * Time the last non-empty url was accepted by setVideoUrl. The prepared and render costs are
   * measured from it.
   */
  public long urlSetTime;
  /**
   * When positive, endSession uses it instead of the current time as the end of pauses and seeks.
   * resetState clears it.
   */
  public long lastEventTime;
  // 本次播放周期内卡顿的总时长
  public long totalFrozenDuration;
  // 是否处于卡顿中
  public boolean isFrozen;
  // 卡顿开始时的时间戳
  public long frozenStartTime;
  /**
   * True between a loop restart (event 6001) and that loop's first frame (event 2004), so only
   * that frame reports a loop cost.
   */
  public boolean isLooping = false;
  //标记循环播放开始的时间戳，方便统计循环播放的耗时
  public long loopStartTime;
  // 暂停的总时间
  public long totalPauseTime;
  // 暂停开始时的时间戳
  public long pauseStartTime;
  // 循环播放的总次数
  public int loopCount = 0;
  public int playIndex = 1;

  /**
   * Stores the uuid in the static field shared by all instances and resolves the page name. It
   * also queues trace id, player id and sample-limit setup on the executor, so those stay null or
   * 0 until the executor has run them.
   */
  public MTVodPlayerStatistic(Context context, VodPlayer player, String businessPage) {
    appContext = context.getApplicationContext();
    this.player = player;
    this.createTime = System.currentTimeMillis();
    this.businessPage = businessPage;
    // Static, so the latest constructed instance's lookup is the one every instance sends.
    uuid = GetUUID.getInstance().getUUID(context);
    this.pageName = getPageName(getActivity(context));
    Pair<String, String> abTestKey = PlayerProviderConfig.getAbTestKeyValue();
    this.abTestKey = abTestKey.first;
    abTestValue = abTestKey.second;
    initTraceId();
    initPlayerId();
    initSpeedSampleLimit();
  }

  /**
   * endSession passes loopCount + 1, so one pass plus two loops reports 3. commonParams is built
   * here so that its timestamp is the call time, not the time the task runs.
   */
  public void reportPlayCount(final int playCount, final String pageTag) {
    Log.i(TAG, "reportPlayCount: " + playCount);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // 上报播放数
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_COUNT", (float) playCount);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * Sends a fixed 1 per session start; startSession calls it after the new url is set.
   */
  public void reportPlayTotalCount(final String pageTag) {
    Log.i(TAG, "reportPlayCount: ");
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // 上报播放数
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_TOTAL_COUNT", 1f);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * costMs is the wall-clock play time minus pauses and seeks, and oldStatusCostMs is the
   * position-based value. The download totals and seek figures are read when the task runs, which
   * is still before resetCostFields, queued later by endSession, clears them.
   */
  public void reportPlayDuration(final int costMs, final int oldStatusCostMs, final String pageTag,
          final String[] speedSamples, final long maxPlayProgress) {
    Log.i(TAG, "reportPlayDuration: " + costMs);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // 上报播放时长
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_DURATION", (float) costMs);
        // 保持旧的指标
        values.put("MTLIVE_VIDEO_PLAY_DURATION_OLD", (float) oldStatusCostMs);

        values.put("MTLIVE_VIDEO_DOWNLOAD_TOTAL_SIZE", (float) downloadTotalSize);
        values.put("MTLIVE_VIDEO_BG_DOWNLOAD_TOTAL_SIZE", (float) bgDownloadTotalSize);
        values.put("MTLIVE_VIDEO_MAX_PLAY_DURATION", (float) maxPlayProgress);
        values.put("MTLIVE_SEEK_COUNT", (float) seekCount);
        values.put("MTLIVE_SEEK_DURATION", (float)totalSeekCost);


        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        // 添加下载速度采样数据（最多 speedSampleLimit 个采样点）
        int maxSamples = speedSampleLimit;
        // The tag is added only when there is at least one sample and the limit is positive;
        // otherwise it is left out.
        if (speedSamples != null && speedSamples.length > 0 && maxSamples > 0) {
          String sampledSpeeds = "";
          int speedsLength = speedSamples.length;
          // With no more samples than the limit, all of them are joined with commas, so ["120",
          // "300"] becomes "120,300".
          if (speedsLength <= maxSamples) {
            // 上报全部元素
            for (int i = 0; i < speedSamples.length; i++) {
              // The empty check keeps a comma from leading the joined string.
              sampledSpeeds = TextUtils.isEmpty(sampledSpeeds) ?
                      speedSamples[i] : (sampledSpeeds + "," + speedSamples[i]);
            }
          } else {
            // 均匀采样 maxSamples 个
            float step = (float) speedsLength / (float) maxSamples;
            for (int i = 0; i < maxSamples; i++) {
              int index = (int) (i * step);
              if (index >= speedSamples.length) {
                break;
              }
              sampledSpeeds = TextUtils.isEmpty(sampledSpeeds) ?
                      speedSamples[index] : (sampledSpeeds + "," + speedSamples[index]);
            }
          }
          tag.put("MTLIVE_VIDEO_DOWNLOAD_SPEED", sampledSpeeds);
        }
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }


  /**
   * 上报播放器播放失败次数指标 key 为 MTLIVE_VIDEO_PLAY_FAILED_COUNT
   */
  public void reportPlayError(@ErrType final int errCode, final String pageTag) {
    Log.i(TAG, "reportPlayErrorCount: " + errCode);
    final Map<String, String> commonParams = buildCommonParams();
    // The count is 1 for a failure before the first frame and 3 after it. Only the first case adds
    // the start-up stage costs, since those describe the failed start.
    final float failedCount = hasStartedPlaying ? 3 : 1;
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_FAILED_COUNT", failedCount);
        if (failedCount == 1) {
          values.putAll(getCostMetrics());
        }
        // 上报错误码
        values.put("MT_VOD_PLAY_ERROR_CODE", (float) errCode);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        tag.put("MTLIVE_VIDEO_DECODER_NAME", decoderInfo);
        tag.put("MTLIVE_VIDEO_FORCE_USE_DECODER", String.valueOf(forceUseDecoder));
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 上报播放中断/重试次数指标
   */
  public void reportReconnectCount(final int count, final int errCode, final String pageTag) {
    // count is the session's running reconnect number, so toYesNo tags the first reconnect YES and
    // later ones NO.
    Log.i(TAG, "reportPlayErrorCount: ");
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_RECONNECT_COUNT", (float) count);
        values.put("MT_VOD_PLAY_ERROR_CODE", (float) errCode);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        tag.put("MTLIVE_VIDEO_PLAY_IS_FIRST_RECONNECT", toYesNo(count));
        Log.i(TAG, "reportPlayErrorCount: tag = " + tag.toString());
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 上报经历视频卡顿次数。
   */
  public void reportFrozenCount(final int count, final String pageTag) {
    // count is the stall number within the session, starting at 1, so only the first stall is
    // tagged YES.
    Log.i(TAG, "reportVideoFrozenCount: " + count);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_FROZEN_COUNT", (float) count);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        tag.put("MTLIVE_VIDEO_PLAY_IS_FIRST_FROZEN", toYesNo(count));
        Log.i(TAG, "reportVideoFrozenCount: tag" + tag.toString());
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 上报经过视频卡顿时长。
   */
  public void reportFrozenDuration(final float duration, final String pageTag) {
    // Duration in milliseconds from the stall start to event 2014, or to endSession for a stall
    // still open.
    Log.i(TAG, "reportVideoFrozenDuration: " + duration);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PLAY_FROZEN_DURATION", duration);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 上报视频 prepared 耗时。
   * 设置视频地址到预处理完成。
   */
  public void reportPreparedCost(final float cost, final String pageTag) {
    // Called on event 2013 with the time since urlSetTime.
    Log.i(TAG, "reportVideoPreparedCost: " + cost);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_PREPARED_COST", cost);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        Log.i(TAG, "reportVideoPreparedCost: " + tag.toString());
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 上报视频渲染耗时
   * <p>
   * 设置视频地址到开始视频渲染。
   */
  public void reportRenderCost(final float cost, final String pageTag) {
    // Called on event 3011 with the time since urlSetTime.
    Log.i(TAG, "reportVideoRenderCost: " + cost);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_RENDER_COST", cost);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        Log.i(TAG, "reportVideoRenderCost: " + tag.toString());
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * Clears per-session state on the calling thread and sets both counters back to 1, so the next
   * first stall or reconnect is tagged YES. Stage costs become 0 here rather than -1. The other
   * cost fields are cleared later by resetCostFields on the executor.
   */
  public void resetState() {
    hasStartedPlaying = false;
    isColdPlay = false;
    isFrozen = false;
    firstScreenCost = 0;
    dnsCost = 0;
    httpLinkCost = 0;
    openStreamCost = 0;
    parsingStreamCost = 0;
    videoDecodeCost = 0;

    loopStartTime = 0;
    pauseStartTime = 0;
    totalPauseTime = 0;
    lastEventTime = 0;
    frozenStartTime = 0;
    totalFrozenDuration = 0;
    isLooping = false;
    isSeeking = false;
    lastSeekCost = 0;
    seekStartTime = 0;
    loopCount = 0;
    reconnectCount = 1;
    frozenCount = 1;
    videoHeight = 0;
    videoWidth = 0;
    cloudName = "UNKNOWN";

    urlSetTime = 0;
    playStartTime = 0;
    // The sample list exists only after initialize(), so it may still be null.
    if (downloadSpeedSamples != null) {
      downloadSpeedSamples.clear();
    }
    resetCostFields();
  }

  /**
   * 从Map中獲取Long對象
   */
  public final long getLongFromMap(Map<String, Object> debugInfo, String key, int defValue) {
    // Returns the value only for Integer or Long entries. A null map, a missing key, or any other
    // type such as a String or Double gives defValue.
    if (debugInfo == null) {
      return defValue;
    }
    Object value = debugInfo.get(key);
    if (value instanceof Integer) {
      return (Integer) value;
    } else if (value instanceof Long) {
      return (Long) value;
    }
    return defValue;
  }

  /**
   * An empty or null url changes nothing, including urlSetTime. Otherwise the encode type, cache
   * size and cloud name updates are queued on the executor, and those tasks read url when they
   * run.
   */
  public void setVideoUrl(String videoUrl) {
    if (TextUtils.isEmpty(videoUrl)) {
      return;
    }
    url = videoUrl;
    // A url containing "_h265" is tagged H265 and any other H264; updateDebugInfo may later switch
    // it to H265 from the decoder name.
    if (videoUrl.contains("_h265")) {
      updateEncodeType("H265");
    } else {
      updateEncodeType("H264");
    }
    updateCacheSize();
    // An exception here leaves the previous domain in place.
    try {
      domain = Uri.parse(videoUrl).getHost();
    } catch (Throwable throwable) {
    }
    urlSetTime = System.currentTimeMillis();
    detectCloudName(videoUrl);
  }

  /**
   * Reads the player's debug info on the executor and copies the decoder name and five first-frame
   * stage timings into fields. A missing timing becomes -1, and an exception stops the copy
   * quietly.
   */
  public void updateDebugInfo() {
    if (player == null) {
      return;
    }
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Checked again because the public player field may have been set to null before the task
        // runs.
        if (player != null) {
          try {
            Map<String, Object> debugInfo = player.getDebugInfo();
            if (debugInfo != null) {
              // 更新解码方式
              Object obj = debugInfo.get("DEBUG_INFO_VDEC_INFO");
              if (obj instanceof String) {
                String infoString = obj.toString();
                // Only a name containing hevc changes the type; any other decoder keeps the
                // url-based guess.
                if (infoString.contains("hevc")) {
                  encodeType = "H265";
                }
                decoderInfo = obj.toString();
              }
              dnsCost = getLongFromMap(debugInfo, "DEBUG_INFO_FIRST_FRAME_DNS_COST", -1);
              httpLinkCost = getLongFromMap(debugInfo,
                      "DEBUG_INFO_FIRST_FRAME_HTTP_LINK_COST",
                      -1);
              openStreamCost = getLongFromMap(debugInfo,
                      "DEBUG_INFO_FIRST_FRAME_OPEN_STREAM_COST",
                      -1);
              parsingStreamCost = getLongFromMap(debugInfo,
                      "DEBUG_INFO_FIRST_FRAME_PARSE_STREAM_COST",
                      -1);
              videoDecodeCost = getLongFromMap(debugInfo,
                      "DEBUG_INFO_FIRST_FRAME_VIDEO_DECODE_COST",
                      -1);
            }
          } catch (Throwable throwable) {

          }
        }
      }

    });
  }

  /**
   * 所有事件需包含common_time_millis这个公共参数
   */
  @NonNull
  public final Map<String, String> buildCommonParams() {
    // Built on the calling thread by every report method, so common_time_millis is the moment the
    // report was requested.
    Map<String, String> params = new HashMap<>();
    params.put("common_time_millis", String.valueOf(System.currentTimeMillis()));
    return params;
  }

  /**
   * Produces "vod_<uuid>_<businessPage>_<millis>_<n>" with n from 0 to 9999; both the trace id and
   * the player id use this format.
   */
  public final String createTraceId() {
    return "vod_" + uuid + "_" + businessPage + "_" + System.currentTimeMillis() + "_"
            + new Random().nextInt(10000);
  }

  /**
   * Unwraps one ContextWrapper level only. An application context or a deeper wrapper gives null,
   * and the page name then becomes "UNKNOWN".
   */
  public final Activity getActivity(Context context) {
    if (context == null) {
      return null;
    } else if (context instanceof Activity) {
      return (Activity) context;
    } else if (context instanceof ContextWrapper) {
      Context baseContext = ((ContextWrapper) context).getBaseContext();
      if (baseContext instanceof Activity) {
        return (Activity) baseContext;
      }
    }
    return null;
  }

  /**
   * Always holds the five stage costs. Bitrate and fps from the player's play info are added only
   * when both keys are present and parse, because a null player, a missing key or a bad number
   * throws and is ignored. When merged after buildFloatParams, these entries replace its
   * MTLIVE_VIDEO_BITRATE and MTLIVE_FPS.
   */
  @NonNull
  public Map<String, Float> getCostMetrics() {
    Map<String, Float> value = new HashMap<>();
    value.put("MTLIVE_VIDEO_DNS_RESOLUTION_COST", (float) dnsCost);
    value.put("MTLIVE_VIDEO_HTTP_LINKAGE_COST", (float) httpLinkCost);
    value.put("MTLIVE_VIDEO_OPEN_STREAM_COST", (float) openStreamCost);
    value.put("MTLIVE_VIDEO_PARSING_STREAM_COST", (float) parsingStreamCost);
    value.put("MTLIVE_VIDEO_VIDEO_DECODE_COST", (float) videoDecodeCost);
    try {
      Map<String, Object> playerInfo = player.getPlayInfo();
      if (playerInfo != null) {
        float bitrate = Float.parseFloat(playerInfo.get("COMMON_INFO_BITRATE").toString());
        float fps = Float.parseFloat(playerInfo.get("COMMON_INFO_FPS").toString());
        value.put("MTLIVE_VIDEO_BITRATE", bitrate);
        value.put("MTLIVE_FPS", fps);
      }
    } catch (Throwable e) {
      //ignore
    }

    return value;
  }

  /**
   * 生成 QosStatistic 上报模型
   */
  public final QosStatistic buildStatRecord(String url) {
    // An empty argument falls back to the current url field.
    QosStatistic statistic = new QosStatistic();
    statistic.businessType = BusinessType.VOD;
    statistic.playerType =
            player == null ? PlayerType.UNKNOW : getPlayerType(player.getPlayerType());
    statistic.timestamp = System.currentTimeMillis();
    statistic.url = TextUtils.isEmpty(url) ? this.url : url;
    statistic.resolution = videoWidth + "x" + videoHeight;
    return statistic;
  }

  /**
   * 根据播放器实例生成播放器类型。
   */
  public final PlayerType getPlayerType(int playState) {
    // Maps player types 1 to 4 onto PlayerType; any other value, 0 included, gives UNKNOW.
    switch (playState) {
      case 1:
        return PlayerType.MT_VOD_PLAYER;
      case 2:
        return PlayerType.TX_VOD_PLAYER;
      case 3:
        return PlayerType.ANDROID_VOD_PLAYER;
      case 4:
        return PlayerType.KS_VOD_PLAYER;
      default:
        return PlayerType.UNKNOW;
    }
  }

  /**
   * 返回调用播放器的源界面名称。
   */
  public final String getPageName(Activity activity) {
    // Pages opened with an mrn_biz query parameter are named "rn|biz|entry|component", so
    // mrn_biz=a, mrn_entry=b and mrn_component=c give "rn|a|b|c", and a missing entry prints as
    // null. Other activities use their class name.
    if (activity != null) {
      Intent intent = activity.getIntent();
      Uri data = intent.getData();
      if (data != null) {
        String bizName = data.getQueryParameter("mrn_biz");
        if (!TextUtils.isEmpty(bizName)) {
          return "rn|" + bizName + "|" + data.getQueryParameter("mrn_entry")
                  + "|" + data.getQueryParameter("mrn_component");
        }
      }
      return activity.getClass().getName();
    } else {
      return "UNKNOWN";
    }
  }

  /**
   * Builds display strings from the cached fields only, without calling the player. The
   * first-screen line appends each stage cost, and the game lines appear only when their timings
   * are positive.
   */
  public Map<String, Object> getDebugInfo() {
    Map<String, Object> infoList = new HashMap<>();

    infoList.put("DEBUG_INFO_METADATA",
            videoWidth + "*" + videoHeight + "," + (bitrate > 0 ? bitrate : 0) + "kbs," + fps
                    + "fps");
    StringBuffer buff = new StringBuffer();
    buff.append(";");
    buff.append(" DNS:");
    buff.append(dnsCost);
    buff.append("ms;");

    buff.append(" HTTP:");
    buff.append(httpLinkCost);
    buff.append("ms;");

    buff.append(" 打开流:");
    buff.append(openStreamCost);
    buff.append("ms;");

    buff.append(" 探测流:");
    buff.append(parsingStreamCost);
    buff.append("ms;");

    buff.append(" 解码:");
    buff.append(videoDecodeCost);
    buff.append("ms;");
    // Shown only when both game timings are positive, so 900 and 400 show 500ms.
    if (gameClickTabFirstCardCost > 0 && gameFirstCardCost > 0) {
      buff.append(" bu耗时:");
      buff.append(gameClickTabFirstCardCost - gameFirstCardCost);
      buff.append("ms;");
    }
    if (gameFirstCardCost > 0) {
      buff.append(" buPlay耗时:");
      buff.append(gameFirstCardCost);
      buff.append("ms;");
    }
    infoList.put("DEBUG_INFO_FIRST_SCREEN",
            firstScreenCost + "ms" + buff);
    infoList.put("DEBUG_INFO_DOWNLOAD_SPEED", netSpeed + "kB/s");
    infoList.put("DEBUG_INFO_SEEK_COST", lastSeekCost + "ms");
    // frozenCount starts at 1 and holds the number for the next stall, so one less is the stalls
    // seen: after two stalls it is 3 and 2 is shown.
    infoList.put("DEBUG_INFO_BUFFERING",
            (frozenCount - 1) + "," + totalFrozenDuration + "ms");
    infoList.put("DEBUG_INFO_ADEC_INFO",
            " , ," + (audioBitrate / 1000) + "kbs, hz, channel");
    infoList.put("DEBUG_INFO_VDEC_INFO", " , ," + (videoBitrate / 1000) + "kbs");
    return infoList;
  }

  /**
   * Values may be null, such as traceId before its executor task runs. extraInfo entries can
   * replace any earlier key, but MTLIVE_VIDEO_IS_PREFETCH is put after them and is always "false".
   */
  public final Map<String, String> buildStringParams() {
    Map<String, String> value = new HashMap<>();
    value.put("MTLIVE_BUSINESS_PAGE", businessPage);
    value.put("MTLIVE_VIDEO_PLAYER_TYPE", playerType);
    value.put("MTLIVE_VIDEO_FORM", videoForm);
    // 视频编码类型
    value.put("MTLIVE_VIDEO_ENCODE_TYPE", encodeType);
    value.put("MTLIVE_TRACE_ID", traceId);
    value.put("MTLIVE_VIDEO_PLAYER_ID", playerId);
    value.put("MTLIVE_PAGE_NAME", pageName);
    value.put("MTLIVE_ABTEST_KEY", abTestKey);
    value.put("MTLIVE_ABTEST_VALUE", abTestValue);
    value.put("MTLIVE_RESOLUTION", videoWidth + "x" + videoHeight);
    value.put("MTLIVE_HOST", cloudName);
    value.put("MTLIVE_DOMAIN", domain);
    // 视频编码
    value.put("MTPLAYER_VIDEO_CODEC", decoderInfo);
    value.put("MTVOD_SOURCE_FILE_TYPE", sourceFileType.getType());
    value.put("MTLIVE_LOCAL_VOD_TIMESTAMP", String.valueOf(System.currentTimeMillis()));
    if (extraInfo != null) {
      value.putAll(extraInfo);
    }
    value.put("MTLIVE_VIDEO_IS_PREFETCH", String.valueOf(false));
    return value;
  }

  /**
   * Base metric map for reports: CPU usage, the latest network values (-1 when unknown), and the
   * size and dimension fields as they are when the task runs.
   */
  public final Map<String, Float> buildFloatParams() {
    Map<String, Float> map = new HashMap<>();
    map.put("MTLIVE_CPU_APP", CpuUsage.getAppCpuUsage());
    map.put("MTLIVE_CPU_SYS", CpuUsage.getSystemCpuUsage());
    map.put("MTLIVE_FPS", fps);
    map.put("MTLIVE_VIDEO_BITRATE", videoBitrate);
    map.put("MTLIVE_AUDIO_BITRATE", audioBitrate);
    map.put("MTLIVE_AV_SPEED", netSpeed);
    map.put("MTLIVE_VIDEO_OUT_OF_DIFF_TIME", avDiff);
    map.put("MTLIVE_LOCAL_VOD_TIMESTAMP", System.currentTimeMillis() * 1.0f);
    map.put("MTLIVE_VIDEO_WIDTH", (float) videoWidth);
    map.put("MTLIVE_VIDEO_HEIGHT", (float) videoHeight);
    map.put("MTLIVE_VIDEO_CACHED_SIZE", (float)cachedSize);
    map.put("MTLIVE_VIDEO_TOTAL_SIZE", (float)totalSize);
    return map;
  }

  /**
   * Converts the four boxed number types to float; null or any other type, a String included,
   * gives defValue.
   */
  public final float toFloatValue(Object o, float defValue) {
    if (o instanceof Long) {
      return ((Long) o).floatValue();
    } else if (o instanceof Integer) {
      return ((Integer) o).floatValue();
    } else if (o instanceof Float) {
      return ((Float) o).floatValue();
    } else if (o instanceof Double) {
      return ((Double) o).floatValue();
    }
    return defValue;
  }


  /**
   * 点播通用埋点
   */
  public void reportEventCost(final int eventId, final long cost) {
    // Reports the event id and its cost against the current url rather than a page tag.
    Log.i(TAG, "reportEventCost: event: " + eventId + ", cost: " + cost);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTVOD_EVENT_ID", (float) eventId);
        values.put("MTVOD_EVENT_COST", (float) cost);
        QosStatistic stat = buildStatRecord(url);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 扩展埋点
   */
  public void setExtensionInfo(final Map<String, Object> infoMap) {
    // Takes the game timings and the cold-play flag on the calling thread. Only when
    // MTLIVE_NEED_REPORT is Boolean true does it queue a report of every entry. The map is read
    // later on the executor, so changes the caller makes to it afterwards can appear in the
    // report.
    Log.i(TAG, "setExtensionInfo: " + (infoMap == null ? "null" : infoMap.toString()));
    final Map<String, String> commonParams = buildCommonParams();
    if (infoMap == null) {
      return;
    }
    // The three game fields are read only when the first-card key is present; companion keys that
    // are absent become -1.
    if (infoMap.containsKey("GAME_VIDEO_START_PLAY_COST_NEW_FIRST_CARD")) {
      gameFirstCardCost = getLongFromMap(infoMap, "GAME_VIDEO_START_PLAY_COST_NEW_FIRST_CARD", -1);
      gameClickTabFirstCardCost = getLongFromMap(infoMap,
              "GAME_VIDEO_START_PLAY_COST_NEW_CLICK_TAB_FIRST_CARD", -1);
      gameIsFirstVideo = getLongFromMap(infoMap, "GAME_VIDEO_IS_FIRST_VIDEO", -1);
    }
    Object isColdPlayObj = infoMap.get("isColdPlay");
    if (isColdPlayObj instanceof Boolean) {
      isColdPlay = (boolean) isColdPlayObj;
    }
    Object needReportObj = infoMap.get("MTLIVE_NEED_REPORT");
    boolean needReport =
            needReportObj instanceof Boolean ? (boolean) needReportObj : false;
    if (needReport) {
      reportExecutor.execute(new Runnable() {
        @Override
        public void run() {
          // 上报埋点
          Map<String, Float> values = buildFloatParams();
          Map<String, String> tag = buildStringParams();
          tag.putAll(commonParams);

          // Number entries go to both the metric and tag maps, String entries only to tags, and
          // other values are left out, including the Boolean MTLIVE_NEED_REPORT itself. Entry keys
          // can replace built tags of the same name.
          for (Map.Entry<String, Object> entry : infoMap.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (key == null || value == null) {
              continue;
            }
            if (isNumberValue(value)) {
              // 数字类型上报到values中
              float targetValue = toFloatValue(value, -1);
              values.put(key, targetValue);
              // 同时上报到tag中方便线上分析查询
              tag.put(key, String.valueOf(value));
            } else if (value instanceof String) {
              // 如果是String类型，则上报到tag中
              try {
                tag.put((String) entry.getKey(), (String) value);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }
          // 构建统计记录
          QosStatistic stat = buildStatRecord(url);
          // 上报到统计系统
          QosReporter.report(appContext, stat, values, tag);
        }
      });
    }
  }

  /**
   * 上报重头循环播放首帧渲染耗时指标。
   *
   * @param cost 耗时时长，单位毫秒。
   */
  public void reportLoopCost(final float cost, final String pageTag) {
    // Called on event 2004 with the time since event 6001.
    Log.i(TAG, "reportFirstFrameDuration: " + cost);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_LOOP_PLAY_COST", cost);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        Log.i(TAG, "reportFirstFrameDuration: " + tag.toString());
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  /**
   * 上报播放器首帧渲染耗时指标。
   */
  public void reportStartPlayCost(final float cost, final String pageTag, final boolean isColdPlay) {
    // Adds the stage costs and the two cost-bucket tags to the first-frame metric. It then sends
    // device info once across all instances, because isFirstFrameReported is static and is set
    // only here.
    Log.i(TAG, "reportFirstFrameDuration: " + cost);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_START_PLAY_COST", cost);
        values.putAll(getCostMetrics());
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        tag.put("MTLIVE_VIDEO_FORCE_USE_DECODER", String.valueOf(forceUseDecoder));
        // Both bucket tags come from the same cost: 150 ms gives From100To200ms and 100ms.
        tag.put("MTLIVE_VIDEO_START_PLAY_COST_LEVEL", toStartPlayCostLevel(cost));
        tag.put("MTLIVE_VIDEO_NOT_PLAY_COST_LEVEL", toNotPlayCostLevel(cost));
        tag.put("MTLIVE_VIDEO_DECODER_NAME", decoderInfo);
        tag.put("isColdPlay", String.valueOf(isColdPlay));
        Log.i(TAG, "reportFirstFrameDuration: values = " + values.toString());
        Log.i(TAG, "reportFirstFrameDuration: tag = " + tag.toString());
        QosReporter.report(appContext, stat, values, tag);
        if (!isFirstFrameReported) {
          isFirstFrameReported = true;
          reportDeviceInfo();
        }
      }
    });
  }

  /**
   * 上报 MediaCodec 创建失败指标
   */
  public void reportMediaCodecCreateFailed(final int errno, final String pageTag) {
    Log.i(TAG, "reportMediaCodecCreateFailed: " + errno);
    final Map<String, String> commonParams = buildCommonParams();
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, Float> values = buildFloatParams();
        values.put("MTLIVE_VIDEO_CREATE_MEDICCODEC_FAILED", (float) errno);
        QosStatistic stat = buildStatRecord(pageTag);
        Map<String, String> tag = buildStringParams();
        tag.putAll(commonParams);
        QosReporter.report(appContext, stat, values, tag);
      }
    });
  }

  public Map<String, String> extraInfo;

  public String abTestKey;
  public String abTestValue;
  public List<String> downloadSpeedSamples; // 下载速度采样点列表

  /**
   * Sends the prepare event through setExtensionInfo with MTLIVE_NEED_REPORT set, so every entry
   * is reported; player must be non-null.
   */
  public void reportPrepareEvent() {
    Map<String, Object> extraInfo = new HashMap<>();
    extraInfo.put("MTLIVE_NEED_REPORT", true);
    extraInfo.put("MTLIVE_LOCAL_VOD_TIMESTAMP", System.currentTimeMillis());
    // The zero-padded digits are parsed as one int. With player type 1 the string is
    // "02000101014", which parses to 2000101014.
    extraInfo.put("MTLIVE_VOD_EVENT", Integer.parseInt(String.format(Locale.US, "%06d%02d%02d%01d",
            20001, 1, player.getPlayerType(), 4)));
    setExtensionInfo(extraInfo);
  }

  /**
   * 当前缓存大小。
   */
  public long getCurrentCachedSize() {
    // Returns -1 while the size is unknown.
    return cachedSize;
  }

  /**
   * 上报设备适配信息
   */
  public void reportDeviceInfo() {
    // Sends the screen size, refresh rate, HDR support and memory size as tags with an empty
    // metric map, without the shared tag fields.
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, String> values = new HashMap<String, String>();
        boolean isHdr = DeviceInfo.isHdr2(appContext);
        float refreshRate = DeviceInfo.getRefreshRate2(appContext);
        int screenWidth = DeviceInfo.getScreenWidth(appContext);
        int screenHeight = DeviceInfo.getScreenHeight(appContext);
        int ramSize = (int) DeviceInfo.getTotalMemoryMb(appContext);
        values.put("MTVOD_DEVICE_INFO_HDR", String.valueOf(isHdr));
        values.put("MTVOD_DEVICE_INFO_FPS", String.valueOf(refreshRate));
        values.put("MTVOD_DEVICE_INFO_SCREEN_WIDTH", String.valueOf(screenWidth));
        values.put("MTVOD_DEVICE_INFO_SCREEN_HEIGHT", String.valueOf(screenHeight));
        values.put("MTVOD_DEVICE_INFO_RAM", String.valueOf(ramSize));
        values.put("MTVOD_DEVICE_INFO_PLAYER_VERSION", "1.0");
        Log.i(TAG, "reportDeviceInfo: " + values.toString());
        QosStatistic qosStatistic = buildStatRecord(url);
        QosReporter.report(appContext, qosStatistic, new HashMap<String, Float>(), values);
      }
    });
  }

  /**
   * 更新网络状态统计信息
   */
  public void updateNetStatus(VodPlayer player, final Bundle param) {
    // player and param must be non-null, as this log line calls toString on both. A missing or
    // non-numeric value becomes -1, width and height included, and an exception stops the update
    // quietly.
    Log.d(TAG, String.format("[NET_STATUS] player:%s   param:%s", player.toString(),
            param.toString()));
    try {
      avDiff = toFloatValue(param.get("AVDIFF"), -1);
      fps = toFloatValue(param.get("VIDEO_FPS"), -1);
      bitrate = toFloatValue(param.get("BITRATE"), -1);
      videoBitrate = toFloatValue(param.get("VIDEO_BITRATE"), -1);
      audioBitrate = toFloatValue(param.get("AUDIO_BITRATE"), -1);
      // For player type 4, netSpeed keeps its last value.
      if (this.player != null && this.player.getPlayerType() != 4) {
        netSpeed = toFloatValue(param.get("NET_SPEED"), -1);
      }
      videoWidth = (int) toFloatValue(param.get("VIDEO_WIDTH"), -1);
      videoHeight = (int) toFloatValue(param.get("VIDEO_HEIGHT"), -1);
      // The tag comes from the passed player, while the net speed check above uses the field.
      playerType = getPlayerType(player.getPlayerType()).getValue();
    } catch (Throwable throwable) {
      // 不能因为统计影响业务
    }
  }

  /**
   * 结束当前播放周期并上报统计数据。
   */
  public void endSession() {
    // Closes the session. It finishes an open stall, pause and seek, computes the duration,
    // reports duration and count, and then resets. Play time is end minus start, pauses and seeks:
    // a start of 1000, an end of 11000, 2000 paused and 500 seeking give 7500. player must be
    // non-null.
    long currentTimeMillis = System.currentTimeMillis();
    long currentTime = currentTimeMillis;
    if (lastEventTime > 0) {
      currentTime = lastEventTime;
    }
    sessionStopped = true;
    // 上报播放卡顿时长
    if (isFrozen && hasStartedPlaying && !isSeeking) {
      reportFrozenDuration(System.currentTimeMillis() - frozenStartTime, url);
      isFrozen = false;
      totalFrozenDuration += (System.currentTimeMillis() - frozenStartTime);
      Log.i(TAG,
              "lp_load: " + frozenStartTime + ":" + System.currentTimeMillis() + "==" + totalFrozenDuration);
    }
    int playCost = 0;
    // Position-based duration: a position of 3000 with loopCount 2 and a duration of 10000 gives
    // 23000.
    int floatCost = player.getCurrentPosition() + loopCount * player.getDuration();
    // An open pause or seek is closed at the end time so that it is taken out of the duration.
    if (pauseStartTime > 0) {
      totalPauseTime = totalPauseTime + (currentTime - pauseStartTime);
      pauseStartTime = 0l;
    }
    if (seekStartTime > 0) {
      totalSeekCost = totalSeekCost + (currentTime - seekStartTime);
      lastSeekCost = currentTime - seekStartTime;
      seekStartTime = 0l;
    }
    if (playStartTime > 0) {
      playCost = (int) (currentTime - playStartTime - totalPauseTime - totalSeekCost);
    }
    // The duration is reported only if either value is positive, but the play count is always
    // reported.
    if (floatCost > 0 || playCost > 0) {
      // downloadSpeedSamples 转换为String数组
      String[] speedArray = downloadSpeedSamples == null ? null :
              downloadSpeedSamples.toArray(new String[0]);
      reportPlayDuration(playCost, floatCost, url, speedArray, maxPlayProgress);
    }
    reportPlayCount(loopCount + 1, url);
    resetState();
  }

  /**
   * A second call before resume overwrites the start, so only the latest pause interval is
   * counted.
   */
  public synchronized void markPauseStart() {
    pauseStartTime = System.currentTimeMillis();
  }

  /**
   * 监听播放状态变更
   */
  public void onPlayEvent(VodPlayer player, int event, final Bundle param) {
    // Negative events are errors and end handling after reportPlayError; other events update
    // timing fields or queue reports by event number.
    if (event != 2005) {
      Log.d(TAG, String
              .format("[PLAY_EVENT] player:%s event: %d-%s  param:%s", player.toString(), event,
                      "", param.toString()));
    }

    if (event < 0) {
      reportPlayError(event, url);
      return;
    }
    switch (event) {
      // 播放器分辨率信息
      case 2009:
        try {
          String infoStr = param.getString("EVT_MSG");
          if (infoStr != null) {
            // EVT_MSG is expected as "WxH", so "1280x720" sets 1280 and 720; a malformed message
            // is ignored.
            String[] wh = infoStr.split("x");
            int width = Integer.parseInt(wh[0]);
            int height = Integer.parseInt(wh[1]);
            this.videoWidth = width;
            this.videoHeight = height;
          }
        } catch (Throwable e) {
        }
        break;
      // 播放进度
      case 2005:
        if (param != null) {
          try {
            long newProgress = param.getInt("EVT_PLAY_PROGRESS_MS", 0);
            maxPlayProgress = (newProgress > maxPlayProgress) ? newProgress : maxPlayProgress;
          } catch (Throwable ignore) {
          }
        }
        break;
      case 2006:
        // Same effect as markPauseStart, but without its lock.
        pauseStartTime = System.currentTimeMillis();
        break;
      // 播放准备完成
      case 2013:
        // 视频设置URL到播放器准备完成
        reportPreparedCost(System.currentTimeMillis() - urlSetTime, url);
        break;
      // 视频开始渲染之后
      case 3011:
        // 视频设置URL到视频开始渲染
        reportRenderCost(System.currentTimeMillis() - urlSetTime, url);
        break;
      // 视频第一帧出现
      case 2003:
        // Queued before the start-play report, so on the single-thread executor the stage costs
        // are already fresh when getCostMetrics reads them.
        updateDebugInfo();
        long playCost = System.currentTimeMillis() - playStartTime;
        boolean isColdStart = false;
        // The cold flag is consumed here, so only the first frame after setExtensionInfo set it
        // reports true.
        if (isColdPlay) {
          isColdPlay = false;
          isColdStart = true;
          reportStartPlayCost(playCost, url, isColdStart);
        } else {
          reportStartPlayCost(playCost, url, false);
        }
        // Stalls count only from here on.
        hasStartedPlaying = true;
        // 记录视频第一帧渲染耗时
        firstScreenCost = playCost;
        break;
      case 2103:
        int errCode = 0;
        try {
          errCode = param.getInt("EVT_ID");
        } catch (Throwable throwable) {
        }
        reportReconnectCount(reconnectCount, errCode, url);
        // The counter moves after reporting, so the first reconnect reports 1 and is tagged YES.
        reconnectCount++;
        break;
      case 6001:
        // 开始循环播放
        hasStartedPlaying = false;
        isLooping = true;
        this.loopStartTime = System.currentTimeMillis();
        loopCount++;
        break;
      case 2004:
        // 循环播放第一帧渲染
        if (isLooping) {
          isLooping = false;
          hasStartedPlaying = true;
          reportLoopCost(System.currentTimeMillis() - loopStartTime, url);
        }
        break;
      case 2007:
        if (hasStartedPlaying && !isSeeking) {
          // 视频画面卡顿
          isFrozen = true;
          frozenStartTime = System.currentTimeMillis();
          reportFrozenCount(frozenCount, url);
          frozenCount++;
        }
        break;
      case 2014:
        if (isFrozen && hasStartedPlaying && !isSeeking) {
          long frozenDuration = System.currentTimeMillis() - frozenStartTime;
          reportFrozenDuration(frozenDuration, url);
          // Writes the duration into the event bundle as EVT_PARAM1, so code reading the same
          // bundle after this call sees it; param must be non-null.
          param.putLong("EVT_PARAM1", frozenDuration);
          isFrozen = false;
          totalFrozenDuration += (System.currentTimeMillis() - frozenStartTime);
        }
        break;
      case 10001:
        try {
          String message = param.getString("EVT_MSG");
          // EVT_MSG must hold a decimal number; anything else is ignored.
          int code = Integer.parseInt(message);
          reportMediaCodecCreateFailed(code, url);
        } catch (Throwable throwable) {
        }
        break;
      case 2019:
        // Only a seek opened by onSeekStart is closed here; without one, isSeeking is left as it
        // is.
        if (seekStartTime > 0) {
          isSeeking = false;
          totalSeekCost += (System.currentTimeMillis() - seekStartTime);
          lastSeekCost = System.currentTimeMillis() - seekStartTime;
          seekStartTime = 0;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Number of the next reconnect or stall in the session. Starting at 1 lets toYesNo mark the
   * first one, and resetState restores 1.
   */
  public int reconnectCount = 1;
  public int frozenCount = 1;

  /**
   * resume pause
   */
  public synchronized void resumePlay() {
    // Adds the pause since markPauseStart to the total. If no session start time is set, as after
    // endSession reset it, it then starts a session with the current url.
    if (pauseStartTime > 0) {
      totalPauseTime = totalPauseTime + (System.currentTimeMillis() - pauseStartTime);
      pauseStartTime = 0l;
    }

    if (playStartTime <= 0) {
      startSession(url);
    }
  }

  /**
   * A second call before event 2019 restarts the timer, so only the latest seek start counts,
   * while the count still rises.
   */
  public void onSeekStart() {
    isSeeking = true;
    this.seekStartTime = System.currentTimeMillis();
    seekCount++;
  }

  /**
   * 开始一个新的播放周期
   *
   * @param url 本次播放的视频地址
   */
  public void startSession(String url) {
    // An unfinished earlier session is ended first. Its reports are queued before initTraceId
    // queues the new id, so they still carry the old trace id. The first session keeps the id made
    // in the constructor.
    if (!sessionStopped) {
      // 如果之前没有endSession，则先上报上一个周期的统计数据，并重置
      endSession();
    }
    if (!initPending) {
      initTraceId();
    }
    initPending = false;

    setVideoUrl(url);
    // Marks the session start for both the duration and the first-frame cost; resumePlay treats 0
    // as no running session.
    playStartTime = System.currentTimeMillis();
    sessionStopped = false;
    // 上报一次播放次数
    reportPlayTotalCount(this.url);

    Map<String, Object> extraInfo = new HashMap<>();
    extraInfo.put("MTLIVE_NEED_REPORT", true);
    extraInfo.put("MTLIVE_LOCAL_VOD_TIMESTAMP", System.currentTimeMillis());
    // With player type 2, the string is "02000201024", which parses to 2000201024.
    extraInfo.put("MTLIVE_VOD_EVENT", Integer
            .parseInt(String
                    .format(Locale.US, "%06d%02d%02d%01d", 20002,
                            1, player.getPlayerType(), 4)));
    setExtensionInfo(extraInfo);


  }

  /**
   * Upper bounds are inclusive: exactly 100 gives LessThan100ms and exactly 1000 gives
   * From200To1000ms.
   */
  public final String toStartPlayCostLevel(float target) {
    if (target <= 100f) {
      return "LessThan100ms";
    } else if (target <= 200f) {
      return "From100To200ms";
    } else if (target <= 1000f) {
      return "From200To1000ms";
    } else {
      return "MoreThan1000ms";
    }
  }

  /**
   * Each label is its bucket's lower bound, so 1500 gives "1000ms" and 25000 gives "20000ms";
   * anything up to 100 gives OTHER.
   */
  public final String toNotPlayCostLevel(float target) {
    if (target <= 100f) {
      return "OTHER";
    } else if (target <= 200f) {
      return "100ms";
    } else if (target <= 1000f) {
      return "200ms";
    } else if (target <= 2000f) {
      return "1000ms";
    } else if (target <= 5000f) {
      return "2000ms";
    } else if (target <= 10000f) {
      return "5000ms";
    } else if (target <= 20000f) {
      return "10000ms";
    } else {
      return "20000ms";
    }
  }

  /**
   * Counters start at 1, so YES marks the first occurrence.
   */
  public final String toYesNo(int intValue) {
    return intValue == 1 ? "YES" : "NO";
  }

  /**
   * Only these four boxed types count, so Short, Byte or BigDecimal values are skipped by
   * setExtensionInfo.
   */
  public final boolean isNumberValue(Object value) {
    return value instanceof Long || value instanceof Integer || value instanceof Float
            || value instanceof Double;
  }


  /**
   * Sends the instance count as a custom event with only its own two tags; a null businessId is
   * sent as "null".
   */
  public void logVideoPlayerCount(final Context context, final int count,
                                  final String businessId) {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        Map<String, String> tag = new HashMap<>();
        Log.i(TAG, "logVideoPlayerCount: " + count);
        tag.put("MTVodPlayer-PlayerCount", String.valueOf(count));
        tag.put("BUSINESS_ID", String.valueOf(businessId));
        QosReporter.reportCustom(context, tag, "MTVodPlayer-PlayerCount");
      }
    });
  }

  public void initSpeedSampleLimit() {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // The limit stays 0 until this runs on the executor.
        speedSampleLimit = PlayerSelector.getInstance().getDownloadInfoReportCount();
      }
    });
  }

  public static boolean isFirstFrameReported;


  /**
   * Runs on the executor, so reports queued earlier, such as endSession's duration report, still
   * read the old totals. totalSize goes to 0 here, not -1.
   */
  public void resetCostFields() {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        fps = -1;
        videoBitrate = -1;
        audioBitrate = -1;
        netSpeed = -1;
        bitrate = -1;
        maxPlayProgress = 0;
        cachedSize = -1;
        downloadTotalSize = 0;
        bgDownloadTotalSize = 0;
        totalSize = 0;
        totalSeekCost = 0;
        seekCount = 0;
      }
    });
  }

  public void detectCloudName(final String url) {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(url)) {
          return;
        }
        // Host substrings are tested in order, and the first match sets the label.
        if (url.contains("vod-tx.video.example") || url.contains("vod.video.example")) {
          cloudName = "TX-CLOUD";
        } else if (url.contains("vod-ks.video.example")) {
          cloudName = "KS-CLOUD";
        } else if (url.contains("vod-kuai.video.example")) {
          cloudName = "KUAI-CLOUD";
        } else if (url.contains("vod-hw.video.example")) {
          cloudName = "HW-CLOUD";
        }
      }
    });
  }

  /**
   * Queued so that it runs in order with updateDebugInfo, which may switch the type to H265
   * afterwards.
   */
  public void updateEncodeType(final String eType) {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        encodeType = eType;
      }
    });
  }

  public void updateCacheSize() {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        // Reads url when the task runs, so a newer setVideoUrl changes which url is looked up. A
        // null preload cache leaves cachedSize as it was.
        PreloadCache preloadCache =
                MTVodPlayerFactory.createPreload(appContext, businessPage);
        if (preloadCache != null) {
          cachedSize = preloadCache.getCachedSize(url);
          if (LiveCoreConfig.getInstance().isDebug()) {
            System.out.println("MTVodPlayerStatistic:cacheSize:" + cachedSize
                    + "  url = " + url);
          }
        }
      }
    });
  }

  /**
   * The player id uses the trace id format but is made once per instance, while startSession
   * renews the trace id.
   */
  public void initPlayerId() {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        playerId = createTraceId();
      }
    });
  }

  public void initTraceId() {
    reportExecutor.execute(new Runnable() {
      @Override
      public void run() {
        traceId = createTraceId();
      }
    });
  }

  /**
   * Prepares the download speed sample list; the samples are taken in onVideoInfo.
   */
  public void initialize() {
    // Synchronized so that each add in onVideoInfo and the toArray copy in endSession happen
    // atomically.
    if (downloadSpeedSamples == null) {
      downloadSpeedSamples = Collections.synchronizedList(new ArrayList<String>());
    }
  }

  /**
   * Reports how many players exist now, for this player's page.
   */
  public void updateInstanceInfo(Context context, int instanceCount, String playerTag) {
    logVideoPlayerCount(context, instanceCount, playerTag);
  }

  public void setMediaType(MediaType mediaType) {
    // A null type is ignored, keeping the current one, which is VIDEO by default.
    if (mediaType != null) {
      setSourceFileType(mediaType);
    }
  }

  /**
   * A play request starts a new session on the url.
   */
  public void onRequestPlay(String url) {
    startSession(url);
  }

  /**
   * A prepare request sets the url and reports the prepare event.
   */
  public void onRequestPrepare(String url) {
    setVideoUrl(url);
    reportPrepareEvent();
  }

  public void onRequestResume() {
    resumePlay();
  }

  public void onPause() {
    markPauseStart();
  }

  public void onSeek() {
    onSeekStart();
  }

  /**
   * Ends a running session and reports it.
   */
  public void onStop() {
    // Skips a session that has already ended, so stopping twice reports only once.
    if (!sessionStopped) {
      endSession();
    }
  }

  public void onNetStatus(VodPlayer player, Bundle param) {
    updateNetStatus(player, param);
  }

  public void recordEventCost(int event, long cost) {
    reportEventCost(event, cost);
  }

  public Map<String, Object> getPlayInfo() {
    // Returns the display strings built by getDebugInfo, not the player's own play info.
    return getDebugInfo();
  }

  public String getVideoCacheSize() {
    // Returns "-1" while the size is unknown.
    return String.valueOf(getCurrentCachedSize());
  }

  /**
   * Adds a download to the session's totals and, up to speedSampleLimit, a speed sample in kB/s.
   */
  public void onVideoInfo(VideoInfo videoInfo) {
    // Speed is downloadBytes divided by costMs, so 500000 bytes in 250 ms gives 2000. Samples are
    // kept only after initialize(), with a positive cost, and until speedSampleLimit is reached.
    // downloadTotalSize grows regardless.
    if (videoInfo == null) {
      return;
    }
    downloadTotalSize += videoInfo.downloadBytes;
    if (videoInfo.totalBytes > 0) {
      // A non-positive total is ignored, keeping the last known size.
      totalSize = videoInfo.totalBytes;
    }
    if (downloadSpeedSamples != null && videoInfo.costMs > 0 && downloadSpeedSamples.size() < speedSampleLimit) {
      downloadSpeedSamples.add(String.valueOf(videoInfo.downloadBytes / videoInfo.costMs));
    }
  }
}
