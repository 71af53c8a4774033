/*
 * Fragment that hosts the discover page as a WowMrnFragment. Its URI is MrnRouterUtil's discover
 * page URI with the inherited initParams appended as query parameters.
 */
package com.meituan.like.android.home.discover;

import android.net.Uri;

import com.meituan.like.android.common.mrn.WowMrnFragment;
import com.meituan.like.android.common.utils.MrnRouterUtil;

public class DiscoverFragment extends WowMrnFragment {

    /**
     * 工厂方法创建新实例
     *
     * @return 新建的WowMrnFragment实例
     */
    public static DiscoverFragment newInstance() {
        return new DiscoverFragment();
    }

    @Override
    public Uri getFragmentUri() {
        Uri mrnFragmentUri = MrnRouterUtil.getDiscoverPageUri();
        return MrnRouterUtil.appendQueryParameter(mrnFragmentUri, initParams);
    }
}
