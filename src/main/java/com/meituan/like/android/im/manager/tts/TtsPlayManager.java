/*
 * Turns streamed bot text into spoken audio: text arrives piece by piece through addText, is
 * buffered, cut into segments at punctuation and queued, and the queue is drained one segment at a
 * time through TtsSynthesisManager. All buffering and cutting runs as tasks on one single-thread
 * executor, so the pieces are handled in the order they were submitted. playNext claims the
 * synthesis manager's playing flag before it takes a segment, and the completion callbacks call
 * playNext again to chain the next one. stopPlay and release clear the buffer and queue and bump
 * stopCount, so tasks still waiting in the executor are dropped when they run.
 */
package com.meituan.like.android.im.manager.tts;

import android.text.TextUtils;

import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.network.modules.agent.AgentVoice;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StringUtil;
import com.sankuai.xm.imui.common.processors.LinkProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextToSpeech管理器，负责文本切割、合并、播放
 */
public class TtsPlayManager {

    /**
     * Serializes every addText task, so remainPlayText is only appended to and cut on this thread;
     * stopPlay and release clear it from the caller's thread.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public volatile static TtsPlayManager instance;

    /**
     * Characters where a segment may end: ASCII and full-width punctuation, the ellipsis, the
     * non-breaking space and line breaks.
     */
    public final Pattern punctuationPattern = Pattern.compile("[.…，,;；\u00a0。!！?？\\n\\r]");

    /**
     * Segments ready for synthesis; addText tasks offer to it and playNext polls from it, possibly
     * on other threads, hence the concurrent queue.
     */
    public final Queue<String> textQueue = new ConcurrentLinkedQueue<>();
    /**
     * Counts the stops (stopPlay, release). An addText task queued before a stop is dropped when it
     * runs, so it cannot add text or start playback again after the stop.
     */
    public final AtomicInteger stopCount = new AtomicInteger();

    /**
     * Text received but not yet cut into a segment; it is kept across addText calls until a cut
     * point or the final flush.
     */
    public final StringBuffer remainPlayText = new StringBuffer();
    public final LinkProcessor linkProcessor = new LinkProcessor();
    /**
     * Minimum segment length; refreshed from remote config (default 15) on every playTextBySegment
     * call and on the final flush.
     */
    public int maxTextSizePerSegment = 15;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static TtsPlayManager getInstance() {
        if (instance == null) {
            synchronized (TtsPlayManager.class) {
                if (instance == null) {
                    instance = new TtsPlayManager();
                }
            }
        }
        return instance;
    }

    public void playText(final TtsItem ttsPlayData, final AgentVoice agentVoice) {
        playTextBySegment(ttsPlayData, agentVoice, true);
    }

    /**
     * When stopCurPlay is true and audio is playing, the buffer and queue are cleared at once on
     * the caller's thread; the queued task clears them again because clearCache is passed through.
     */
    public void playTextBySegment(final TtsItem ttsPlayData,
                                  final AgentVoice agentVoice,
                                  boolean stopCurPlay) {
        if (ttsPlayData == null) return;

        LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager playTextBySegment start, stopCurrentPlaying = " + stopCurPlay);
        // 正在播放且需要打断时，清空缓存并停止当前播放
        if (TtsSynthesisManager.getInstance().playing.get() && stopCurPlay) {
            remainPlayText.setLength(0);
            textQueue.clear();
            TtsSynthesisManager.getInstance().stopPlay();
        }
        maxTextSizePerSegment = WowAndroidHornConfigManager.getInstance().getInt("tts_max_text_size_per_segment", 15);
        // The link-processed string only decides whether anything is spoken; addText still
        // receives the item's original text.
        String processedString = linkProcessor.process(ttsPlayData.text).toString();
        // 处理文本
        if (TextUtils.isEmpty(processedString)) {
            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager playTextSegmented失败, 处理后的字符串为空, 原始字符串 = " + ttsPlayData.text);
            return;
        }

        // Both tasks go to the same executor, so the final flush runs after this text has been
        // buffered; the final item's own text is never spoken, it only has to be non-blank to pass
        // addText's check.
        addText(ttsPlayData, agentVoice, stopCurPlay, false);
        // 给最后一段话追加报文
        addText(TtsItem.of("finalMsg", ttsPlayData.timestamp), agentVoice, false, true);
    }


    public void release(final String source) {
        LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager release source = " + source);
        // 终止播放
        stopCount.incrementAndGet();
        remainPlayText.setLength(0);
        textQueue.clear();
        TtsSynthesisManager.getInstance().stopPlay();

    }

    public void stopPlay(final String source) {
        LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager stopPlay source = " + source);
        // 终止播放
        stopCount.incrementAndGet();
        TtsSynthesisManager.getInstance().stopPlay();
        remainPlayText.setLength(0);
        textQueue.clear();
    }

    /**
     * Validates on the caller's thread, then does all buffer work in an executor task; the task
     * ends by calling playNext, so any segment it queued starts if nothing is playing.
     */
    public void addText(TtsItem ttsPlayData, AgentVoice agentVoice, boolean clearCache, boolean isFinalText) {
        if (ttsPlayData == null) {
            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText失败, ttsPlayData = null");
            return;
        }
        String text = ttsPlayData.text;
        if (text == null || TextUtils.isEmpty(text.trim())) {
            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText为空");
            return;
        }

        LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText start...");
        // The stop count at submission time; if a stop happens before the task runs, the counts
        // differ and the task is dropped.
        final int stops = stopCount.get();
        executor.submit(() -> {
            if (stops != stopCount.get()) {
                return;
            }
            try {
                if (clearCache) {
                    remainPlayText.setLength(0);
                    textQueue.clear();
                    TtsSynthesisManager.getInstance().stopPlay();
                }

                // Non-final text is appended and only cut when the buffer has balanced brackets
                // and is long enough; otherwise the task returns and waits for more text.
                if (!isFinalText) {
                    remainPlayText.append(text);
                    String currentText = remainPlayText.toString();
                    if (StringUtil.containBracket(currentText)) {
                        if (!StringUtil.isBracketSymmetry(currentText)) {
                            //  文本中有括号且不对称, 跳出等待后续数据
                            return;
                        } else {
                            //  文本中有括号且对称，替换掉括号中的语句
                            String replaceBracketText = StringUtil.excludeContentInBracket(currentText);
                            if (StringUtil.containBracket(replaceBracketText)) {
                                //  替换括号中内容仍有非对称括号，跳出等待后续数据
                                return;
                            } else {
                                remainPlayText.setLength(0);
                                remainPlayText.append(replaceBracketText);
                            }
                        }
                    }
                    // 在超过分段长度后的首个标点符号处分段
                    if (currentText.length() <= maxTextSizePerSegment) {
                        //  不是最后一段，但长度太短，等待后续数据
                        return;
                    }
                    // The length test above used currentText, taken before bracket removal. The
                    // loop collects trimmed pieces up to the first punctuation ending past
                    // maxTextSizePerSegment; with the limit 15 and a buffer of 10 letters, a
                    // comma, 10 letters, a full stop and "uv", the first cut ends at 11 and the
                    // next at 22, so 22 characters are cut and queued and "uv" stays buffered.
                    Matcher matcher = punctuationPattern.matcher(remainPlayText);
                    StringBuilder matchText = new StringBuilder();
                    int lastMatchEnd = 0;
                    while (matcher.find()) {
                        int end = matcher.end();
                        matchText.append(remainPlayText.substring(lastMatchEnd, end).trim());
                        // Punctuation at or before the limit is taken into the segment and the
                        // search goes on; the first one past the limit closes it.
                        if (end > maxTextSizePerSegment) {
                            lastMatchEnd = end;
                            break;
                        }
                        lastMatchEnd = end;
                    }
                    // If every punctuation mark ends at or before the limit, the text so far is
                    // still kept in the buffer and no segment is queued.
                    if (lastMatchEnd <= maxTextSizePerSegment) {
                        // 分段长度之后没有匹配到标点符号，也不是最后一段，等待后续数据
                        return;
                    }
                    // 截取播放部分，剩余部分继续缓存
                    remainPlayText.delete(0, lastMatchEnd);
                    LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText, remainPlayText = " + remainPlayText);
                    String splitText = matchText.toString();
                    // 加入合成队列
                    if (!TextUtils.isEmpty(splitText)) {
                        // Segments over 400 characters are split again so that no queued piece
                        // exceeds 400; an empty split result falls back to the whole segment.
                        if (splitText.length() > 400) {
                            List<String> splitTextList = splitText(splitText);
                            if (!splitTextList.isEmpty()) {
                                for (String segment : splitTextList) {
                                    LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText, queue.offer: = " + segment);
                                    textQueue.offer(segment);
                                }
                            } else {
                                LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText, queue.offer: = " + splitText);
                                textQueue.offer(splitText);
                            }
                        } else {
                            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addText, queue.offer: = " + splitText);
                            textQueue.offer(splitText);
                        }
                    }
                } else {
                    //处理最后一段
                    maxTextSizePerSegment = WowAndroidHornConfigManager.getInstance().getInt("tts_max_text_size_per_segment", 15);
                    // The final flush queues whatever is still buffered, ignoring the length and
                    // punctuation rules, then empties the buffer.
                    String splitText = remainPlayText.toString();
                    if (!TextUtils.isEmpty(splitText)) {
                        // The test is >= 400 here and > 400 in the other branch; at exactly 400,
                        // splitText returns the text as one piece, so the outcome is the same.
                        if (splitText.length() >= 400) {
                            List<String> splitTextList = splitText(splitText);
                            if (!splitTextList.isEmpty()) {
                                for (String segment : splitTextList) {
                                    LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addFinalText, queue.offer: = " + segment);
                                    textQueue.offer(segment);
                                }
                            } else {
                                LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addFinalText, queue.offer: = " + splitText);
                                textQueue.offer(splitText);
                            }
                        } else {
                            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager addFinalText, queue.offer: = " + splitText);
                            textQueue.offer(splitText);
                        }
                    }
                    remainPlayText.setLength(0);
                }

                // 开始播放
                playNext(agentVoice);
            } catch (Exception e) {
                LogUtil.reportRaptor(TtsPlayManager.class, "WowTts", "TTSPlayManager add执行异常: " + e);
            }
        });
    }

    /**
     * Cuts text into pieces of at most 400 characters, each ending at the last punctuation within
     * its window where there is one. For example, 900 characters with the last punctuation in the
     * first 400 ending at 350 give a first piece of 350, and the 550 left are cut the same way.
     */
    public final List<String> splitText(String playText) {
        List<String> splitTextList = new ArrayList<>();
        int lastMatchEnd = 0;
        while (lastMatchEnd < playText.length()) {
            if (playText.length() - lastMatchEnd <= 400) {
                splitTextList.add(playText.substring(lastMatchEnd));
                return splitTextList;
            }
            Matcher matcher = punctuationPattern.matcher(playText.substring
                    (lastMatchEnd, Math.min(lastMatchEnd + 400 + 1, playText.length())));
            int find = -1;
            while (matcher.find()) {
                find = matcher.end();
            }
            // The window is 401 characters long, so a punctuation mark at index 400 ends at 401
            // and counts as none: the piece is cut hard at 400.
            if (find == -1 || find > 400) {
                splitTextList.add(playText.substring(lastMatchEnd, lastMatchEnd + 400));
                lastMatchEnd += 400;
            } else {
                splitTextList.add(playText.substring(lastMatchEnd, lastMatchEnd + find));
                lastMatchEnd += find;
            }
        }
        return splitTextList;
    }

    /**
     * The compare-and-set lets one caller at a time take a segment; a caller that loses only logs,
     * and the running chain picks up queued text through its callbacks.
     */
    public final void playNext(AgentVoice agentVoice) {
        //播放中
        boolean compareAndSet = TtsSynthesisManager.getInstance().playing.compareAndSet(false, true);
        if (compareAndSet) {
            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager play start...");
            String text = "";
            try {
                text = textQueue.poll(); // 从队列中取出一段待合成文本
            } catch (Exception e) {
                Thread.currentThread().interrupt();
                LogUtil.reportRaptor(TtsPlayManager.class, "WowTts", "TTSPlayManager TTSPlayManager play, queue.poll() 抛出异常: " + e);
            }

            // poll returns null on an empty queue. The flag is released so that a later addText
            // can start playback again, and the queue is checked once more for a segment offered
            // while the flag was still held.
            if (TextUtils.isEmpty(text)) {
                TtsSynthesisManager.getInstance().playing.set(false);
                if (!textQueue.isEmpty()) {
                    playNext(agentVoice);
                }
                return;
            }
            // Records the synthesis start for latency metrics; only the first call in a monitoring
            // round counts.
            TtsMonitor.getInstance().onPlayStart();

            //开始合成并播放
            TtsSynthesisManager.getInstance().playTextWithCallback(text, agentVoice, new TtsSynthesisManager.PlayCallback() {
                @Override
                public void onSuccess() {
                    // Both outcomes move on to the next segment, so one failed segment does not
                    // stop the rest of the queue.
                    playNext(agentVoice);
                }

                @Override
                public void onFailure() {
                    playNext(agentVoice);
                }
            });
        } else {
            LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager play, 正在合成中...");
        }
    }

    /**
     * Flushes buffered text by submitting a final-text task; the task speaks remainPlayText as it
     * stands when it runs, not the copy passed here.
     */
    public void playLastText(AgentVoice agentVoice) {
        LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager playLastText start...");
        if (!TextUtils.isEmpty(remainPlayText)) {
            try {
                LogUtil.reportLoganWithTag("WowTts", "TTSPlayManager playLastText remainPlayText = " + remainPlayText);
                addText(TtsItem.of(remainPlayText.toString(), 0L), agentVoice, false, true);
            } catch (Exception e) {
                LogUtil.reportRaptor(TtsPlayManager.class, "WowTts", "TTSPlayManager TTSPlayManager playLastText 抛出异常: " + e);
            }
        }

    }
}
