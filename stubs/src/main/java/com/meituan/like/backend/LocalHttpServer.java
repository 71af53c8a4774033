// The socket side of the local stand-in servers (the app's backend and the sign-in server): an HTTP/1.1 listener on a
// free port of 127.0.0.1, one thread per connection, and the reading of a request's line, headers and body.
package com.meituan.like.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

abstract class LocalHttpServer {

    private ServerSocket serverSocket;
    private volatile boolean running;

    /** Starts listening; each connection is handed to {@link #handle} on a thread named name + "-conn". */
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

    abstract void handle(Socket socket);

    private void acceptLoop(String name) {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> handle(socket), name + "-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                if (!running) {
                    return;
                }
            }
        }
    }

    /** The header lines up to the blank one, names in lower case. */
    static Map<String, String> readHeaders(InputStream in) throws IOException {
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

    static String readLine(InputStream in) throws IOException {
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

    static byte[] readFully(InputStream in, int length) throws IOException {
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
