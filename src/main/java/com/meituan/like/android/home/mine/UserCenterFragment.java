/*
 * Hosts the user-center page as an MRN fragment. The page URI comes from the router helper, with
 * this fragment's initParams appended as query parameters. Each view the base class creates is
 * passed to the view tracker.
 */
package com.meituan.like.android.home.mine;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.meituan.android.common.weaver.interfaces.FragmentViewTracker;
import com.meituan.like.android.common.mrn.WowMrnFragment;
import com.meituan.like.android.common.utils.MrnRouterUtil;

public class UserCenterFragment extends WowMrnFragment {
    @Override
    public Uri getFragmentUri() {
        // initParams is inherited from the base fragment, and its entries become query parameters
        // on the user-center URI.
        return MrnRouterUtil.appendQueryParameter(MrnRouterUtil.getUserCenterPageUri(), initParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The tracker is told only about a view the base class actually produced; a null view is
        // returned untouched.
        if (result != null) {
            FragmentViewTracker.getInstance().onViewCreated(getActivity(), this, result);
        }
        return result;
    }

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }
}
