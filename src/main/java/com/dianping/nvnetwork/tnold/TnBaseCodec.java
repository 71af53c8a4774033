/*
 * Abstract TunnelCodec base, typed on a TnBaseConnection subtype, TunnelMessage and BinaryPacket,
 * that only keeps the connection factory passed to its constructor for subclasses.
 */
package com.dianping.nvnetwork.tnold;

import com.dianping.nvbinarytunnel.BinaryPacket;
import com.dianping.nvnetwork.TunnelMessage;
import com.dianping.nvtunnelkit.codec.TunnelCodec;

public abstract class TnBaseCodec<C extends TnBaseConnection>
        implements TunnelCodec<C, TunnelMessage, BinaryPacket> {

    public final TnConnectionFactory<C> factory;

    public TnBaseCodec(TnConnectionFactory<C> factory) {
        this.factory = factory;
    }

}
