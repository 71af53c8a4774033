// Stand-in for the China Unicom one-key login SDK: result callback.
package com.ztuni;

public interface ResultCallback<T> {
    void onSuccess(T response);

    void onFailure(AuthError response);
}
