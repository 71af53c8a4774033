/*
 * Buffers synthesized audio for each segment so that a reader can pull it strictly in text order.
 * addTask registers a SegmentEntry with one CacheEntry per text and starts fetching. The fetch
 * callbacks update each entry's status, updateSegmentStates then moves audio into the segment's
 * outputBytes in order, and tryFinish reports readiness through the listener. readOutput copies
 * bytes from readPosition and moves the segment through READY, PLAYING, WAITING and DONE, removing
 * it once everything has been read. The segments map is guarded by its own lock, and each
 * SegmentEntry by its own monitor.
 */
package com.meituan.ai.speech.tts.cache.impl

import com.meituan.ai.speech.tts.SpeechTask
import com.meituan.ai.speech.tts.cache.CacheEntry
import com.meituan.ai.speech.tts.data.RequestData
import com.sankuai.android.jarvis.Jarvis
import java.util.LinkedList
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

class VoiceCache : AbstractCache() {
    /**
     * Five worker threads run the runnables passed to execute.
     */
    val executor: ExecutorService = Jarvis.newFixedThreadPool("speechTts-voiceCache", 5)
    val segments: HashMap<String, SegmentEntry> = HashMap()

    /**
     * Returns null for segments never added or already removed after a full read.
     */
    private fun segmentOf(segmentId: String): SegmentEntry? = synchronized(segments) { segments[segmentId] }

    override fun onAudioData(segmentId: String, textId: String, index: Int, data: ByteArray) {
        val segmentEntry = segmentOf(segmentId)
        segmentEntry?.apply {
            synchronized(this) {
                // A callback index beyond the text list is ignored.
                if (index < cacheDots.size) {
                    val voiceEntry = cacheDots[index]
                    // Chunks for one text accumulate in arrival order until they are moved to
                    // output.
                    voiceEntry.audioData.addAll(data.toList())
                    voiceEntry.status = 11
                    updateSegmentStates(segmentId, index)
                    tryFinish(segmentId, index)
                }
            }
        }
    }

    override fun onRequestData(segmentId: String, textId: String, index: Int, requestDatas: List<RequestData>) {
        val segmentEntry = segmentOf(segmentId)
        segmentEntry?.apply {
            synchronized(this) {
                if (index < cacheDots.size) {
                    val voiceEntry = cacheDots[index]
                    // Marks the text as finished, but its audio reaches output only once every
                    // earlier text has status 13.
                    voiceEntry.status = 12
                    updateSegmentStates(segmentId, index)
                    tryFinish(segmentId, index)
                }
            }
        }
    }

    override fun onError(segmentId: String, index: Int, message: String?) {
        val segmentEntry = segmentOf(segmentId)
        // Errors for unknown or removed segments are dropped.
        segmentEntry?.let {
            getListener()?.onError(it.task, index, message)
        }
    }

    /**
     * Becomes ready when the segment is complete, or when unread
     * output reaches minBufferSize. newTask is true only on the first readiness after LOADING,
     * false when resuming from WAITING.
     */
    fun tryFinish(segmentId: String, index: Int) {
        val segmentEntry = segmentOf(segmentId)
        if (segmentEntry != null) {
            var finished = false
            // Example: minBufferSize 4000, outputBytes 10000 and readPosition 7000 leave 3000
            // unread, so an incomplete segment stays WAITING until 1000 more bytes are flushed.
            // READY and PLAYING segments are not rechecked, so onReady fires once per load or
            // wait.
            if ((segmentEntry.state == SegmentEntry.STATE_WAITING || segmentEntry.state == SegmentEntry.STATE_LOADING) &&
                    (segmentEntry.complete ||
                            segmentEntry.outputBytes.size - segmentEntry.readPosition.get() >= segmentEntry.task.minBufferSize)) {
                finished = true
            }
            if (finished) {
                val newTask = segmentEntry.state == SegmentEntry.STATE_LOADING
                segmentEntry.state = SegmentEntry.STATE_READY
                getListener()?.onReady(segmentEntry.task, newTask)
            }
        }
    }

    /**
     * Setting status 13 is what allows the next text to move on the same scan.
     */
    fun moveToOutput(segmentId: String, index: Int) {
        val segmentEntry = segmentOf(segmentId)
        segmentEntry?.apply {
            outputBytes.addAll(cacheDots[index].audioData)
            cacheDots[index].audioData.clear()
            cacheDots[index].status = 13
        }
    }

    fun readOutput(segmentId: String, audio: ByteArray): Int {
        // The same result covers unknown segments and finished ones that have been removed.
        if (segmentOf(segmentId) == null) return CacheRouter.READ_UNAVAILABLE
        val segmentEntry = segmentOf(segmentId)
        segmentEntry?.apply {
            synchronized(this) {
            if (task.segmentId != segmentId) {
                return CacheRouter.READ_SEGMENT_MISMATCH
            }
            // This is the number of unread bytes in output.
            val size = outputBytes.size - readPosition.get()
            when {
                size <= 0 -> {
                    return when {
                        // With zero unread bytes, a complete segment is finished and dropped.
                        // Otherwise the reader has caught up, so the segment waits and
                        // flushPending is cleared, making the next flush wait for minBufferSize
                        // again.
                        size == 0 -> if (complete) {
                            state = SegmentEntry.STATE_DONE
                            synchronized(segments) { segments.remove(segmentId) }
                            CacheRouter.READ_UNAVAILABLE
                        } else {
                            state = SegmentEntry.STATE_WAITING
                            flushPending = false
                            CacheRouter.READ_NO_DATA
                        }
                        else -> throw RuntimeException("位置计算错误")
                    }
                }
                // The first read after readiness starts playing. A LOADING or WAITING segment with
                // data copies nothing and falls through to READ_UNAVAILABLE.
                state == SegmentEntry.STATE_READY -> {
                    state = SegmentEntry.STATE_PLAYING
                }
            }
            if (state == SegmentEntry.STATE_PLAYING) {
                // Example: with 5000 unread bytes and a 2048-byte buffer, 2048 bytes are copied,
                // readPosition advances by 2048, and 2048 is returned.
                val available = min(size, audio.size)
                repeat(available) {
                    audio[it] = outputBytes[readPosition.get() + it]
                }
                readPosition.set(readPosition.get() + available)
                return available
            }
            }
        }
        return CacheRouter.READ_UNAVAILABLE
    }

    fun addTask(task: SpeechTask) {
        val segmentEntry = SegmentEntry()
        segmentEntry.task = task
        // Entry status: 10 created, 11 audio arriving, 12 request done, 13 moved to output
        for (i in 0 until task.texts.size) {
            val voiceEntry = CacheEntry()
            voiceEntry.segmentId = task.segmentId
            voiceEntry.textId = task.texts[i].textId
            voiceEntry.index = task.texts[i].index
            voiceEntry.text = task.texts[i]
            voiceEntry.status = 10
            segmentEntry.cacheDots.add(voiceEntry)
        }
        // The segment stays LOADING until tryFinish first finds enough data, and it then reports
        // newTask as true.
        segmentEntry.state = SegmentEntry.STATE_LOADING
        // This replaces any earlier entry that has the same segmentId.
        synchronized(segments) { segments[task.segmentId] = segmentEntry }
        fetch(task)
    }

    fun updateSegmentStates(segmentId: String, index: Int) {
        if (segmentOf(segmentId) == null) return
        val segmentEntry = segmentOf(segmentId)
        if (segmentEntry != null) {
            synchronized(segmentEntry) {
                // The scan skips moved texts, moves finished texts whose predecessor has moved,
                // and stops at the first text that is still receiving audio or untouched.
                for (i in 0 until segmentEntry.cacheDots.size) {
                    if (segmentEntry.cacheDots[i].status == 13) {
                        continue
                    }
                    if (segmentEntry.cacheDots[i].status == 12) {
                        var canMove = false
                        // Example: statuses [13, 12, 12, 11] move entry 1, which then lets entry 2
                        // move in the same pass, and entry 3 halts the scan.
                        if (i == 0 || i > 0 && segmentEntry.cacheDots[i - 1].status == 13) {
                            canMove = true
                        }
                        if (canMove) {
                            moveToOutput(segmentId, i)
                        }
                        continue
                    }
                    if (segmentEntry.cacheDots[i].status == 11) {
                        if (segmentEntry.flushPending) {
                            segmentEntry.outputBytes.addAll(segmentEntry.cacheDots[i].audioData)
                            segmentEntry.cacheDots[i].audioData.clear()
                        } else {
                            // Example: minBufferSize 4000, 1000 unread, and a text holding 2500
                            // bytes gives 3500, so nothing moves. At 3000 buffered bytes it
                            // flushes and sets flushPending, and after that each chunk flushes at
                            // once until readOutput runs dry.
                            if (segmentEntry.cacheDots[i].audioData.size + (segmentEntry.outputBytes.size -
                                            segmentEntry.readPosition.get()) >= segmentEntry.task.minBufferSize) {
                                segmentEntry.flushPending = true
                                segmentEntry.outputBytes.addAll(segmentEntry.cacheDots[i].audioData)
                                segmentEntry.cacheDots[i].audioData.clear()
                            }
                        }
                        break
                    } else if (segmentEntry.cacheDots[i].status == 10) {
                        break
                    }
                }
                // Moves happen only in order, so the last text reaching 13 means all texts have
                // moved.
                if (segmentEntry.cacheDots[segmentEntry.cacheDots.size - 1].status == 13) {
                    segmentEntry.complete = true
                }
            }
        }
    }

    override fun execute(runnable: Runnable) {
        // The returned future is discarded.
        executor.submit(runnable)
    }

    class SegmentEntry {
        lateinit var task: SpeechTask
        var state = STATE_IDLE
        var flushPending = false
        var complete = false
        /**
         * Holds one entry per text in task order, and the callbacks' index is used as a position
         * in this list.
         */
        val cacheDots: LinkedList<CacheEntry> = LinkedList()
        val outputBytes: ArrayList<Byte> = ArrayList()
        /**
         * Offset in outputBytes of the next unread byte, advanced only by readOutput.
         */
        val readPosition: AtomicInteger = AtomicInteger(0)

        companion object {
            const val STATE_IDLE = 1
            const val STATE_LOADING = 2
            const val STATE_WAITING = 3
            const val STATE_READY = 4
            const val STATE_PLAYING = 5
            const val STATE_DONE = 6
        }
    }
}
