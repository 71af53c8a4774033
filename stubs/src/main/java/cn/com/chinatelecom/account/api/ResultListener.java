// Stand-in for the China Telecom one-key login SDK: result listener (JSON with result 0 on success).
package cn.com.chinatelecom.account.api;

public interface ResultListener {
    void onResult(String result);
}
