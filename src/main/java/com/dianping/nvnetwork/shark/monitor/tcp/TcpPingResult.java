/*
 * Holds the outcome of one TcpPinger.ping call: whether the connect succeeded, an error label, and
 * the connect time in milliseconds.
 */
package com.dianping.nvnetwork.shark.monitor.tcp;

public class TcpPingResult {

    /**
     * These defaults (unreachable, no error, zero cost) are what ping returns untouched when the
     * host is empty.
     */
    public boolean reachable = false;
    public String error = null;
    public long costTime = 0;



    public long getCostTime() {
        return costTime;
    }

    public String getError() {
        return error;
    }

    public boolean isReachable() {
        return reachable;
    }

    public void setCostTime(long costTime) {
        this.costTime = costTime;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    @Override
    public String toString() {
        return "TcpPingResult{" +
                "isReachable=" + reachable +
                ", error='" + error + '\'' +
                ", costTime=" + costTime +
                '}';
    }


}
