package com.meituan.like.android.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.meituan.like.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TransitPagerAdapterTest {

    @Test
    public void onboardingPagerShowsEachPrebuiltPageAgainAfterItWasDetached() {
        Context context = RuntimeEnvironment.getApplication();
        View root = LayoutInflater.from(context).inflate(R.layout.activity_transit, null);
        ViewPager pager = root.findViewById(R.id.view_pager);
        List<View> pages = Arrays.asList(new ImageView(context), new ImageView(context));
        TransitPagerAdapter adapter = new TransitPagerAdapter(pages);
        pager.setAdapter(adapter);
        assertEquals(2, pager.getAdapter().getCount());

        FrameLayout container = new FrameLayout(context);
        Object page = adapter.instantiateItem(container, 1);
        assertSame(pages.get(1), page);
        assertTrue(adapter.isViewFromObject(pages.get(1), page));
        adapter.destroyItem(container, 1, page);
        assertNull(pages.get(1).getParent());
        assertSame(pages.get(1), adapter.instantiateItem(container, 1));
        assertSame(container, pages.get(1).getParent());
    }
}
