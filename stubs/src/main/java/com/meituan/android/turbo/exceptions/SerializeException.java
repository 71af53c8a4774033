// Stand-in for the Turbo JSON serializer (com.meituan.android.turbo): a failed conversion.
package com.meituan.android.turbo.exceptions;

public class SerializeException extends Exception {

    public SerializeException(Throwable cause) {
        super(cause);
    }
}
