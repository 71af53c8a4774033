/*
 * Checks ListWidgetPanel, GroupMsgStatusController and LinkProcessor directly under a plain
 * Application, without starting the app. The first test builds a panel whose addWidgets adds one
 * MenuWidget and attaches a Page adapter. A PanelEvent passed to handleEvent reaches the widget's
 * onBind, and the update the widget sends through its host reaches the adapter's onEvent. release
 * then empties the panel and detaches the widget. The second test feeds GroupOppositeInfo to the
 * controller through an adapter holding one message, and the third runs LinkProcessor with a
 * custom scheme, enabled and disabled.
 */
package com.sankuai.xm.imui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sankuai.xm.imui.common.processors.LinkProcessor;
import com.sankuai.xm.imui.common.widget.Widget;
import com.sankuai.xm.imui.common.widget.panel.ListWidgetPanel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * The widget panel the chat page lays over its message list (host events reach the widgets, widget updates reach
 * the page), and the link rule message texts are rendered with.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WidgetPanelTest {

    /**
     * Adapter with no RecyclerView, one item "m1", and a list that records every event the panel
     * sends to it.
     */
    static class Page implements ListWidgetPanel.Adapter<String> {
        final List<String> items = new ArrayList<>(Collections.singletonList("m1"));
        final List<ListWidgetPanel.Event<String>> events = new ArrayList<>();

        @Override
        public RecyclerView getRecyclerView() {
            return null;
        }

        @Override
        public List<String> getDataList() {
            return items;
        }

        @Override
        public void onEvent(ListWidgetPanel.Event<String> event) {
            events.add(event);
        }
    }

    static class MenuWidget extends Widget<String> {
        final List<Integer> bound = new ArrayList<>();
        boolean detached;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup parent) {
            return new TextView(parent.getContext());
        }

        /**
         * Records the type first, then sends an update of type 1 carrying the event's data; the
         * test expects exactly that type and data at the adapter.
         */
        @Override
        public void onBind(ListWidgetPanel.PanelEvent<String> event) {
            bound.add(event.getType());
            // a widget that changed messages asks the host to refresh them
            ((ListWidgetPanel.WidgetHost<String>) getHost()).applyUpdate(
                    new ListWidgetPanel.UpdateParams<String>(1).setItems(event.getData()));
        }

        /**
         * Only records the call before the base detach, so the test can see that release reached
         * it.
         */
        @Override
        public void onDetach() {
            detached = true;
            super.onDetach();
        }
    }

    @Test
    public void hostEventsReachWidgetsAndTheirUpdatesReachThePage() {
        Context context = RuntimeEnvironment.getApplication();
        final MenuWidget widget = new MenuWidget();
        // The anonymous subclass's addWidgets adds the one MenuWidget; after setAdapter the panel
        // should hold it as its single child and hand it the same context.
        ListWidgetPanel<String> panel = new ListWidgetPanel<String>(context) {
            @Override
            public void addWidgets(List<Widget> widgets) {
                widgets.add(widget);
            }
        };
        Page page = new Page();
        panel.setAdapter(page);
        assertEquals(1, panel.getChildCount());
        assertSame(context, widget.getContext());

        // Type 6 carries no meaning here beyond being passed through; the data is the adapter's
        // own list, so the widget's update can be compared with it.
        panel.handleEvent(new ListWidgetPanel.PanelEvent<String>(6).setData(page.items));
        assertEquals(Collections.singletonList(6), widget.bound);
        assertEquals(1, page.events.size());
        assertEquals(1, page.events.get(0).getType());
        assertEquals(page.items, page.events.get(0).getData());

        // After release the panel has no children, the widget's host is null and its onDetach ran.
        panel.release();
        assertEquals(0, panel.getChildCount());
        assertNull(widget.getHost());
        assertEquals(true, widget.detached);
    }

    @Test
    public void groupReadNoticesKeepEachMessagesUnreadCount() {
        // Message id 7, sent by the current user, matched by the opposite info below through the
        // same id.
        com.sankuai.xm.im.message.bean.TextMessage raw = new com.sankuai.xm.im.message.bean.TextMessage();
        raw.setMsgId(7);
        raw.setFromUid(com.sankuai.xm.imui.IMUIManager.getInstance().getCurrentUid());
        final com.sankuai.xm.imui.session.entity.UIMessage message = new com.sankuai.xm.imui.session.entity.UIMessage();
        message.setRawMsg(raw);
        final List<ListWidgetPanel.Event<com.sankuai.xm.imui.session.entity.UIMessage>> refreshed = new ArrayList<>();
        com.sankuai.xm.imui.controller.GroupMsgStatusController controller =
                new com.sankuai.xm.imui.controller.GroupMsgStatusController(new com.sankuai.xm.im.session.SessionId());
        // The field is set directly so the controller reads its messages from, and reports
        // refreshes to, this adapter.
        controller.panel = new ListWidgetPanel.Adapter<com.sankuai.xm.imui.session.entity.UIMessage>() {
            @Override
            public RecyclerView getRecyclerView() {
                return null;
            }

            @Override
            public List<com.sankuai.xm.imui.session.entity.UIMessage> getDataList() {
                return Collections.singletonList(message);
            }

            @Override
            public void onEvent(ListWidgetPanel.Event<com.sankuai.xm.imui.session.entity.UIMessage> event) {
                refreshed.add(event);
            }
        };
        com.sankuai.xm.im.message.opposite.GroupOppositeController.GroupOppositeInfo info =
                new com.sankuai.xm.im.message.opposite.GroupOppositeController.GroupOppositeInfo();
        info.setMsgId(7);
        info.setUnreadCount(3);
        // Each call updates the matching message's unread count and sends one refresh event, two
        // in all after the second call.
        controller.onReceiveOppositeInfo(Collections.singletonList(info));
        assertEquals(3, message.getOppositeUnreadCount());
        // one more member read it: still unread, by one member fewer
        info.setUnreadCount(2);
        controller.onReceiveOppositeInfo(Collections.singletonList(info));
        assertEquals(2, message.getOppositeUnreadCount());
        assertEquals(0, message.getOppositeStatus());
        assertEquals(2, refreshed.size());
    }

    @Test
    public void linksAndCustomSchemesBecomeSpansUnlessDisabled() {
        LinkProcessor processor = new LinkProcessor();
        processor.setSchema(new HashSet<>(Collections.singletonList("wow")));
        Spanned text = (Spanned) processor.process("see https://a.example/x?y=1 or wow://agent/7 now");
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        assertEquals(2, spans.length);
        // The two spans are expected in the order they appear in the text.
        assertEquals("https://a.example/x?y=1", spans[0].getURL());
        assertEquals("wow://agent/7", spans[1].getURL());

        processor.setEnabled(false);
        CharSequence plain = processor.process("https://a.example");
        // A disabled processor may return plain text or a Spanned; either way no URLSpan is
        // expected.
        assertEquals(0, plain instanceof Spanned ? ((Spanned) plain).getSpans(0, plain.length(), URLSpan.class).length : 0);
    }
}
