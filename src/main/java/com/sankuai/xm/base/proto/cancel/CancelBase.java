package com.sankuai.xm.base.proto.cancel;

import com.sankuai.xm.base.proto.protobase.ProtoPayload;

/**
 * A request to take back a message, with its body.
 */
public abstract class CancelBase<T extends ProtoPayload> {
    public ProtoPayload header;

    public abstract T getBody();
}
