/*
 * Implemented by pages that can hand out the title bar hosting the volume guide.
 */
package com.sankuai.xm.imui.session;

import com.meituan.like.android.im.view.SessionTitleBarApi;

/**
 * 提供音量开关引导所在的标题栏
 */
public interface VolumeGuideProvider {

    SessionTitleBarApi getVolumeGuideView();
}
