package com.dianping.nvnetwork.shark.monitor;

/**
 * Keeps the smoothed HTTP round-trip time of the network service and grades the network from it. A value stays -1
 * until something has been measured (there is no TCP probe or throughput sampling without the long connection).
 */
public final class NetworkQualityMonitor {

    public enum Quality {
        UNKNOWN(-1), BAD(1), POOR(2), MODERATE(3), GOOD(4), EXCELLENT(5);

        private final int level;

        Quality(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    private static final NetworkQualityMonitor INSTANCE = new NetworkQualityMonitor();

    private final double tcpRtt = -1;
    private volatile double httpRtt = -1;
    private final double throughputRtt = -1;

    private NetworkQualityMonitor() {
    }

    public static NetworkQualityMonitor getInstance() {
        return INSTANCE;
    }

    private static double smooth(double old, double sample) {
        return old < 0 ? sample : old * 0.7 + sample * 0.3;
    }

    public synchronized void onHttpRtt(long millis) {
        httpRtt = smooth(httpRtt, millis);
    }

    public double getTcpRtt() {
        return tcpRtt;
    }

    public double getHttpRtt() {
        return httpRtt;
    }

    public double getThroughputRtt() {
        return throughputRtt;
    }

    public Quality getQuality() {
        double rtt = tcpRtt >= 0 ? tcpRtt : httpRtt;
        if (rtt < 0) {
            return Quality.UNKNOWN;
        }
        if (rtt < 100) {
            return Quality.EXCELLENT;
        }
        if (rtt < 300) {
            return Quality.GOOD;
        }
        if (rtt < 800) {
            return Quality.MODERATE;
        }
        if (rtt < 2000) {
            return Quality.POOR;
        }
        return Quality.BAD;
    }
}
