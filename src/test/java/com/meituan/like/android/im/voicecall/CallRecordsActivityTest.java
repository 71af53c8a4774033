/*
 * Follows a voice call's record from the chat to its own page and on to sharing. A call-record
 * message is delivered into a chat, its card is tapped to open CallRecordsActivity, and both
 * stored call contents are selected there. The selection then goes to the sharing page and out
 * through one channel as a picture, and is also turned into a plot card through the app's own
 * link. Views are given explicit layouts before they are searched or touched, since the lists only
 * create item views once laid out.
 */
package com.meituan.like.android.im.voicecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.AcceptedStart;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.mrn.WowMrnActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.home.activity.HomeActivity;
import com.meituan.like.android.im.ChatPageActivity;
import com.meituan.like.android.router.RouterActivity;
import com.meituan.like.android.share.SharingActivity;
import com.meituan.like.android.share.SharingActivityTest;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.session.view.message.CallRecordsMsgItemView;
import com.sankuai.xm.server.IMServer;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallRecordsActivityTest {

    /**
     * Exact width 1080 and height up to 4000 give the tree a real size, so lists bind their rows
     * and positions exist for taps.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * Depth first, the root included, so results follow the tree's order; this order is used
     * below, where the last row is the last record.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** A tap on the item's content, as the item's touch listener takes it. */
    private static void tap(IMBaseMsgItemView<?> item) {
        int[] at = new int[2];
        item.contentView.getLocationOnScreen(at);
        // Centre of the content view in screen coordinates: content at x 100 with width 400 gives
        // x = 300.
        float x = at[0] + item.contentView.getWidth() / 2f;
        float y = at[1] + item.contentView.getHeight() / 2f;
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void callRecordInTheChatOpensTheCallsRecordsAndSharesASelection() throws Exception {
        MainApplication app = AcceptedStart.start();
        IMServer.getInstance().reset();
        long uid = AcceptedStart.login("3101").id;
        SharingActivityTest.install(app, "com.tencent.mobileqq");
        // what was said in the call, as the call's side stored it
        AcceptedStart.backend().addCallContent("rtc-31", "user", "今天好累");
        // The two entries, user first and then assistant, are what the records page lists and what
        // the shared description joins below.
        AcceptedStart.backend().addCallContent("rtc-31", "assistant", "抱抱你，早点休息");
        // when the call ends the agent leaves its record in the chat
        JSONObject record = new JSONObject().put("msgType", "rtcCall").put("rtcSessionId", "rtc-31").put("rtcCallDuration", 65)
                .put("lastMsgList", new JSONArray().put(new JSONObject().put("role", "assistant").put("content", "抱抱你，早点休息")));
        // The extension carries the record; its duration of 65 seconds shows in the card title as
        // 01:05, one minute and five seconds.
        IMServer.getInstance().deliverAsAgent(8101, uid, (short) 1061, 1,
                new JSONObject().put("text", "通话记录").put("extension", record.toString()));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class)).setup();
        AgentInfo agent = new AgentInfo();
        agent.pubId = "8101";
        agent.agentId = "a-8101";
        agent.name = "夏夏";
        ChatPageActivity.launch(home.get(), agent, "test", null, false, null, 0, 0);
        ChatPageActivity chat = Robolectric.buildActivity(ChatPageActivity.class,
                AcceptedStart.awaitStarted(ChatPageActivity.class)).setup().get();

        // Lays out the whole window on each poll, since the card only appears after the list has
        // bound the delivered message.
        CallRecordsMsgItemView card = AcceptedStart.await(() -> {
            layout(chat.getWindow().getDecorView());
            List<CallRecordsMsgItemView> cards = find(chat.getWindow().getDecorView(), CallRecordsMsgItemView.class);
            return cards.isEmpty() ? null : cards.get(0);
        });
        assertEquals("通话时长  01:05", card.titleView.getText().toString());
        tap(card);
        CallRecordsActivity records = Robolectric.buildActivity(CallRecordsActivity.class,
                AcceptedStart.awaitStarted(CallRecordsActivity.class)).setup().get();
        RecyclerView list = records.findViewById(R.id.recycle_view);
        // the records page lists what the backend kept of this call
        AcceptedStart.await(() -> ((CallRecordsMessageAdapter) list.getAdapter()).getDataList().size() == 2 ? Boolean.TRUE : null);
        layout(list);
        List<IMBaseMsgItemView> rows = find(list, IMBaseMsgItemView.class);
        // the share button under the last record starts selecting; each record is ticked
        find(rows.get(rows.size() - 1).msgBottomFunctionBarView, ImageView.class).get(0).performClick();
        // Selection mode is shown by the bottom container becoming visible; the rows are found
        // again after a new layout so their check boxes are reachable.
        AcceptedStart.await(() -> records.findViewById(R.id.multi_select_bottom_container).getVisibility() == View.VISIBLE ? Boolean.TRUE : null);
        layout(list);
        // Every row is ticked, so both records go into the share.
        for (IMBaseMsgItemView row : find(list, IMBaseMsgItemView.class)) {
            row.checkBoxView.performClick();
        }
        records.findViewById(R.id.menu_share).performClick();

        // The share opens the sharing page with the selection in its link's query.
        Intent intent = AcceptedStart.awaitStarted(SharingActivity.class);
        assertEquals("2", intent.getData().getQueryParameter("sharingType"));
        // The selected texts in stored order, user's line first, joined with a blank line.
        assertEquals("今天好累\n\n抱抱你，早点休息", intent.getData().getQueryParameter("description"));
        assertEquals("CallHistory", intent.getData().getQueryParameter("pageSource"));
        // the chat record kind: the selected records, then the QR code to chat with the agent
        SharingActivity sharing = Robolectric.buildActivity(SharingActivity.class, intent).setup().get();
        // The shared view is a list holding the two record rows and then the QR code.
        RecyclerView shared = (RecyclerView) sharing.sharingView;
        layout(shared);
        assertEquals(2, find(shared, IMBaseMsgItemView.class).size());
        assertNotNull(((ImageView) shared.findViewById(R.id.iv_qr_code)).getDrawable());
        // to QQ friends the whole list goes as one picture
        int sent = Tencent.getShareRequests().size();
        // The count taken just before means the wait below picks the request at index sent, the
        // one this click made.
        SharingActivityTest.clickChannel(sharing, "QQ好友");
        Bundle request = AcceptedStart.await(() -> Tencent.getShareRequests().size() > sent ? Tencent.getShareRequests().get(sent) : null);
        assertEquals(5, request.getInt("req_type"));
        // The whole list is rendered to a non-empty image file that the request points to.
        assertTrue(new File(request.getString("imageLocalUrl")).length() > 0);

        // the same selection makes a plot card: the app's link opens the RN create page on the records' texts
        records.findViewById(R.id.menu_create_plot_card).performClick();
        // The plot-card button starts the app's own link with path "/mrn", which RouterActivity
        // then turns into the RN page.
        Intent link = AcceptedStart.awaitStarted(next -> next.getData() != null && "/mrn".equals(next.getData().getPath()));
        Robolectric.buildActivity(RouterActivity.class, link).setup();
        // The RN page gets the component name and a context holding the records' texts.
        Uri page = AcceptedStart.awaitStarted(WowMrnActivity.class).getData();
        assertEquals("create-plot-card", page.getQueryParameter("mrn_component"));
        assertTrue(page.getQueryParameter("context").contains("今天好累"));
        home.pause().stop().destroy();
    }
}
