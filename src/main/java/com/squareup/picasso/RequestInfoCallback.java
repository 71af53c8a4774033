/*
 * Receives a RequestInfo describing a request.
 */
package com.squareup.picasso;

public interface RequestInfoCallback {
    void onRequestInfo(RequestInfo requestInfo);
}
