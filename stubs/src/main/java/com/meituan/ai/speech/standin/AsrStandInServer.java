// Stand-in for the ASR server: a small HTTP server on 127.0.0.1 that takes the audio of a session
// slice by slice and answers each slice with the text VoiceCodec reads from all audio so far.
package com.meituan.ai.speech.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST /asr/v1/stream with headers SessionId, Pkg-Index, Last (1 on the last slice), a signed
 * Authorization and a 16-bit mono PCM body; answers {code:0, data:{session_id, text, res_index,
 * is_final}}. Audio with no speech ends with an empty final text.
 */
public class AsrStandInServer {
    private final MiniHttpServer server;
    private final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();

    public AsrStandInServer() throws IOException {
        server = new MiniHttpServer();
        server.handle("/asr/v1/stream", this::stream);
    }

    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    private void stream(MiniHttpServer.Exchange exchange) throws IOException {
        byte[] slice = exchange.body;
        String sessionId = exchange.header("SessionId");
        if (!TtsStandInServer.isSigned(exchange) || sessionId == null) {
            TtsStandInServer.json(exchange, 200, "{\"code\":401,\"msg\":\"unauthorized\"}");
            return;
        }
        boolean last = "1".equals(exchange.header("Last"));
        ByteArrayOutputStream audio = sessions.computeIfAbsent(sessionId, k -> new ByteArrayOutputStream());
        byte[] all;
        synchronized (audio) {
            audio.write(slice);
            all = audio.toByteArray();
        }
        String text = VoiceCodec.decode(all, all.length);
        if (last) {
            sessions.remove(sessionId);
        }
        String index = exchange.header("Pkg-Index");
        TtsStandInServer.json(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"session_id\":\"" + escape(sessionId)
                + "\",\"text\":\"" + escape(text) + "\",\"res_index\":" + (index == null ? 0 : Integer.parseInt(index))
                + ",\"is_final\":" + last + "}}");
    }

    private static String escape(String value) {
        StringBuilder out = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
