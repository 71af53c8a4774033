/*
 * Fans out each OkHttp call-lifecycle event it overrides to an ordered list of listeners, so
 * several EventListener implementations can observe the same Call through the single listener
 * OkHttp creates per call. Each override first runs the base EventListener method, then invokes
 * the same callback with the same arguments on every element of listeners, in list order. The list
 * is the only state and is iterated on every event, so changing it while another thread dispatches
 * an event can break that iteration.
 */
package com.meituan.metrics.traffic.okhttp3.eventlistener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Only the callbacks overridden below are forwarded; any other EventListener callback falls back
 * to the base class and never reaches the listeners.
 */
public class CompositeEventListener extends EventListener {

    /**
     * Public and mutable; the constructor keeps the caller's list by reference, so elements added
     * to that list later also receive events.
     */
    public List<EventListener> listeners;

    /**
     * A null argument becomes an empty list, so the loops forward nothing instead of throwing
     * NullPointerException; a null element inside a given list would still throw when the loop
     * reaches it.
     */
    public CompositeEventListener(List<EventListener> listeners) {
        if (listeners == null) {
            this.listeners = new ArrayList<>();
        } else {
            this.listeners = listeners;
        }
    }

    @Override
    public void callEnd(Call call) {
        // The base method runs before any listener; an exception from one listener skips all
        // listeners after it and propagates out of this method.
        super.callEnd(call);
        for (EventListener listener : listeners) {
            listener.callEnd(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // The same IOException instance is handed to each listener in turn.
        super.callFailed(call, ioe);
        for (EventListener listener : listeners) {
            listener.callFailed(call, ioe);
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        for (EventListener listener : listeners) {
            listener.callStart(call);
        }
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // Address, proxy and protocol are forwarded unchanged, so every listener sees identical
        // values for the same connection.
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        for (EventListener listener : listeners) {
            listener.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        for (EventListener listener : listeners) {
            listener.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        for (EventListener listener : listeners) {
            listener.connectStart(call, inetSocketAddress, proxy);
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        super.connectionAcquired(call, connection);
        for (EventListener listener : listeners) {
            listener.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        super.connectionReleased(call, connection);
        for (EventListener listener : listeners) {
            listener.connectionReleased(call, connection);
        }
    }

    @Override
    public void dnsEnd(Call call, String s, List<InetAddress> list) {
        // The address list object is shared by all listeners, so one that modifies it changes what
        // the listeners after it see.
        super.dnsEnd(call, s, list);
        for (EventListener listener : listeners) {
            listener.dnsEnd(call, s, list);
        }
    }

    @Override
    public void dnsStart(Call call, String s) {
        super.dnsStart(call, s);
        for (EventListener listener : listeners) {
            listener.dnsStart(call, s);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        super.requestBodyEnd(call, byteCount);
        for (EventListener listener : listeners) {
            listener.requestBodyEnd(call, byteCount);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        super.requestBodyStart(call);
        for (EventListener listener : listeners) {
            listener.requestBodyStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        for (EventListener listener : listeners) {
            listener.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        super.requestHeadersStart(call);
        for (EventListener listener : listeners) {
            listener.requestHeadersStart(call);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        // The byte count reaches every listener unchanged.
        super.responseBodyEnd(call, byteCount);
        for (EventListener listener : listeners) {
            listener.responseBodyEnd(call, byteCount);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        super.responseBodyStart(call);
        for (EventListener listener : listeners) {
            listener.responseBodyStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        for (EventListener listener : listeners) {
            listener.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        for (EventListener listener : listeners) {
            listener.responseHeadersStart(call);
        }
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        super.secureConnectEnd(call, handshake);
        for (EventListener listener : listeners) {
            listener.secureConnectEnd(call, handshake);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        super.secureConnectStart(call);
        for (EventListener listener : listeners) {
            listener.secureConnectStart(call);
        }
    }
}
