/*
 * Mutable request body that submits a user's gender code and interest tag IDs, with a flag that
 * tells a first submission from a synchronized edit.
 */
package com.meituan.like.android.common.network.modules.userinterest;

import java.util.List;

public class SubmitUserInterestRequest {

    public static final int EDIT_SOURCE_FIRST_SUBMIT = 1;

    public static final int EDIT_SOURCE_SYNCHRONIZE = 2;

    /**
     * 性别 0:女、1:男、2: 保密
     */
    private int gender;
    /**
     * 兴趣标签ID
     */
    private List<String> interests;
    /**
     * 偏好修改来源 1:首次提交 2:同步编辑
     */
    private int preferenceEditSource;

    public int getGender() {
        return gender;
    }

    public List<String> getInterests() {
        return interests;
    }

    public int getPreferenceEditSource() {
        return preferenceEditSource;
    }

    /**
     * Takes the 0/1/2 codes from the field doc, which match UserGender.getValue() for FEMALE, MALE
     * and CONFIDENTIAL.
     */
    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setInterests(List<String> interests) {
        this.interests = interests;
    }

    /**
     * Expects EDIT_SOURCE_FIRST_SUBMIT (1) or EDIT_SOURCE_SYNCHRONIZE (2), and stores whatever
     * value it is given.
     */
    public void setPreferenceEditSource(int preferenceEditSource) {
        this.preferenceEditSource = preferenceEditSource;
    }
}
