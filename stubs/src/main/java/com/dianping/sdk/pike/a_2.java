// Stand-in for the Pike long-connection push SDK (com.dianping.sdk.pike): the answer to a topic request.
package com.dianping.sdk.pike;

public interface a_2 {

    void onSuccess(String response);

    void onFailed(int errorCode, String errorMessage);
}
