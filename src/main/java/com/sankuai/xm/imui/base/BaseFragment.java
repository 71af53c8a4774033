/*
 * Finishes its host activity when the IM UI has not finished initialising, and reports page-view
 * and page-disappear analytics. isResumed and isHidden together decide when an event fires. A page
 * view fires on resume, or on being shown while resumed. A disappear fires on pause, or on being
 * hidden while resumed. Each event fires only when getPageCid is non-empty and disableAutoPV is
 * false.
 */
package com.sankuai.xm.imui.base;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.sankuai.xm.imui.IMUIManager;

import java.util.Map;

public class BaseFragment extends Fragment {
    private String pageInfoKey;
    public boolean isVisibleToUser = false;
    public boolean isHidden = false;
    public boolean isResumed = false;

    public String getPageInfoKey() {
        // Generated on first use and cached; an empty result is generated again on the next call.
        if (TextUtils.isEmpty(pageInfoKey)) {
            pageInfoKey = AppUtil.generatePageInfoKey(this);
        }
        return pageInfoKey;
    }

    /**
     * 返回true代表页面有机会处理返回按键
     */
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no activity attached nothing is finished and creation continues.
        if (!IMUIManager.getInstance().initFinished() && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!disableAutoPV()) {
            // Toggling visibility while paused reports nothing, because onResume and onPause cover
            // that state.
            if (TextUtils.isEmpty(getPageCid()) || !isResumed) {
                return;
            }
            if (hidden) {
                StatisticsUtils.pageDisappearEvent(this, getPageCid());
            } else {
                StatisticsUtils.pageViewEvent(this, getPageCid(), StatisticsUtils.createValLab(getPageViewCustomData()));
            }
        }
    }

    @Override
    public void onPause() {
        // Example: a resumed fragment that is hidden reports one disappear; pausing it afterwards
        // reports nothing, since isHidden is already true.
        isResumed = false;
        if (!disableAutoPV() && !TextUtils.isEmpty(getPageCid()) && !isHidden) {
            StatisticsUtils.pageDisappearEvent(this, getPageCid());
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (!disableAutoPV() && !TextUtils.isEmpty(getPageCid()) && !isHidden) {
            StatisticsUtils.pageViewEvent(this, getPageCid(), StatisticsUtils.createValLab(getPageViewCustomData()));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded for subclasses; the page-event logic here does not read it.
        this.isVisibleToUser = isVisibleToUser;
    }

    public boolean disableAutoPV() {
        return false;
    }

    /**
     * Empty by default, which turns off every automatic page event of this class until a subclass
     * returns an id.
     */
    public String getPageCid() {
        return "";
    }

    public short getChannel() {
        return 0;
    }

    public Map<String, Object> getPageViewCustomData() {
        return null;
    }
}
