/*
 * Builds a swipeable intro screen from a table of image resources. initView turns each entry into
 * a page view with a matching indicator dot and hands the pages to TransitPagerAdapter. A
 * page-change listener then keeps currentPage, the dots and the two bottom buttons in step. Both
 * buttons open HomeActivity and report a click, and each page shown reports a view event, all
 * keyed by getPageCid.
 */
package com.meituan.like.android.transit;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.privacy.PrivacyPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    /**
     * Page views in pager order; this same list object is handed to TransitPagerAdapter, which
     * reads it by position.
     */
    public final List<View> pageViews = new ArrayList<>();
    /**
     * One dot per page, at the same index as its page, so updateDots can compare positions
     * directly.
     */
    public final List<ImageView> dotViews = new ArrayList<>();
    /**
     * Image resource per zero-based page index; keys must run 0..size-1 without gaps, because the
     * loop reads them by index and a missing key yields 0.
     */
    public final SparseIntArray imageResIds = new SparseIntArray();
    public ViewGroup dotLayout;
    /**
     * Zero-based index of the selected page, reported as step_num when the to-home button is
     * tapped.
     */
    public int currentPage = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit);
        initView();
        PrivacyPrefs.getInstance().setAppVersion2("1.17.0");
    }

    public final void initView() {
        ViewPager viewPager = findViewById(R.id.view_pager);

        dotLayout = findViewById(R.id.dot_layout);

        TextView toHomeButton = findViewById(R.id.to_home);
        toHomeButton.setOnClickListener(v -> {
            HomeActivity.start(SplashActivity.this);
            trackStepClick(currentPage);
        });

        View moreButton = findViewById(R.id.more_func);
        moreButton.setOnClickListener(v -> {
            HomeActivity.start(SplashActivity.this);
            trackMoreClick();
        });

        imageResIds.put(0, R.drawable.icon_splash_1);

        // The page-change listener is attached after page 0 is already current, so it gets no call
        // for it; when that single page is also the last, the last-page button state has to be set
        // here instead.
        if (imageResIds.size() == 1) {
            moreButton.setVisibility(View.VISIBLE);
            toHomeButton.setVisibility(View.GONE);
        }

        for (int i = 0; i < imageResIds.size(); i++) {
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(imageResIds.get(i));

            pageViews.add(imageView);

            // Called once per page, keeping dotViews the same length and order as pageViews.
            addDotView();
        }

        currentPage = 0;
        // The first dot and the first view event are done by hand for the same reason as the
        // button check above.
        updateDots(0);

        trackPageView(0);

        TransitPagerAdapter adapter = new TransitPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);

        // Keeps up to two pages on each side of the current one attached, so nearby pages are not
        // removed and re-added through the adapter while swiping.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                updateDots(position);

                trackPageView(position);

                // Example: with three pages, position 2 shows the more button and hides to-home;
                // positions 0 and 1 do the reverse.
                if (position == pageViews.size() - 1) {
                    moreButton.setVisibility(View.VISIBLE);
                    toHomeButton.setVisibility(View.GONE);
                } else {
                    moreButton.setVisibility(View.GONE);
                    toHomeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });
    }

    /**
     * The parameter shadows the field; exactly the dot at that index gets the selected shape, and
     * an index outside 0..size-1 leaves every dot unselected.
     */
    public final void updateDots(int currentPage) {
        for (int i = 0; i < dotViews.size(); i++) {
            ImageView dotView = dotViews.get(i);
            int resId = (i == currentPage) ? R.drawable.shape_dot_selected : R.drawable.shape_dot_unselected;
            dotView.setImageResource(resId);
        }
    }

    public final void addDotView() {
        ImageView dotView = new ImageView(this);

        dotView.setImageResource(R.drawable.shape_dot_unselected);

        // Dimensions come back as float pixels and the cast truncates them; each dot is square,
        // spaced from the next by its right margin.
        int size = (int) getResources().getDimension(R.dimen.dimen_7dp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.dimen_8dp);
        dotView.setLayoutParams(layoutParams);

        dotViews.add(dotView);

        dotLayout.addView(dotView);
    }

    @Override
    public String getPageCid() {
        return "c_smartassistant_crs5z6n9";
    }

    /**
     * 下一步或者直接进入 模块点击
     */
    public final void trackStepClick(int pageItem) {
        // The tag map nests step_num and the bid under the page id, then the click event repeats
        // step_num, which is zero-based, so a tap on the first page reports 0.
        Map<String, Object> msMap = new HashMap<>(2);
        msMap.put("step_num", pageItem);
        msMap.put("bid", "b_smartassistant_qt96v7ea_mc");
        Map<String, Object> extraCatMap = new HashMap<>(1);
        extraCatMap.put(getPageCid(), msMap);

        StatisticsUtils.updateTag(extraCatMap);

        Map<String, Object> valLabMap = new HashMap<>(1);
        valLabMap.put("step_num", pageItem);

        StatisticsUtils.clickEvent(this,
                "b_smartassistant_qt96v7ea_mc",
                getPageCid(),
                StatisticsUtils.createValLab(valLabMap));
    }

    /**
     * 功能更多
     */
    public final void trackMoreClick() {
        Map<String, Object> msMap = new HashMap<>(1);
        msMap.put("bid", "b_smartassistant_9w4vwq1p_mc");
        Map<String, Object> extraCatMap = new HashMap<>(1);
        extraCatMap.put(getPageCid(), msMap);

        StatisticsUtils.updateTag(extraCatMap);

        StatisticsUtils.clickEvent(this,
                "b_smartassistant_9w4vwq1p_mc",
                getPageCid());
    }

    public final void trackPageView(int pageItem) {
        Map<String, Object> valLabMap = new HashMap<>(1);
        valLabMap.put("step_num", pageItem);

        StatisticsUtils.viewEvent(this,
                "b_smartassistant_uboy4xyr_mv",
                getPageCid(),
                StatisticsUtils.createValLab(valLabMap));
    }
}
