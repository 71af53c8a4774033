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
 * A multipart body: Builder builds it from parts (Part).
 */
public final class MultipartBody {
    public static final String FORM = "multipart/form-data";

    private MultipartBody() {
    }

    /**
     * One part of a multipart body.
     */
    public static final class Part {
        final String disposition;
        final RequestBody body;

        private Part(String disposition, RequestBody body) {
            this.disposition = disposition;
            this.body = body;
        }

        public static Part createFormData(String name, String fileName, RequestBody body) {
            // OkHttp escapes quotes and line breaks in these names; here they go in as given.
            StringBuilder disposition = new StringBuilder("form-data; name=\"").append(name).append('"');
            if (fileName != null) {
                disposition.append("; filename=\"").append(fileName).append('"');
            }
            return new Part(disposition.toString(), body);
        }
    }

    /**
     * Builder: setType(type) sets the multipart type, addPart(part) adds a part, build() builds the body.
     */
    public static final class Builder {
        private final String boundary = UUID.randomUUID().toString();
        private final List<Part> parts = new ArrayList<>();
        private String type = "multipart/mixed";

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder addPart(Part part) {
            parts.add(part);
            return this;
        }

        /**
         * OkHttp throws when no part was added; this builds a body holding only the closing
         * boundary.
         */
        public RequestBody build() {
            final String contentType = type + "; boundary=" + boundary;
            final List<Part> body = new ArrayList<>(parts);
            return new RequestBody() {
                @Override
                public String contentType() {
                    return contentType;
                }

                @Override
                public long contentLength() throws IOException {
                    // Each call writes the whole body into memory again; OkHttp's MultipartBody
                    // counts the bytes without copying them and keeps the length.
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    writeTo(out);
                    return out.size();
                }

                @Override
                public void writeTo(OutputStream out) throws IOException {
                    for (Part part : body) {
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
