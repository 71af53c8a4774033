package com.sankuai.xm.base.proto.protobase;

/**
 * The body of a request of the HTTP-like protocol.
 */
public class ProtoPayload {
}
