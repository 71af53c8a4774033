// Stand-in for the TTS server and its auth server: a small HTTP server on 127.0.0.1 that issues
// tokens and streams synthesised audio (VoiceCodec) in the requested format and sample rate.
package com.meituan.ai.speech.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paths: POST /oauth/v2/token (client_credentials), POST /api/v1/ttss and /api/v1/tts (token in
 * the form), POST /tts/v1/{stream,promptsynthesis,proxy/stream,synthesis} (signed with an
 * "MWS appKey:signature" Authorization header). Errors answer application/json {code, msg}.
 */
public class TtsStandInServer {
    private static final int CHUNK = 2048;

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** synthesis requests served, for tests that check whether audio came from the cache */
    public final AtomicInteger synthesisCount = new AtomicInteger();

    public TtsStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/oauth/v2/token", this::token);
        server.createContext("/api/v1/", exchange -> synthesise(exchange, true));
        server.createContext("/tts/v1/", exchange -> synthesise(exchange, false));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** e.g. "http://127.0.0.1:40123" */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        if (!"client_credentials".equals(form.get("grant_type")) || isEmpty(form.get("client_id"))
                || isEmpty(form.get("client_secret"))) {
            json(exchange, 400, "{\"code\":400001,\"msg\":\"invalid client\"}");
            return;
        }
        String token = UUID.nameUUIDFromBytes((form.get("client_id") + ":" + form.get("client_secret") + ":"
                + System.nanoTime()).getBytes(StandardCharsets.UTF_8)).toString();
        tokens.add(token);
        json(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"access_token\":\"" + token
                + "\",\"scope\":\"tts\",\"expires_in\":86400}}");
    }

    private void synthesise(HttpExchange exchange, boolean tokenAuth) throws IOException {
        Map<String, String> form = readForm(exchange);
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
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Sample-Rate", String.valueOf(sampleRate));
        exchange.sendResponseHeaders(200, 0); // chunked: the audio streams out slice by slice
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < audio.length; i += CHUNK) {
                out.write(audio, i, Math.min(CHUNK, audio.length - i));
                out.flush();
            }
        }
    }

    /**
     * The signed requests carry Date and "MWS appKey:signature".
     */
    static boolean isSigned(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String date = exchange.getRequestHeaders().getFirst("Date");
        if (auth == null || date == null || !auth.startsWith("MWS ")) {
            return false;
        }
        int colon = auth.indexOf(':');
        return colon > 4 && colon < auth.length() - 1;
    }

    static void json(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static byte[] readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(readBody(exchange), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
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
