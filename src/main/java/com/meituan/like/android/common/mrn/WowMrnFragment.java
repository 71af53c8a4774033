/*
 * Builds the page URI from the URI that WowMrnActivity stores in the arguments, with every
 * initParams entry appended as a query parameter. onCreateView returns a bare FrameLayout tagged
 * with that URI and described by its mrn_component value, or no view when there is no URI.
 */
package com.meituan.like.android.common.mrn;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * MRN 页面容器 Fragment：页面地址由 getFragmentUri 给出（默认取 arguments 中的地址并拼上 initParams），
 * 页面由 RN 运行时渲染到本 Fragment 的根布局中
 */
public class WowMrnFragment extends Fragment {

    /**
     * Argument key shared with WowMrnActivity.
     */
    static final String ARG_MRN_URI = "mrn_uri";

    /**
     * 页面初始化参数，作为 query 参数拼到页面地址上
     */
    protected JSONObject initParams;

    /**
     * Must be set before onCreateView, where the URI is built.
     */
    public void setInitParams(JSONObject initParams) {
        this.initParams = initParams;
    }

    /**
     * 页面地址，没有地址时返回 null
     */
    public Uri getFragmentUri() {
        Bundle arguments = getArguments();
        Uri uri = arguments == null ? null : arguments.getParcelable(ARG_MRN_URI);
        // With no parameters, the arguments URI is returned unchanged.
        if (uri == null || initParams == null || initParams.length() == 0) {
            return uri;
        }
        Uri.Builder builder = uri.buildUpon();
        Iterator<String> keys = initParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text: for example, initParams {"a":1} on
            // "?mrn_component=x" gives "?mrn_component=x&a=1". Appending means a key already in
            // the URI appears twice.
            builder.appendQueryParameter(key, initParams.optString(key));
        }
        return builder.build();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Uri uri = getFragmentUri();
        if (uri == null) {
            return null;
        }
        // RN 根布局：组件名 mrn_component，页面参数为地址上的全部 query 参数
        FrameLayout rootView = new FrameLayout(inflater.getContext());
        // The tag carries the full URI, query parameters included.
        rootView.setTag(uri);
        rootView.setContentDescription(uri.getQueryParameter("mrn_component"));
        return rootView;
    }
}
