// Stand-in for the maker's dynamic native-library loader: the result of a library download.
package com.meituan.android.loader;

public interface DynDownloadCallback {
    void onSuccess();

    void onFailure();
}
