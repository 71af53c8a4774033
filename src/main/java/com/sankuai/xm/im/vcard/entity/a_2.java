package com.sankuai.xm.im.vcard.entity;

/**
 * The short name that older callers use for {@link VCardInfo}.
 */
public class a_2 extends VCardInfo {
}
