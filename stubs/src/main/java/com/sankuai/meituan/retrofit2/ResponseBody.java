// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * A response body read once from source(). newBuilder() makes a body with the same content type
 * and length over another stream.
 */
public abstract class ResponseBody implements Closeable {

    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream source();

    public final byte[] bytes() throws IOException {
        try (InputStream in = source()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /**
     * The whole body as text, in the charset of its content type (UTF-8 when none).
     */
    public final String string() throws IOException {
        Charset charset = null;
        MediaType type = MediaType.parse(contentType());
        if (type != null) {
            charset = type.charset();
        }
        return new String(bytes(), charset != null ? charset : StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        InputStream in = source();
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
                // closing quietly
            }
        }
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * Makes a body over the given stream, with the content type and length of the one it came from.
     */
    public static ResponseBody create(final String contentType, final long contentLength, final InputStream stream) {
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return contentLength;
            }

            @Override
            public InputStream source() {
                return stream;
            }
        };
    }

    /**
     * Builder: source(stream) sets the stream, build() builds.
     */
    public static final class Builder {
        private final String contentType;
        private final long contentLength;
        private InputStream stream;

        Builder(ResponseBody body) {
            this.contentType = body.contentType();
            this.contentLength = body.contentLength();
            this.stream = body.source();
        }

        public Builder source(InputStream stream) {
            this.stream = stream;
            return this;
        }

        public ResponseBody build() {
            return create(contentType, contentLength, stream);
        }
    }
}
