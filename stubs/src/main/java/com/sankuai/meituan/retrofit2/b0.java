// Stand-in for the maker's retrofit fork (com.sankuai.meituan.retrofit2): a small working library over OkHttp 3 and Gson.
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A multipart body: a_2 builds it from parts (b_2).
 */
public final class b0 {
    public static final String j = "multipart/form-data";

    private b0() {
    }

    /**
     * One part of a multipart body.
     */
    public static final class b_2 {
        final String disposition;
        final RequestBody body;

        private b_2(String disposition, RequestBody body) {
            this.disposition = disposition;
            this.body = body;
        }

        public static b_2 d(String name, String fileName, RequestBody body) {
            StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
            if (fileName != null) {
                disposition.append("; filename=\"").append(fileName).append('"');
            }
            return new b_2(disposition.toString(), body);
        }
    }

    /**
     * Builder: d(type) sets the multipart type, b(part) adds a part, c() builds the body.
     */
    public static final class a_2 {
        private final String boundary = UUID.randomUUID().toString();
        private final List<b_2> parts = new ArrayList<>();
        private String type = "multipart/mixed";

        public a_2 d(String type) {
            this.type = type;
            return this;
        }

        public a_2 b(b_2 part) {
            parts.add(part);
            return this;
        }

        public RequestBody c() {
            final String contentType = type + "; boundary=" + boundary;
            final List<b_2> body = new ArrayList<>(parts);
            return new RequestBody() {
                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public long contentLength() throws IOException {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    writeTo(out);
                    return out.size();
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    for (b_2 part : body) {
                        StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
                                .append("Content-Disposition: ").append(part.disposition).append("\r\n");
                        if (part.body.contentType() != null) {
                            head.append("Content-Type: ").append(part.body.contentType()).append("\r\n");
                        }
                        head.append("\r\n");
                        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                        part.body.writeTo(out);
                        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
                    }
                    out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
                }
            };
        }
    }
}
