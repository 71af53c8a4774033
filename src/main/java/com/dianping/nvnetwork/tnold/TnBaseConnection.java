/*
 * Binary tunnel connection that forwards its ConnectionMonitor callbacks to its own handle methods
 * and keeps load statistics. These are an active-request counter plus send and receive sliding
 * windows, which calculateScore combines with the connector's four weights into one score. The
 * constructor installs the callback, so connect success, failure and progress on the monitor reach
 * this connection, and the callback's getConnector returns this connection's connector.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinaryTunnelConnection;
import com.dianping.nvtunnelkit.conn.TunnelConnector;
import com.dianping.nvtunnelkit.core.SlidingWindow;
import com.dianping.nvtunnelkit.kit.ConnectionMonitor;
import com.dianping.nvtunnelkit.logger.TunnelLogger;

import java.net.SocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

public class TnBaseConnection extends BinaryTunnelConnection {

    public static final String TAG = TunnelLogger.buildTag("TNBaseConnection");

    /**
     * Atomic so that increments and decrements from different threads are not lost.
     */
    public final AtomicInteger activeCount = new AtomicInteger(0);
    public final SlidingWindow sendWindow = new SlidingWindow(10);
    public final SlidingWindow recvWindow = new SlidingWindow(10);
    /**
     * Caches the last calculateScore result for getScore; it stays 0 until the first calculation
     * with valid weights, and an invalid-weight call leaves it unchanged.
     */
    public double score;

    public TnBaseConnection(TunnelConnector connector, SocketAddress endpoint, ConnectionMonitor monitor) {
        super(connector, endpoint, monitor);
        monitor.setCallback(new ConnectionMonitor.Callback() {
            @Override
            public void onConnectFailure(Throwable cause) {
                TnBaseConnection.this.handleConnectFailure(cause);
            }

            @Override
            public void onProgress(int progress) {
                TnBaseConnection.this.handleProgress(progress);
            }

            @Override
            public TunnelConnector getConnector() {
                return TnBaseConnection.this.getConnector();
            }

            @Override
            public void onConnectSuccess() {
                TnBaseConnection.this.handleConnectSuccess();
            }
        });
    }

    @Override
    public double calculateScore() {
        // Weighted score from the connector's four weights; 1 when no valid weights are set
        int[] parameters = getConnector().getScoreWeights();
        if (parameters == null || parameters.length != 4) {
            return 1D;
        }
        // atan keeps each term inside (-π/2, π/2), so the weights set how much each input can move
        // the score. Receive-window value adds to it, while RTT, send-window value and active
        // count subtract, and a negative RTT is replaced by 1. For example, weights {1,1,1,1} with
        // all inputs 0 and RTT 1 give -atan(1) ≈ -0.785.
        score = parameters[0] * Math.atan(getRecvWindowValue())
                - parameters[1] * Math.atan(getRtt() >= 0 ? getRtt() : 1D)
                - parameters[2] * Math.atan(getSendWindowValue())
                - parameters[3] * Math.atan(getActiveCount());
        return score;
    }

    public double getScore() {
        return score;
    }

    public void incrementActive() {
        activeCount.incrementAndGet();
    }

    public void decrementActive() {
        activeCount.decrementAndGet();
    }

    public int getActiveCount() {
        return activeCount.get();
    }

    public void addRecvSample(int microsLatency) {
        recvWindow.add(microsLatency);
    }

    public int getRecvWindowValue() {
        return recvWindow.getValue();
    }

    public void addSendSample(int latency) {
        sendWindow.add(latency);
    }

    /**
     * Exceptions from the window's poll pass straight through to the caller.
     */
    public SlidingWindow.Entry pollSendSample() throws Exception {
        return sendWindow.poll();
    }

    public int getSendWindowValue() {
        return sendWindow.getValue();
    }
}
