/*
 * Receives an error message together with the Throwable behind it.
 */
package com.squareup.picasso;

public interface ErrorListener {
    void onError(String message, Throwable e);
}
