// Stand-in for the maker's Turbo JSON serializer: the failure of a conversion.
package com.meituan.android.turbo.exceptions;

public class SerializeException extends Exception {
    public SerializeException(Throwable cause) {
        super(cause);
    }
}
