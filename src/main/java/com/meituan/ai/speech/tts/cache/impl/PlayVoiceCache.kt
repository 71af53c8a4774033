/*
 * Buffers streamed synthesis audio for one SpeechTask and hands it to a reader in segment order.
 * startTask creates one CacheEntry per segment and starts fetching. Chunk and completion callbacks
 * update entries, and updateEntryStatus moves their bytes into outputBuffer in order, holding back
 * a still-streaming segment until minBufferSize unread bytes can be reached. notifyReadyIfNeeded
 * then sets state 4 and calls onReady, after which readAudio copies from readPosition. The
 * synchronized methods share this state under the instance lock.
 */
package com.meituan.ai.speech.tts.cache.impl

import com.meituan.ai.speech.base.log.CatMonitor
import com.meituan.ai.speech.tts.SpeechTask
import com.meituan.ai.speech.tts.TTSManager
import com.meituan.ai.speech.tts.cache.CacheEntry
import com.meituan.ai.speech.tts.data.RequestData
import com.sankuai.android.jarvis.Jarvis
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicInteger

class PlayVoiceCache : AbstractCache() {


    /**
     * 缓冲区
     */
    private val entries: MutableList<CacheEntry> = Collections.synchronizedList(LinkedList<CacheEntry>())

    /**
     * 输出缓存
     */
    private val outputBuffer: ArrayList<Byte> = ArrayList<Byte>()
    /**
     * 最后的输出缓存读取位置
     */
    private val readPosition: AtomicInteger = AtomicInteger(0)




    private val executor: ScheduledExecutorService = Jarvis.newSingleThreadScheduledExecutor("speechTts-playVoiceCache")


    /**
     * 当前任务
     */
    private  var currentTask: SpeechTask? = null
        get() = field

    /**
     * 是否合成完毕
     */
    private var ready = false

    /**
     * 缓存状态：1 新建，2 加载中，3 等待数据，4 就绪，5 读取中，6 空闲，7 已销毁
     */
    private var state = 1


    /**
     * True in states 2 to 5 and also in 7; false only when new (1) or idle (6).
     */
    fun isAvailable(): Boolean {
        return state != 1 && state != 6

    }

    fun getRequestDatas(): Array<List<RequestData>?>? {
        return currentTask?.requestDatas
    }
    /**
     * status: 10 create，11 合成进行中，12 合成完成，13 读取完成
     */
    @Synchronized
    override fun onAudioData(segmentId: String, textId: String, index: Int, data: ByteArray) {
        try {
            val curTask = currentTask ?: return
            if (curTask.segmentId != segmentId || state == 7) {
                return
            }
            // index is used as the position in entries, so it only lines up when segment indices
            // follow the order of task.texts; out-of-range indices are ignored.
            if (index < entries.size) {
                val cacheEntry = entries[index]
                data.forEach { cacheEntry.audioData.add(it) }
                cacheEntry.status = 11
                updateEntryStatus(index)
                notifyReadyIfNeeded(index)
            }

        } catch (e: Exception) {
            onError(segmentId,100400,"appendCache error=" +
                StringBuilder().apply {
                    append(e.toString() + "\n")
                    e.stackTrace.forEach { e1 -> append(e1.toString() + "\n") }
                })

        }
    }

    @Synchronized
    override fun onRequestData(segmentId: String, textId: String, index: Int, data: List<RequestData>) {
        try {
            val curTask = currentTask ?: return
            if (curTask.segmentId != segmentId || state == 7) {
                return
            }
            // Stores the segment's requests for statistics and getRequestDatas, then marks the
            // entry complete (12) so it can be drained whole.
            if (index < curTask.requestDatas.size) {
                curTask.requestDatas[index] = data
            }
            if (index < entries.size) {
                entries[index].status = 12
                updateEntryStatus(index)
                notifyReadyIfNeeded(index)
            }


        } catch (e: Exception) {
            onError(segmentId,100400,"completeCache error=" +
                StringBuilder().apply {
                    append(e.toString() + "\n")
                    e.stackTrace.forEach { e1 -> append(e1.toString() + "\n") }
                })

        }
    }

    /**
     * segmentId is not checked here; errors go to the listener with the current task, and are
     * dropped when there is none.
     */
    override fun onError(segmentId: String, errorCode: Int, errorMsg: String?) {
        currentTask?.let { getListener()?.onError(it,errorCode ,errorMsg) }
    }


    private fun isLastEntryFetched(): Boolean {
        return entries[entries.size - 1].status == 13
    }


    /**
     * 就绪状态，当前dot就绪且超过缓存深度
     */
    private var thresholdReached = false
    /**
     * 通知就绪状态
     */
    private fun notifyReadyIfNeeded(index: Int) {
        if (state == 7) {
            return
        }
        // Fires only from loading (2) or waiting (3), once all audio is drained or unread bytes
        // reach minBufferSize. Example: minBufferSize 3200, size 5000, readPosition 1000 gives
        // 4000 unread, so it notifies; with the default -1 it always does.
        val notify = (state == 3 || state == 2) && (
            ready ||
                (currentTask != null && outputBuffer.size - readPosition.get() >= currentTask!!.minBufferSize)
            )

        if (notify) {
            // wasLoading is true only for the first signal after startTask; later signals follow
            // readAudio setting state 3.
            val notifyLastDot = state == 2
            state = 4
            currentTask?.let {   getListener()?.onReady(it,notifyLastDot) }

        }
    }


    /**
     * 重置合成缓存，中断任务
     */
    @Synchronized
    fun reset() {
        // Cancels fetchers and stops the executor, then sets state 7; startTask accepts only
        // states 1 and 6, so this instance takes no new task afterwards.
        releaseFetchers()
        executor.shutdownNow()
        currentTask = null
        entries.clear()
        outputBuffer.clear()
        readPosition.set(0)
        ready = false
        state = 7
        thresholdReached = false
    }

    /**
     *读取cache到队列
     */
    private fun fetchEntryData(index: Int) {
        // Appends everything left in the entry to outputBuffer and marks it consumed (13); callers
        // only do this once earlier entries are 13, which keeps audio in order.
        try {
            if (state == 7) {
                return
            }
            val audioData = entries[index].audioData
            outputBuffer.addAll(audioData)
            audioData.clear()
            entries[index].status = 13
        } catch (e: Exception) {

            currentTask?.apply {
                onError(segmentId,100400,
                    "fetchAllVoiceData error=" + StringBuilder().apply {
                        append(e.toString() + "\n")
                        e.stackTrace.forEach { e1 -> append(e1.toString() + "\n") }
                    })

            }
        }
    }

    /**
     * 控制结果：
     *  合成缓冲区读完异常：-1
     *  合成任务结束：-2
     * 合成内部异常 -6
     */
    @Synchronized
    fun readAudio(segmentId: String, buffer: ByteArray): Int {
        // -4 and -3 reject calls with no current task or with a different segmentId.
        if (currentTask == null) {
            return -4
        }
        if (currentTask!!.segmentId != segmentId) {
            return -3
        }
        // outputBuffer is not trimmed during a task; readPosition counts consumed bytes, so
        // remaining is the unread tail.
        val remaining = outputBuffer.size - readPosition.get()
        return try {
            val isLastEntryFetched = isLastEntryFetched()
            // Short reads are refused until the last entry is drained. With a 640-byte buffer and
            // 300 unread bytes this returns -1, but once the last entry is 13 it copies the 300
            // bytes, and the next call returns -2.
            if (isLastEntryFetched && remaining <= 0 || !isLastEntryFetched && remaining < buffer.size) {
                if (!isLastEntryFetched && remaining < buffer.size) {
                    // State 3 plus a cleared thresholdReached means data must refill to
                    // minBufferSize before onReady fires again.
                    state = 3
                    thresholdReached = false
                    return -1
                }
                if (isLastEntryFetched && remaining == 0) {
                    state = 6
                    return -2
                }
                state = 6
                return -5
            }
            // Copying only happens after onReady set state 4; in state 3 this returns -1 even if
            // enough bytes have since arrived.
            if (state == 4) {
                state = 5
            }
            if (state == 5) {
                var inNum = 0
                var min = Math.min(remaining, buffer.size)
                while (inNum < min) {
                    if (readPosition.get() + inNum >= outputBuffer.size) {
                        min = inNum + 1
                        break
                    }
                    buffer[inNum] = outputBuffer[readPosition.get() + inNum]
                    ++inNum
                }
                readPosition.getAndAdd(min)
                min
            } else {
                -1
            }
        } catch (e: Exception) {
            // Any exception, including an empty entries list, ends reading with state 6 and -6.
            state = 6
            -6
        }
    }

    /**
     * 开始合成任务
     */
    @Synchronized
    fun startTask(task: SpeechTask) {
        // reset is the only place that clears currentTask, so until then later tasks are ignored.
        if (currentTask != null) {
            return
        }
        if (state != 1 && state != 6) {
            return//过滤合成中任务
        }
        currentTask = task
        for (j in 0 until task.texts.size) {
            val dot = task.texts[j]
            val cacheEntry = CacheEntry()
            cacheEntry.segmentId = task.segmentId
            cacheEntry.textId = dot.textId
            cacheEntry.index=dot.index
            cacheEntry.text=dot
            cacheEntry.status = 10
            entries.add(cacheEntry)
        }
        // fetch only queues work; callbacks that arrive meanwhile wait on this instance's lock
        // until state is 2.
        fetch(task)
        state = 2
        ready = false
    }



    /**
     * Walks entries from the start: complete entries (12) are moved whole once the previous entry
     * is 13, and the walk stops at the first entry still streaming (11) or not yet started (10).
     */
    private fun updateEntryStatus(entryIndex: Int) {
        if (state == 7) {
            return
        }
        val task = currentTask ?: return
        try {
            for (i in 0 until entries.size) {
                //前面的缓冲区状态为已读取完成，且欲处理缓冲区状态为已合成完成，则将裸数据放入输出缓冲区中
                if (entries[i].status == 13) continue
                if (entries[i].status == 12) {
                    var canFetch = true
                    if (i != 0) {
                        canFetch = (i > 0 && entries[i - 1].status == 13)
                    }
                    if (canFetch) {
                        fetchEntryData(i)
                    }
                    continue
                }
                if (entries[i].status == 11) {
                    //如果当前dot已准备好数据，但未填充到缓冲区，则尝试将数据填充到缓冲区中。
                    val cacheEntry = entries[i]
                    //如果已经达到缓存深度，则直接填充
                    if (thresholdReached) {
                        outputBuffer.addAll(cacheEntry.audioData)
                        cacheEntry.audioData.clear()
                        break
                    }
                    //当前待缓冲区数据大于buff深度则立即填充,否则将数据留待缓冲区读取完成后填充
                    if (cacheEntry.audioData.size + (outputBuffer.size - readPosition.get()) >= task.minBufferSize) {
                        thresholdReached = true
                        outputBuffer.addAll(cacheEntry.audioData)
                        cacheEntry.audioData.clear()
                    }
                    break
                }
                if (entries[i].status == 10) {
                    break
                }
            }
            // ready is set once the last entry has reached 13.
            if (!ready) {
                // The last entry at 13 means all audio is in outputBuffer. ready then lets
                // notifyReadyIfNeeded signal regardless of minBufferSize, and statistics are
                // reported once.
                if (entries[entries.size - 1].status == 13) {
                    ready = true
                    reportStatistics()
                }
            }
        } catch (e: Exception) {
            onError(task.segmentId,100400,"updateDotDataAndStatus error=" + StringBuilder().apply {
                append(e.toString() + "\n")
                e.stackTrace.forEach { e1 -> append(e1.toString() + "\n") }

            })
        }
    }

    /**
     * 上报统计信息
     */
    private fun reportStatistics() {
        if (state == 7) {
            return
        }
        val task = currentTask ?: return
        try {
            // Sums dataLength over every stored request of every segment; slots still null add
            // nothing.
            var size: Long = 0
            task.requestDatas.forEach {
                 it?.forEach { data ->  size += data.dataLength.toLong() }

            }

            // Uploads speed, volume and that size, tagged with the task's secretKey; any failure
            // is swallowed.
            CatMonitor.uploadCustomIndicator(
                TTSManager.getInstance().context,
                mapOf< String?,List<Float>>(
                    "tts-speed" to listOf(task.config.speed.toFloat()),
                    "tts-volume" to listOf(task.config.volume.toFloat()),
                    "tts-pcm_size" to listOf(size.toFloat())
                ),
                listOf("secretKey" to  task.secretKey)
            )
        } catch (exception: Exception) {
        }
    }

    override fun execute(runnable: Runnable) {
        this.executor.submit(runnable)
    }

}
