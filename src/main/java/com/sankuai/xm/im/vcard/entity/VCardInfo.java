package com.sankuai.xm.im.vcard.entity;

/**
 * A card as the session list and the message list show it.
 */
public class VCardInfo extends VCard {
}
