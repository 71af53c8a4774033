package com.sankuai.android.share.interfaces;

/**
 * Told which channel the panel shared to and how it ended (INVALID with CANCEL when the panel was closed).
 */
public interface ShareChannelListener extends OnShareListener {
}
