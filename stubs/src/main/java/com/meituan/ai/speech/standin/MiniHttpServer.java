// Part of the stand-in TTS and ASR servers: a minimal HTTP/1.1 server on 127.0.0.1 that keeps the
// header names it is given, as they are, and can stream a chunked body.
package com.meituan.ai.speech.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request per connection (the answer closes it). Handlers are chosen by path prefix.
 */
class MiniHttpServer {
    interface Handler {
        void handle(Exchange exchange) throws IOException;
    }

    static final class Exchange {
        final String method;
        final String path;
        /** request header names in lower case */
        final Map<String, String> headers;
        final byte[] body;
        private final OutputStream out;
        private boolean chunked;

        Exchange(String method, String path, Map<String, String> headers, byte[] body, OutputStream out) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.out = out;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.US));
        }

        /** Sends a whole body with its length. */
        void respond(int status, String contentType, byte[] data) throws IOException {
            // Every status other than 200 goes out with the reason phrase "Error", not the
            // standard phrase for that code such as "Not Found" for 404.
            out.write(("HTTP/1.1 " + status + " " + (status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + contentType
                    + "\r\nContent-Length: " + data.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(data);
            out.flush();
        }

        /** Starts a chunked 200 answer; the body follows with write() and ends with end(). */
        void startStream(String contentType, Map<String, String> extraHeaders) throws IOException {
            StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\nContent-Type: ").append(contentType)
                    .append("\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n");
            for (Map.Entry<String, String> entry : extraHeaders.entrySet()) {
                head.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.US_ASCII));
            chunked = true;
        }

        void write(byte[] data, int offset, int length) throws IOException {
            out.write((Integer.toHexString(length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(data, offset, length);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }

        void end() throws IOException {
            if (chunked) {
                out.write("0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
            }
        }
    }

    private final ServerSocket serverSocket;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private volatile boolean running = true;

    MiniHttpServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "stand-in-http-" + serverSocket.getLocalPort());
        acceptor.setDaemon(true);
        acceptor.start();
    }

    void handle(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
    }

    String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // closing anyway
        }
        executor.shutdownNow();
    }

    private void accept() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                executor.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            String line;
            // A header line that appears twice keeps only its last value here, whereas HTTP treats
            // repeated fields as one comma-joined list.
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                }
            }
            // The body is read at once, and no interim 100 Continue is sent, so a client that
            // sends Expect: 100-continue and waits for it before sending its body gets no such
            // reply.
            byte[] body = readBody(in, headers);
            String path = parts.length > 1 ? parts[1] : "/";
            Exchange exchange = new Exchange(parts[0], path, headers, body, out);
            for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
                if (path.startsWith(entry.getKey())) {
                    entry.getValue().handle(exchange);
                    return;
                }
            }
            exchange.respond(404, "application/json", "{\"code\":404,\"msg\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int length = size == null ? 0 : Integer.parseInt(size.split(";")[0].trim(), 16);
                if (length == 0) {
                    // This reads only the one line after the zero-size chunk, so any trailer
                    // fields, which HTTP/1.1 chunked coding allows there, are not read.
                    readLine(in);
                    break;
                }
                body.write(readFully(in, length));
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new IOException("body cut short");
            }
            read += n;
        }
        return data;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.UTF_8);
    }
}
