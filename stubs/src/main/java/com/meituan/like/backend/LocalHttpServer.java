// The socket side of the local stand-in servers (the app's backend and the sign-in server): an HTTP/1.1 listener on a
// free port of 127.0.0.1, one thread per connection, the reading of a request's line, headers and body, and the
// writing of a whole answer.
package com.meituan.like.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

abstract class LocalHttpServer {

    private ServerSocket serverSocket;
    private volatile boolean running;

    /** Starts listening; each connection's request is handed to {@link #handle} on a thread named name + "-conn". */
    final void listen(String name) throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        running = true;
        Thread acceptor = new Thread(() -> acceptLoop(name), name);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * The base URL of this server, e.g. "http://127.0.0.1:40123".
     */
    public String url() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void shutdown() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /**
     * Answers one request: method, target (the path with its query), header names in lower case, the body of the
     * given Content-Length; the connection closes after it.
     */
    abstract void handle(String method, String target, Map<String, String> headers, byte[] body, OutputStream out)
            throws Exception;

    private void acceptLoop(String name) {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), name + "-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = readHeaders(in);
            String length = headers.get("content-length");
            byte[] body = length == null ? new byte[0] : readFully(in, Integer.parseInt(length));
            handle(parts[0], parts.length > 1 ? parts[1] : "/", headers, body, s.getOutputStream());
        } catch (Exception ignored) {
            // the connection is dropped
        }
    }

    /** Writes a whole answer: the status ("200 OK"), its content type and length, then the payload. */
    static void respond(OutputStream out, String status, String contentType, byte[] payload) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + contentType + "\r\n"
                + "Content-Length: " + payload.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(payload);
        out.flush();
    }

    /** The URL-encoded k=v pairs of a query or a form body, in order; a pair without "=" is a key with an empty value. */
    static Map<String, String> decodePairs(String encoded) throws IOException {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq >= 0 ? pair.substring(0, eq) : pair, "UTF-8");
            pairs.put(key, eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), "UTF-8") : "");
        }
        return pairs;
    }

    /** The header lines up to the blank one, names in lower case. */
    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                buffer.write(c);
            }
        }
        if (c == -1 && buffer.size() == 0) {
            return null;
        }
        return buffer.toString("UTF-8");
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n == -1) {
                break;
            }
            read += n;
        }
        return data;
    }
}
