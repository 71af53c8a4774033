/*
 * Exercises MSC view managers on a Robolectric activity. The icon manager maps props onto IconView
 * and its shadow node sizes the icon. EditorView turns Delta JSON into text and HTML, and reports
 * typing as onInput events. The lazy-load list builds its item views from queued operations and
 * scrolls to scrollTop. setUp starts the app through MscTestEnv, then wraps a fresh activity in a
 * UiManagerContext. Each test builds its views, event listeners, shadow nodes and lazy-load
 * controllers through that context.
 */
package com.meituan.msc.mmpviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.meituan.msc.MscTestEnv;
import com.meituan.msc.jse.bridge.ReactContext;
import com.meituan.msc.mmpviews.editor.EditorView;
import com.meituan.msc.mmpviews.icon.IconView;
import com.meituan.msc.mmpviews.icon.MSCIconShadowNode;
import com.meituan.msc.mmpviews.lazyload.LazyLoadController;
import com.meituan.msc.mmpviews.lazyload.LazyLoadScrollView;
import com.meituan.msc.mmpviews.lazyload.LazyLoadScrollViewManager;
import com.meituan.msc.mmpviews.lazyload.item.LazyLoadItemView;
import com.meituan.msc.mmpviews.list.RefreshableContainer;
import com.meituan.msc.mmpviews.shell.MPLayoutShadowNode;
import com.meituan.android.msc.yoga.YogaMeasureOutput;

import androidx.recyclerview.widget.RecyclerView;
import com.meituan.msc.mmpviews.icon.MSCIconViewManager;
import com.meituan.msc.uimanager.PixelUtil;
import com.meituan.msc.uimanager.UiManagerContext;
import com.meituan.msc.uimanager.events.Event;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ViewManagersTest {
    /**
     * Rebuilt before every test, so listeners, registered nodes and controllers do not carry over
     * between tests.
     */
    private UiManagerContext context;

    @Before
    public void setUp() {
        MscTestEnv.init();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The delegate hands the context the test activity and a fixed app id.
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

    /**
     * Reads alternating key and value pairs; a later duplicate key overwrites an earlier one, and
     * an odd count throws at pairs[i + 1]. For example, props("type", "warn", "color", "#ff0000")
     * gives {type=warn, color=#ff0000}.
     */
    private static Map<String, Object> props(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * The icon view draws with the weui icon font (assets/fonts/weui.ttf) and takes its type and
     * colour; its shadow node sizes the icon.
     */
    @Test
    public void iconShadowNodeSizesTheIconFromItsProps() {
        MSCIconViewManager manager = new MSCIconViewManager();
        assertEquals("MSCIcon", manager.getName());
        // 3 is the view's tag.
        IconView icon = manager.createView(3, context);
        manager.updateProperties(icon, props("type", "warn", "color", "#ff0000"));
        assertEquals("warn", icon.type);
        assertEquals(Color.RED, icon.color);
        MSCIconShadowNode node = manager.createShadowNodeInstance();
        node.setThemedContext(context);
        manager.updateShadowNodeProperties(node, props("type", "success", "size", 20, "fontSize", 16.0));
        // A plain number is in dp: size 20 measures dpToPx(20), within one pixel.
        assertEquals(PixelUtil.dpToPx(20), node.updateMeasuredSize(), 1);
        manager.updateShadowNodeProperties(node, props("size", "2rem"));
        // "2rem" measures 32 within half a pixel, so one rem counts as 16 px here.
        assertEquals(32, node.updateMeasuredSize(), 0.5);
        manager.updateShadowNodeProperties(node, props("size", "10vw"));
        // "10vw" is a tenth of the display width in pixels.
        assertEquals(context.getResources().getDisplayMetrics().widthPixels * 0.1, node.updateMeasuredSize(), 1);

        // a percentage leaves the size to the layout, and an unknown type measures nothing
        manager.updateShadowNodeProperties(node, props("size", "50%"));
        // NaN bounds leave the layout unconstrained, so the width comes from the node's own
        // measurement alone.
        node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(0, node.getYogaNode().getLayoutWidth(), 0);
        // Even with a size of 20, an unknown type lays out at zero width.
        manager.updateShadowNodeProperties(node, props("size", 20, "type", "no-such-icon"));
        node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(0, node.getYogaNode().getLayoutWidth(), 0);
        // Only the type changes; the size 20 from the previous update still holds, so the width
        // returns to dpToPx(20).
        manager.updateShadowNodeProperties(node, props("type", "success"));
        node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(PixelUtil.dpToPx(20), node.getYogaNode().getLayoutWidth(), 1);
        // After calculateLayout the node must be clean, with no remeasure left pending.
        assertTrue(!node.getYogaNode().isDirty());

        // an icon given no size takes the default 14dp
        MSCIconShadowNode unsized = manager.createShadowNodeInstance();
        unsized.setThemedContext(context);
        manager.updateShadowNodeProperties(unsized, props("type", "success"));
        unsized.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
        assertEquals(PixelUtil.dpToPx(14), unsized.getYogaNode().getLayoutWidth(), 1);
    }

    /**
     * The rich-text editor renders a Delta document with its formats, and the user's typing goes
     * into the Delta and out as an input event with the new contents.
     */
    @Test
    public void editorRendersItsDeltaAndReportsTypedText() throws Exception {
        final List<Event> events = new ArrayList<>();
        // Every event the dispatcher sends lands in events, so the input event can be counted and
        // read.
        context.getUIImplementation().getEventDispatcher().addListener(events::add);
        EditorView editor = new EditorView(context);
        ((Activity) context.getBaseContext()).setContentView(editor);
        // Three ops give "Hi ", bold "there" and a closing newline; the newline does not appear in
        // the view's text, and the HTML keeps the space as &nbsp; and the bold as <b>.
        editor.textWatcher.setContents("{\"ops\":[{\"insert\":\"Hi \"},{\"insert\":\"there\",\"attributes\":{\"bold\":true}},{\"insert\":\"\\n\"}]}");
        // Idling the main looper runs any posted rendering before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hi there", editor.getText().toString());
        assertEquals("<p>Hi&nbsp;<b>there</b></p>", editor.textWatcher.getContents().getString("html"));

        // Appending to the Editable counts as typing: exactly one onInput event must follow,
        // carrying the new html and text.
        editor.getText().append("!");
        assertEquals("Hi there!", editor.getText().toString());
        assertEquals(1, events.size());
        assertEquals("onInput", events.get(0).eventName);
        assertEquals("<p>Hi&nbsp;<b>there</b>!</p>", events.get(0).data.getString("html"));
        assertEquals("Hi there!", events.get(0).data.getString("text"));
    }

    /**
     * A link's value names no element: linked text is exported inside the link's own tag.
     */
    @Test
    public void editorExportsALinkInItsOwnTag() throws Exception {
        EditorView editor = new EditorView(context);
        // The link value "help" shows up nowhere in the output; the text is only wrapped in a bare
        // <a>.
        editor.textWatcher.setContents("{\"ops\":[{\"insert\":\"Help\",\"attributes\":{\"link\":\"help\"}},{\"insert\":\"\\n\"}]}");
        assertEquals("<p><a>Help</a></p>", editor.textWatcher.getContents().getString("html"));
    }

    /**
     * A paste replaces the selected text with the clip's plain text, in the view and in the Delta.
     */
    @Test
    public void editorPasteReplacesTheSelection() throws Exception {
        EditorView editor = new EditorView(context);
        ((Activity) context.getBaseContext()).setContentView(editor);
        editor.textWatcher.setContents("{\"ops\":[{\"insert\":\"Hi there\\n\"}]}");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds text that looks like markup; it must stay plain text, escaped as
        // &lt;b&gt; in the HTML rather than turned bold.
        clipboard.setPrimaryClip(ClipData.newPlainText("clip", "Yo <b>"));
        // The range 0..2 selects "Hi", which the pasted text replaces.
        editor.setSelection(0, 2);
        editor.onTextContextMenuItem(android.R.id.paste);
        assertEquals("Yo <b> there", editor.getText().toString());
        assertEquals("<p>Yo&nbsp;&lt;b&gt;&nbsp;there</p>", editor.textWatcher.getContents().getString("html"));
    }

    /**
     * A block embed stands as a paragraph of its own between the text around it.
     */
    @Test
    public void editorRendersTheTextAroundABlockEmbed() throws Exception {
        EditorView editor = new EditorView(context);
        // The divider sits between "a" and "b\n" and becomes a paragraph of its own, giving
        // "a\n\nb".
        editor.textWatcher.setContents("{\"ops\":[{\"insert\":\"a\"},{\"insert\":{\"divider\":true}},{\"insert\":\"b\\n\"}]}");
        assertEquals("a\n\nb", editor.getText().toString());
    }

    /**
     * The lazy-load list is made with its props, shows the items its controller binds (their
     * views built by the queued operations, sized by their layout) and scrolls to scrollTop.
     */
    @Test
    public void lazyLoadListShowsItsItemsAndScrollsToScrollTop() {
        // The controller is created under tag 7, the same tag the list view is created with below
        // and that getController(7) fetches.
        context.getUIManagerModule().getLazyLoadManager().createController(7);
        LazyLoadScrollViewManager manager = new LazyLoadScrollViewManager();
        RefreshableContainer<LazyLoadScrollView> container = manager.createView(7, context,
                props("scrollY", true, "upperThreshold", 20, "refresherEnabled", true, "refresherTriggered", true));
        LazyLoadScrollView list = container.getInnerView();
        assertTrue(list.scrollEnabled);
        assertEquals(Math.round(PixelUtil.toPixel(20)), list.upperThreshold);
        assertEquals(View.VISIBLE, container.getRefresherView().getVisibility());

        LazyLoadController controller = context.getUIManagerModule().getLazyLoadManager().getController(7);
        // Five items with tags 100 to 104, each bound to index i of list 7.
        for (int i = 0; i < 5; i++) {
            final int tag = 100 + i;
            MPLayoutShadowNode node = new MPLayoutShadowNode();
            // A fixed 300 x 200 measurement gives every item a known height of 200.
            node.setMeasureFunction((n, w, wm, h, hm) -> YogaMeasureOutput.make(300, 200));
            node.getYogaNode().calculateLayout(Float.NaN, Float.NaN);
            context.getUIImplementation().registerShadowNode(tag, node);
            // The item view is created only when the controller runs this queued operation, which
            // registers it under the item's tag.
            controller.enqueueUiOperation(tag, () -> {
                LazyLoadItemView item = new LazyLoadItemView(context);
                item.setLayoutParams(new RecyclerView.LayoutParams(300, 200));
                context.getUIImplementation().registerView(tag, item);
            });
            controller.bindItem(7, i, tag);
        }
        ((Activity) context.getBaseContext()).setContentView(container, new android.view.ViewGroup.LayoutParams(300, 500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(3, list.getChildCount());
        assertEquals(200, list.getChildAt(0).getHeight());

        // With 200 px items, scrollTop 450 falls inside item 2 (450 / 200 = 2.25), so the first
        // visible position is 2 and the scroll offset is 450.
        manager.updateProperties(container, props("scrollTop", 450));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getListVisibilityData().firstVisiblePosition);
        assertEquals(450, list.getComputeScrollY());
    }
}
