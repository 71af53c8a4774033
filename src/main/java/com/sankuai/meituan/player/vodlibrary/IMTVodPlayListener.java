/*
 * Callback through which a VodPlayer reports play events and network status, each with a Bundle.
 */
package com.sankuai.meituan.player.vodlibrary;

import android.os.Bundle;

public interface IMTVodPlayListener {
    void onPlayEvent(VodPlayer vodPlayer, int event, Bundle param);

    void onNetStatus(VodPlayer vodPlayer, Bundle param);
}
