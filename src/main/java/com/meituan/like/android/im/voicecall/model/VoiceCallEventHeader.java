package com.meituan.like.android.im.voicecall.model;

/**
 * event names the signal (call, call_ack, release, interrupt; establish, status, failedEstablish,
 * server_release from the server); version is the protocol version.
 */
public class VoiceCallEventHeader {
    public String event;
    public double version;
}
