/*
 * Checks TCP reachability by resolving the host, choosing one of its addresses and timing a socket
 * connect to it. ping folds every failure into the returned TcpPingResult instead of throwing.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class TcpPinger {

    /**
     * A preferIndex outside the resolved addresses falls back to the first one. An empty host
     * skips all work, and both an empty lookup and any resolve or connect exception set reachable
     * false with the error "IOException".
     */
    public TcpPingResult ping(@NonNull TcpPingParams params, int preferIndex) {
        TcpPingResult result = new TcpPingResult();
        if (!TextUtils.isEmpty(params.getHost())) {
            try {
                InetAddress[] inetAddress = InetAddress.getAllByName(params.getHost());
                if (inetAddress != null && inetAddress.length > 0) {
                    if (preferIndex < 0 || preferIndex >= inetAddress.length) {
                        preferIndex = 0;
                    }
                    SocketAddress socketAddress = new InetSocketAddress(inetAddress[preferIndex], params.getPort());
                    long costTime = measureConnect(socketAddress, params.getTimeoutMillis());
                    result.setCostTime(costTime);
                    result.setReachable(true);
                } else {
                    result.setReachable(false);
                    result.setError("IOException");
                }
            } catch (Exception e) {
                result.setReachable(false);
                result.setError("IOException");
            }
        }
        return result;
    }

    /**
     * Times the connect in wall-clock milliseconds and closes the socket in every case. Any
     * failure is rethrown as a bare IOException without its cause, and under Socket.connect a
     * timeout of 0 means wait indefinitely.
     */
    public final long measureConnect(@NonNull SocketAddress endpoint, @IntRange(from =  0) int connectTimeoutMillis) throws IOException {
        Socket socket = new Socket();
        try {
            final long startElapsedRealtime = System.currentTimeMillis();
            socket.connect(endpoint, connectTimeoutMillis);
            final long endElapsedRealtime = System.currentTimeMillis();
            // 链接时间
            return endElapsedRealtime - startElapsedRealtime;
        } catch (Exception e) {
            throw new IOException();
        } finally {
            socket.close();
        }
    }

}
