// Stand-in for the speech engines behind the TTS and ASR servers: a reversible text <-> PCM code,
// so the TTS stand-in returns audio whose length follows the text and the ASR stand-in computes its
// text from the audio it receives.
package com.meituan.ai.speech.standin;

import java.io.ByteArrayOutputStream;

/**
 * Each character becomes one voiced segment followed by a short silence. The first half of the
 * segment is a square wave whose amplitude carries the high byte of the character, the second half
 * carries the low byte. Decoding splits the audio at the silences and reads the amplitudes back.
 */
public final class VoiceCodec {
    private static final int BASE_AMPLITUDE = 512;
    private static final int STEP = 100;
    private static final int SILENCE_THRESHOLD = 256;

    private VoiceCodec() {
    }

    /**
     * 16-bit little-endian mono PCM for text: 60 ms per character at speed 50, shorter when faster.
     */
    public static byte[] encode(String text, int sampleRate, int speed) {
        int segment = Math.max(16, sampleRate * 60 / 1000 * 100 / (Math.max(0, speed) + 50));
        int gap = Math.max(4, sampleRate / 100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int hi = BASE_AMPLITUDE + ((c >> 8) & 0xFF) * STEP;
            int lo = BASE_AMPLITUDE + (c & 0xFF) * STEP;
            for (int s = 0; s < segment; s++) {
                int amplitude = s < segment / 2 ? hi : lo;
                int sample = (s / 4) % 2 == 0 ? amplitude : -amplitude;
                out.write(sample & 0xFF);
                out.write((sample >> 8) & 0xFF);
            }
            for (int s = 0; s < gap * 2; s++) {
                out.write(0);
            }
        }
        return out.toByteArray();
    }

    /**
     * Reads back the characters of 16-bit little-endian mono PCM; audio with no voiced segment
     * gives "".
     */
    public static String decode(byte[] pcm, int length) {
        int samples = length / 2;
        StringBuilder text = new StringBuilder();
        int start = -1;
        for (int i = 0; i <= samples; i++) {
            int value = i < samples ? Math.abs((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8))) : 0;
            boolean voiced = value >= SILENCE_THRESHOLD;
            if (voiced && start < 0) {
                start = i;
            } else if (!voiced && start >= 0) {
                int end = i;
                int mid = start + (end - start) / 2;
                int hi = level(pcm, start, mid);
                int lo = level(pcm, mid, end);
                text.append((char) ((hi << 8) | lo));
                start = -1;
            }
        }
        return text.toString();
    }

    private static int level(byte[] pcm, int from, int to) {
        if (to <= from) {
            return 0;
        }
        long sum = 0;
        for (int i = from; i < to; i++) {
            sum += Math.abs((short) ((pcm[2 * i] & 0xFF) | (pcm[2 * i + 1] << 8)));
        }
        int amplitude = (int) (sum / (to - from));
        return Math.max(0, Math.min(255, Math.round((amplitude - BASE_AMPLITUDE) / (float) STEP)));
    }

    /**
     * Silent MPEG audio layer III frames (mono, 32/64 kbit/s) lasting as long as pcmSamples at
     * sampleRate; supports the rates of MPEG-1, MPEG-2 and MPEG-2.5.
     */
    public static byte[] silentMp3(int sampleRate, int pcmSamples) {
        int version; // 3 = MPEG-1, 2 = MPEG-2, 0 = MPEG-2.5
        int rateIndex;
        switch (sampleRate) {
            case 44100: version = 3; rateIndex = 0; break;
            case 48000: version = 3; rateIndex = 1; break;
            case 32000: version = 3; rateIndex = 2; break;
            case 22050: version = 2; rateIndex = 0; break;
            case 24000: version = 2; rateIndex = 1; break;
            case 16000: version = 2; rateIndex = 2; break;
            case 11025: version = 0; rateIndex = 0; break;
            case 12000: version = 0; rateIndex = 1; break;
            case 8000: version = 0; rateIndex = 2; break;
            default: throw new IllegalArgumentException("sample rate " + sampleRate);
        }
        boolean mpeg1 = version == 3;
        int bitrate = mpeg1 ? 64000 : 32000;
        int bitrateIndex = mpeg1 ? 5 : 4;
        int samplesPerFrame = mpeg1 ? 1152 : 576;
        int frameLength = (mpeg1 ? 144 : 72) * bitrate / sampleRate;
        int frames = Math.max(1, (pcmSamples + samplesPerFrame - 1) / samplesPerFrame);
        byte[] out = new byte[frames * frameLength];
        for (int f = 0; f < frames; f++) {
            int p = f * frameLength;
            out[p] = (byte) 0xFF;
            out[p + 1] = (byte) (0xE0 | (version << 3) | (1 << 1) | 1); // layer III, no CRC
            out[p + 2] = (byte) ((bitrateIndex << 4) | (rateIndex << 2));
            out[p + 3] = (byte) 0xC0; // mono
        }
        return out;
    }
}
