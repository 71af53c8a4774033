/*
 * Abstract cancel request that holds a URL and installs a ProtoHeader as its header, which getBody
 * then returns as the body.
 */
package com.sankuai.xm.base.proto.cancel.v2;

import com.sankuai.xm.base.proto.cancel.CancelBase;
import com.sankuai.xm.base.proto.protobase.ProtoHeader;
import com.sankuai.xm.base.proto.protobase.ProtoPayload;

public abstract class CancelRequest extends CancelBase<ProtoPayload> {
    public String url;

    public CancelRequest(){
        header = new ProtoHeader();
    }

    @Override
    public ProtoHeader getBody() {
        // The cast holds because the constructor stores a ProtoHeader, and it fails if header is
        // later set to another type.
        return (ProtoHeader) header;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
