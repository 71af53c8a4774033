// Stand-in for the TTS server and its auth server: a small HTTP server on 127.0.0.1 that issues
// tokens and streams synthesised audio (VoiceCodec) in the requested format and sample rate.
package com.meituan.ai.speech.standin;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths: POST /oauth/v2/token (client_credentials), POST /api/v1/ttss and /api/v1/tts (token in
 * the form), POST /tts/v1/{stream,promptsynthesis,proxy/stream,synthesis} (signed with an
 * "MWS appKey:signature" Authorization header and a Date). Errors answer application/json
 * {code, msg}.
 */
public class TtsStandInServer {
    private static final int CHUNK = 2048;

    private final MiniHttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** synthesis requests served, for tests that check whether audio came from a cache */
    public final AtomicInteger synthesisCount = new AtomicInteger();

    public TtsStandInServer() throws IOException {
        server = new MiniHttpServer();
        server.handle("/oauth/v2/token", this::token);
        server.handle("/api/v1/", exchange -> synthesise(exchange, true));
        server.handle("/tts/v1/", exchange -> synthesise(exchange, false));
    }

    /** e.g. "http://127.0.0.1:40123" */
    public String url() {
        return server.url();
    }

    public void stop() {
        server.stop();
    }

    private void token(MiniHttpServer.Exchange exchange) throws IOException {
        Map<String, String> form = form(exchange.body);
        if (!"client_credentials".equals(form.get("grant_type")) || isEmpty(form.get("client_id"))
                || isEmpty(form.get("client_secret"))) {
            json(exchange, 400, "{\"code\":400001,\"msg\":\"invalid client\"}");
            return;
        }
        String token = UUID.nameUUIDFromBytes((form.get("client_id") + ":" + form.get("client_secret") + ":"
                + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString();
        tokens.add(token);
        // Tokens stay in the set until the server stops, so the 86400-second lifetime sent in
        // expires_in, which OAuth 2.0 defines in seconds, is never enforced.
        json(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"access_token\":\"" + token
                + "\",\"scope\":\"tts\",\"expires_in\":86400}}");
    }

    private void synthesise(MiniHttpServer.Exchange exchange, boolean tokenAuth) throws IOException {
        Map<String, String> form = form(exchange.body);
        if (tokenAuth ? !tokens.contains(form.get("token")) : !isSigned(exchange)) {
            json(exchange, 200, "{\"code\":401,\"msg\":\"unauthorized\"}");
            return;
        }
        String text = form.get("text");
        if (isEmpty(text)) {
            json(exchange, 200, "{\"code\":400002,\"msg\":\"text is empty\"}");
            return;
        }
        int sampleRate = parse(form.get("sample_rate"), 16000);
        int speed = parse(form.get("speed"), 50);
        String format = form.containsKey("audio_format") ? form.get("audio_format") : form.get("stream_codec");
        if (format == null) {
            format = "pcm";
        }
        byte[] pcm = VoiceCodec.encode(text, sampleRate, speed);
        byte[] audio;
        String contentType;
        if ("pcm".equals(format)) {
            audio = pcm;
            contentType = "audio/pcm";
        } else if ("mp3".equals(format)) {
            try {
                audio = VoiceCodec.silentMp3(sampleRate, pcm.length / 2);
            } catch (IllegalArgumentException e) {
                json(exchange, 200, "{\"code\":400003,\"msg\":\"unsupported sample rate\"}");
                return;
            }
            contentType = "audio/mpeg";
        } else {
            json(exchange, 200, "{\"code\":400004,\"msg\":\"unsupported format\"}");
            return;
        }
        synthesisCount.incrementAndGet();
        // the audio streams out slice by slice
        exchange.startStream(contentType, Collections.singletonMap("Sample-Rate", String.valueOf(sampleRate)));
        for (int i = 0; i < audio.length; i += CHUNK) {
            exchange.write(audio, i, Math.min(CHUNK, audio.length - i));
        }
        exchange.end();
    }

    /**
     * The signed requests carry a Date and "MWS appKey:signature".
     */
    static boolean isSigned(MiniHttpServer.Exchange exchange) {
        String auth = exchange.header("Authorization");
        String date = exchange.header("Date");
        if (auth == null || date == null || !auth.startsWith("MWS ")) {
            return false;
        }
        int colon = auth.indexOf(':');
        return colon > 4 && colon < auth.length() - 1;
    }

    static void json(MiniHttpServer.Exchange exchange, int status, String body) throws IOException {
        exchange.respond(status, "application/json;charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> form(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
