/*
 * Plays an animated image on its own thread. start spawns a worker that advances the decoder frame
 * by frame, hands each bitmap to the listener and sleeps out the rest of each frame's delay. It
 * repeats for loopCount passes, or forever when loopCount is -1 or less. stop, a null listener or
 * a listener that disallows animation ends the loop at the next check. Decode start and end are
 * signalled to the listener, and if the decoder has an identifier, a success code and the average
 * decode time go to ImageStats.
 */
package com.dianping.imagemanager.animated;

import android.graphics.Bitmap;

import com.dianping.animated.base.AnimatedImageDecoder;
import com.dianping.imagemanager.utils.ImageLog;
import com.dianping.imagemanager.utils.ImageStats;
import com.sankuai.android.jarvis.Jarvis;

public class AnimatedImageDecodeTask implements Runnable {

    public interface DecodeListener {
        boolean allowImageAnimation();

        void onAnimatedImageFrameReady(Bitmap bmp);

        void onAnimatedImageDecodeStart();

        void onAnimatedImageDecodeEnd();
    }

    public DecodeListener listener;
    public AnimatedImageDecoder decoder;
    /**
     * These fields are volatile because the worker reads them while stop, start and setLoopCount
     * write them from other threads.
     */
    public volatile int loopCount;
    public volatile int state = 0;// 0 未开始, 1 运行中, 2 已结束, -1 已停止
    public volatile Thread decodeThread;

    public AnimatedImageDecodeTask(AnimatedImageDecoder decoder, int loopCount, DecodeListener listener) {
        this.decoder = decoder;
        this.loopCount = loopCount;
        this.listener = listener;
    }

    /**
     * Setting state to -1 and nulling listener both make shouldContinue false; the interrupt wakes
     * a sleeping worker, whose InterruptedException ends the run without success.
     */
    public void stop() {
        state = -1;
        if (decodeThread != null) {
            decodeThread.interrupt();
            decodeThread = null;
        }
        listener = null;
    }

    public void start() {
        // At most one worker is started; after stop, state -1 blocks a restart, and after a normal
        // end the kept thread reference does.
        if (shouldContinue() && decodeThread == null) {
            state = 1;
            decodeThread = Jarvis.newThread("dpimage-animate", this);
            decodeThread.start();
        }
    }

    @Override
    public void run() {
        int repeat = 0;
        boolean success = false;
        String imageIdentifier = null;
        long totalTime = 0;
        long totalFrameCount = 0;
        try {
            if (decoder instanceof ResettableAnimatedDecoder) {
                imageIdentifier = ((ResettableAnimatedDecoder) decoder).getIdentifier();
            }
            int count = decoder.getFrameCount();
            // The listener is copied into a local before each use because stop can null the field
            // at any moment.
            DecodeListener startListener = listener;
            if (startListener != null) {
                startListener.onAnimatedImageDecodeStart();
            }
            while (true) {
                for (int i = 0; i < count && shouldContinue(); i++) {
                    decoder.advance();
                    long current = System.currentTimeMillis();
                    Bitmap bmp = decoder.getCurrentFrame();
                    long decodeTime = System.currentTimeMillis() - current;
                    DecodeListener frameListener = listener;
                    // Re-checked after decoding, which can take a while, so a stop during decode
                    // drops that frame.
                    if (!shouldContinue() || frameListener == null) {
                        break;
                    }

                    frameListener.onAnimatedImageFrameReady(bmp);

                    if (!shouldContinue()) {
                        break;
                    }

                    int delay = decoder.getFrameDelay();

                    // A zero frame delay is treated as 100 ms.
                    if (delay == 0) {
                        delay = 100;
                    }

                    // Decode time is taken from the delay: a 100 ms frame that took 30 ms to
                    // decode sleeps 70 ms, and a decode longer than the delay skips the sleep.
                    int sleepTime = (int) (delay - decodeTime);
                    totalFrameCount++;
                    totalTime += decodeTime; // 累计解码总时长
                    if (sleepTime > 0) {
                        Thread.sleep(sleepTime);
                    }
                }

                // Example: with loopCount 2 and 5 frames, the frames play twice, then repeat
                // reaches 2 and the loop breaks. loopCount 0 or 1 plays once, and a single-frame
                // image always stops after one pass.
                if (shouldContinue()) {
                    repeat++;
                    if (count > 1 && shouldContinue()) {
                        if (loopCount <= -1) { // 当这个值小于等于-1时 就一直循环 否则到达指定次数时 停止循环
                            continue;
                        } else if (repeat >= loopCount) {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            }
            success = true;
        } catch (Exception e) {
            ImageLog.e("AnimatedImageDecodeTask", e.toString());
        } catch (OutOfMemoryError error) {
        }

        // An OutOfMemoryError is swallowed silently; like an exception, it leaves success false,
        // so -1 is reported instead of 200.
        if (imageIdentifier != null) {
            int code;
            if (success) {
                code = 200;
            } else {
                code = -1;
            }
            // The average decode time is totalTime / totalFrameCount, guarded against zero frames;
            // e.g. 300 ms over 6 frames reports 50.
            ImageStats.report(imageIdentifier, code, 0, 0, totalFrameCount == 0 ? 0 : (int) (totalTime / totalFrameCount), 10);
        }

        DecodeListener endListener = listener;
        // state 1 means the task was not stopped; the end callback then fires once and state moves
        // to 2.
        if (endListener != null && state == 1) {
            endListener.onAnimatedImageDecodeEnd();
            state = 2;
        }
    }

    public boolean shouldContinue() {
        DecodeListener current = listener;
        // allowImageAnimation is polled on every check, so a listener returning false ends
        // playback rather than pausing it.
        return state != -1 && current != null && current.allowImageAnimation();
    }

    /**
     * The worker reads loopCount only after each full pass, so a change affects the next repeat
     * decision.
     */
    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
