/*
 * Serves a fixed list of prebuilt views to a ViewPager: instantiateItem attaches the view at a
 * position and returns that same view as the page key, isViewFromObject matches it by identity,
 * and destroyItem detaches it again.
 */
package com.meituan.like.android.transit;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class TransitPagerAdapter extends PagerAdapter {

    public final List<View> pageViews;

    public TransitPagerAdapter(List<View> pageViews) {
        // Keeps the caller's list, not a copy, so getCount follows its size.
        this.pageViews = pageViews;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View itemView = pageViews.get(position);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView(pageViews.get(position));
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

}
