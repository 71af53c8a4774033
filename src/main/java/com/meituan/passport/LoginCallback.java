/*
 * Reports a login result: a token on success, or a code and message on failure.
 */
package com.meituan.passport;

public interface LoginCallback {
	void onSuccess(String token);
	void onFail(int code, String msg);
}
