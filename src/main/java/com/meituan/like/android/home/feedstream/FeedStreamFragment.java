/*
 * Fragment that hosts the feed stream page. getFragmentUri builds the page URI from MrnRouterUtil
 * plus the inherited initParams. onCreateView hands the view built by the parent class to Weaver,
 * then returns that view unchanged.
 */
package com.meituan.like.android.home.feedstream;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.meituan.android.common.weaver.interfaces.Weaver;
import com.meituan.like.android.common.mrn.WowMrnFragment;
import com.meituan.like.android.common.utils.MrnRouterUtil;

public class FeedStreamFragment extends WowMrnFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view comes from WowMrnFragment and can be null; in that case Weaver is skipped and
        // null is returned.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // 将页面视图交给 weaver 处理
        if (view != null) {
            Weaver.getInstance()
               .onFragmentViewCreated(getActivity(), this, view);
        }
        
        return view;
    }

    /**
     * 工厂方法创建新实例
     *
     * @return 新建的WowMrnFragment实例
     */
    public static FeedStreamFragment newInstance() {
        return new FeedStreamFragment();
    }

    @Override
    public Uri getFragmentUri() {
        Uri mrnFragmentUri = MrnRouterUtil.getFeedStreamPageUri();
        return MrnRouterUtil.appendQueryParameter(mrnFragmentUri, initParams);
    }
}
