package com.talmetia.android.wrapper.mtguard;

/**
 * MTGuard's set-up: the provider of the app's facts that the device fingerprint is made from. No init task of the
 * app sets one, so the fingerprint is made from the device alone.
 */
public class MTGuardAdapter {

    public static volatile Object fingerprintProvider;
}
