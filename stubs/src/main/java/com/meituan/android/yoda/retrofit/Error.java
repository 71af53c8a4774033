// Stand-in for the maker's risk verification SDK (Yoda): a verification error (code and message).
package com.meituan.android.yoda.retrofit;

public class Error {
    public int code;
    public String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
