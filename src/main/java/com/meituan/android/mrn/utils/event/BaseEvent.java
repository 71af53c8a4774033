package com.meituan.android.mrn.utils.event;

/**
 * Base of the events that the MRN event center carries.
 */
public class BaseEvent {
}
