/*
 * Carries a selected Emotion.EmotionItem as the payload of a DataEvent, passed straight to the
 * DataEvent constructor.
 */
package com.sankuai.xm.imui.session.event;

import com.sankuai.xm.base.entity.DataEvent;
import com.sankuai.xm.imui.common.entity.Emotion;

public final class EmotionSelectedEvent extends DataEvent<Emotion.EmotionItem> {

    public EmotionSelectedEvent(Emotion.EmotionItem data) {
        super(data);
    }

}
