package com.sankuai.xm.im.vcard;

import com.sankuai.xm.im.vcard.entity.VCardInfo;

/**
 * Hears that a card changed.
 */
public interface IVCardEventListener {
    void onVCardChanged(VCardInfo info);
}
