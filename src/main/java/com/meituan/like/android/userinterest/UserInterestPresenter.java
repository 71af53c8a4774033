package com.meituan.like.android.userinterest;

import com.meituan.like.android.common.mvp.IMvpPresenter;
import com.meituan.like.android.common.network.modules.userinterest.UserGender;
import com.meituan.like.android.common.network.modules.userinterest.UserInterestTag;

/**
 * 用户兴趣偏好设置页面Presenter
 */

public interface UserInterestPresenter extends IMvpPresenter<UserInterestView> {

    /**
     * 点击跳过按钮
     */
    void onSkip();

    /**
     * 选中/反选一个tag
     *
     * @param tag 标签
     */
    void toggleTag(UserInterestTag tag);

    /**
     * 提交
     */
    void submit();

    /**
     * 选择性别
     *
     * @param gender 性别
     */
    void selectGender(UserGender gender);
}
