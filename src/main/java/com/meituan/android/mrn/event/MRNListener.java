package com.meituan.android.mrn.event;

import com.meituan.android.mrn.utils.event.IListener;

/**
 * A global MRN listener; the event center hands it the events of its group.
 */
public abstract class MRNListener implements IListener {

    public abstract String getEventGroup();
}
