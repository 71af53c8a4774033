/*
 * Wraps a download's InputStream so each read reports progress for its url and, while progressive
 * decoding is on, passes the read bytes to the shared decoder factory. The caller gets a buffered
 * Okio stream over a counting ForwardingSource and reads it as usual; progress and partial decode
 * results come out as side effects.
 */
package com.squareup.picasso;

import android.text.TextUtils;

import com.squareup.picasso.progressive.BackgroundTaskExecutor;
import com.squareup.picasso.progressive.BgTrafficTrace;
import com.squareup.picasso.progressive.ProgressiveDecodeResult;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Reports download progress and feeds the downloaded data to progressive decoding.
 */

public class ProgressiveInterceptor implements InputStreamInterceptor {
    public static BgTrafficTrace decoderFactory = new BgTrafficTrace();

    @Override
    public InputStream intercept(final String url, final long length, InputStream iss) {
        // Empty or null urls get the stream back unchanged, as does any Throwable raised while
        // wrapping.
        if (TextUtils.isEmpty(url)) {
            return iss;
        }
        try {
            final Source source = wrapSource(Okio.source(iss), url, length);
            return Okio.buffer(source).inputStream();
        } catch (Throwable ignored) {
        }
        return iss;
    }

    public final Source wrapSource(Source source, final String url, final long length) {
        final BackgroundTaskExecutor executor = new BackgroundTaskExecutor(url, length);

        final Progress.ProgressListener progressListener = Progress.getListener();
        // A zero-byte update goes out before any read, so a listener sees the start even while the
        // first read blocks.
        progressListener.update(url, 0, length, false);
        return new ForwardingSource(source) {
            long bytesRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesReadOnce = super.read(sink, byteCount);
                // End of stream is signalled by -1, which is not counted and sets done; reads of
                // 8192, then 100, then -1 report 8192, 8292 and 8292 with done false, false, true.
                bytesRead += bytesReadOnce == -1 ? 0 : bytesReadOnce;
                progressListener.update(url, bytesRead, length, bytesReadOnce == -1);
                if (executor != null && executor.isProgressiveEnabled()) {
                    ProgressiveDecodeResult result;
                    try {
                        result = getDecoderFactory().decode(sink);
                    } catch (OutOfMemoryError e) {
                        executor.onOutOfMemory();
                        result = getDecoderFactory().decode(sink);
                    }
                    if (executor != null && result != null) {
                        executor.onDecodeResult(result);
                    }
                }
                return bytesReadOnce;
            }
        };
    }

    public static BgTrafficTrace getDecoderFactory() {
        return decoderFactory;
    }
}
