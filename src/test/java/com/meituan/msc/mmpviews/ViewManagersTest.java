package com.meituan.msc.mmpviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.icon.MSCIconShadowNode;
import com.meituan.msc.mmpviews.icon.MSCIconViewManager;
import com.meituan.msc.uimanager.PixelUtil;
import com.meituan.msc.uimanager.UiManagerContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewManagersTest {
    private UiManagerContext context;

    @Before
    public void setUp() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context = new UiManagerContext(activity, new ReactContext.RuntimeDelegate() {
            @Override
            public Activity getCurrentActivity() {
                return activity;
            }

            @Override
            public String getAppId() {
                return "appViews";
            }
        });
    }

    private static Map<String, Object> props(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The icon view itself draws with the weui icon font (assets/fonts/weui.ttf), which the app
     * lacks; its shadow node sizes the icon.
     */
    @Test
    public void iconShadowNodeSizesTheIconFromItsProps() {
        MSCIconViewManager manager = new MSCIconViewManager();
        assertEquals("MSCIcon", manager.getName());
        MSCIconShadowNode node = manager.createShadowNodeInstance();
        node.setThemedContext(context);
        manager.updateShadowNodeProperties(node, props("type", "success", "size", 20, "fontSize", 16.0));
        assertEquals(PixelUtil.dpToPx(20), node.updateMeasuredSize(), 1);
        manager.updateShadowNodeProperties(node, props("size", "2rem"));
        assertEquals(32, node.updateMeasuredSize(), 0.5);
        manager.updateShadowNodeProperties(node, props("size", "10vw"));
        assertEquals(context.getResources().getDisplayMetrics().widthPixels * 0.1, node.updateMeasuredSize(), 1);

        // a percentage leaves the size to the layout, and an unknown type measures nothing
        manager.updateShadowNodeProperties(node, props("size", "50%"));
        node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(0, node.getYogaNode().getLayoutWidth(), 0);
        manager.updateShadowNodeProperties(node, props("size", 20, "type", "no-such-icon"));
        node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(0, node.getYogaNode().getLayoutWidth(), 0);
        manager.updateShadowNodeProperties(node, props("type", "success"));
        node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(PixelUtil.dpToPx(20), node.getYogaNode().getLayoutWidth(), 1);
        assertTrue(!node.getYogaNode().isDirty());
    }
}
