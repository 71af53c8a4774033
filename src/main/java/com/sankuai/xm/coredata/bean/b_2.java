package com.sankuai.xm.coredata.bean;

/**
 * The short names that older callers use for building a {@link DataRecord}.
 */
public class b_2 extends DataRecord {
    public void f(byte[] message) {
        setMessage(message);
    }

    public void k(short channel) {
        setChannel(channel);
    }

    public void l(int type) {
        setType(type);
    }
}
