package com.sankuai.xm.im.session.entry;

/**
 * A session of the session list (see {@link a_2} for its fields).
 */
public class SessionEntry extends a_2 {
}
