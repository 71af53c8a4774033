package com.meituan.like.android.userinterest;

import com.meituan.like.android.common.mvp.IMvpView;
import com.meituan.like.android.common.network.modules.userinterest.UserGender;
import com.meituan.like.android.common.network.modules.userinterest.UserInterestTag;

import java.util.List;

/**
 * 用户兴趣偏好设置页面渲染逻辑
 */

public interface UserInterestView extends IMvpView {

    /**
     * Replaces all tag views. A null or empty list hides the tag area.
     */
    void showTags(List<UserInterestTag> tags);

    /**
     * 更新标签状态
     *
     * @param tag      标签
     * @param selected true/false
     */
    void setTagSelected(UserInterestTag tag, boolean selected);

    /**
     * 更新性别icon选中状态
     *
     * @param gender   性别
     * @param selected true/false
     */
    void updateGenderState(UserGender gender, boolean selected);

    /**
     * 更新提交按钮
     *
     * @param enabled 是否可点击
     */
    void setSubmitEnabled(boolean enabled);

    /**
     * 埋点
     *
     * @param gender   性别
     * @param tagNames 选中的标签
     */
    void trackSubmitClick(UserGender gender, List<String> tagNames);
}
