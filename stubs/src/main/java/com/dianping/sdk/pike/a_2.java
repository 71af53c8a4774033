// Stand-in for the Pike push SDK (com.dianping.sdk.pike): the account-config channel runs in process; no push server is reached.
package com.dianping.sdk.pike;

/**
 * Result of a topic sync request.
 */
public interface a_2 {

    void onSuccess(String response);

    void onFailed(int errorCode, String errorMessage);
}
