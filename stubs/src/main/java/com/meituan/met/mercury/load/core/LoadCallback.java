// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): result of a load.
package com.meituan.met.mercury.load.core;

public interface LoadCallback {
    void onSuccess(DDResource result);

    void onFail(Exception e);
}
