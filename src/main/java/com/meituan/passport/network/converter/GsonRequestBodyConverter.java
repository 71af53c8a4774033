/*
 * Serialises a value to JSON through the given TypeAdapter into an in-memory okio Buffer, then
 * wraps the bytes as a UTF-8 JSON request body.
 */
package com.meituan.passport.network.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.meituan.passport.utils.IoUtils;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodies;
import com.sankuai.meituan.retrofit2.Converter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okio.Buffer;

public class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {

    public static final Charset UTF8 = StandardCharsets.UTF_8;

    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        Writer writer = null;
        JsonWriter jsonWriter = null;
        try {
            OutputStream out = buffer.outputStream();
            writer = new OutputStreamWriter(out, UTF8);
            jsonWriter = gson.newJsonWriter(writer);
            adapter.write(jsonWriter, value);
        } finally {
            // The writers are closed before the buffer is read, which flushes characters still
            // held by OutputStreamWriter into the buffer. Reading first could produce truncated
            // JSON.
            IoUtils.closeQuietly(writer);
            IoUtils.closeQuietly(jsonWriter);
        }

        // readByteString drains the whole buffer, so the body holds exactly the serialised bytes.
        return RequestBodies.create(buffer.readByteString().toByteArray(), "application/json; charset=UTF-8");
    }
}
