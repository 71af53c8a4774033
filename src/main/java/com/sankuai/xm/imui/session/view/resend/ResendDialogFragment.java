/*
 * Bottom-sheet dialog that lets the user keep the current agent reply or pick an alternative reply
 * and resend it. The builder packs strings into the argument Bundle, and onViewCreated reads them
 * back, parses historyMsgList (a JSON array of objects) into HistoryItems, and puts the formatted
 * current message at index 0 as the preselected row. It closes itself when arguments, the list or
 * every parsed alternative is missing. On send, row 0 only closes and reports. Any other row
 * starts a request whose callbacks clear isSending. A static weak reference stops a second
 * instance being shown while one is visible.
 */
package com.sankuai.xm.imui.session.view.resend;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseBottomSheetDialogFragment;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.resend.HistoryItem;
import com.meituan.like.android.common.network.modules.resend.ResendParams;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.common.processors.EmotionProcessorFactory;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResendDialogFragment extends BaseBottomSheetDialogFragment {

    public TextView titleView;
    public RecyclerView recyclerView;

    /**
     * This field and the ones below are filled from the arguments in onViewCreated and are read
     * again when sending.
     */
    public String msgSlotId;
    public String agentId;

    public String oldAgentMsgId;
    public String msgContent;
    public String historyMsgList;

    /**
     * Set just before the request and cleared in both the response and error callbacks.
     * onSendClick ignores taps while it is true.
     */
    public boolean isSending = false;
    public HistoryAdapter historyAdapter;
    /**
     * Shared by all instances and checked in both show overloads. Being weak, it does not keep a
     * dismissed dialog alive.
     */
    public static WeakReference<BaseBottomSheetDialogFragment> currentDialogRef;
    public final LikeApis likeApis = BusinessApiService.getInstance().apis;

    /**
     * The keys written by build must match the ones onViewCreated reads, such as "agentID" and
     * "msgSlotID".
     */
    public static class ResendDialogBuilder {
        public String agentId;
        public String agentName;
        public String msgSlotId;
        public String msgId;
        public String msgContent;
        public String historyMsgList;

        public static ResendDialogBuilder create() {
            return new ResendDialogBuilder();
        }


        public ResendDialogBuilder setAgentId(String agentId) {
            this.agentId = agentId;
            return this;
        }

        public ResendDialogBuilder setAgentName(String agentName) {
            this.agentName = agentName;
            return this;
        }

        /**
         * toString drops any text styling. A null argument keeps the earlier value instead of
         * clearing it.
         */
        public ResendDialogBuilder setHistoryMsgList(CharSequence historyMsgList) {
            if (historyMsgList != null) {
                this.historyMsgList = historyMsgList.toString();
            }
            return this;
        }


        public ResendDialogBuilder setMsgContent(CharSequence msgContent) {
            if (msgContent != null) {
                this.msgContent = msgContent.toString();
            }
            return this;
        }


        public ResendDialogBuilder setMsgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public ResendDialogBuilder setMsgSlotId(String msgSlotId) {
            this.msgSlotId = msgSlotId;
            return this;
        }

        /**
         * Id and name fields are stored only when non-empty. msgContent and historyMsgList are
         * stored whenever they are non-null, even when empty.
         */
        public ResendDialogFragment build() {
            ResendDialogFragment instance = new ResendDialogFragment();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(agentId)) {
                bundle.putString("agentID", agentId);
            }
            if (!TextUtils.isEmpty(agentName)) {
                bundle.putString("agentName", agentName);
            }
            if (!TextUtils.isEmpty(msgSlotId)) {
                bundle.putString("msgSlotID", msgSlotId);
            }
            if (!TextUtils.isEmpty(msgId)) {
                bundle.putString("msgID", msgId);
            }
            if (msgContent != null) {
                bundle.putString("msgContent", msgContent);
            }
            if (historyMsgList != null) {
                bundle.putString("historyMsgList", historyMsgList);
            }
            instance.setArguments(bundle);
            return instance;
        }

    }

    /**
     * Runs on the UI thread. A non-empty String in data is shown as a toast and the dialog stays
     * open. Any other response, or an invalid activity, dismisses it.
     */
    private void onResendResponse(BaseResponse response) {
        isSending = false;
        if (ActivityUtils.isValid(getActivity())) {
            if (response.data instanceof String && !TextUtils.isEmpty((String) response.data)) {
                Toast.makeText(getActivity(), (String) response.data, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        dismissDialog();
    }

    /**
     * The subscribe callback may arrive off the main thread, so the work is moved to the UI thread
     * before it touches views.
     */
    private void postResendResponse(BaseResponse response) {
        UIHandlerUtils.runOnUiThread(() -> onResendResponse(response));
    }

    private void showResendFailed() {
        if (ActivityUtils.isValid(getActivity())) {
            Toast.makeText(getActivity(), "重新发送失败啦~", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears the flag so the user can tap send again. The failure toast is posted to the UI thread
     * and the dialog is not closed.
     */
    private void onResendError(Throwable throwable) {
        isSending = false;
        LogUtil.reportRaptor(ResendDialogFragment.class, "HistoryDialogFragment",
                "sendGenerateNewReplyMsg agentID:" + agentId + " " + throwable);
        UIHandlerUtils.runOnUiThread(this::showResendFailed);
    }

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_history_layout, container, false);
        titleView = view.findViewById(R.id.resend_title);
        view.findViewById(R.id.resend_close).setOnClickListener(this::onCloseClick);
        recyclerView = view.findViewById(R.id.resend_recycle);
        view.findViewById(R.id.resend_send).setOnClickListener(this::onSendClick);
        return view;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no arguments there is nothing to show, so the dialog closes at once.
        if (getArguments() == null) {
            dismissDialog();
            return;
        }
        agentId = getArguments().getString("agentID");
        // The "" default keeps "null" out of the title when no name was passed.
        String agentName = getArguments().getString("agentName", "");
        titleView.setText(agentName + "的聊天记录");
        msgSlotId = getArguments().getString("msgSlotID");
        oldAgentMsgId = getArguments().getString("msgID");
        msgContent = getArguments().getString("msgContent");
        historyMsgList = getArguments().getString("historyMsgList");
        // The adapter is created only when the list view exists. The later setItems call relies on
        // it.
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            historyAdapter = new HistoryAdapter();
            recyclerView.setAdapter(historyAdapter);
        }

        List<HistoryItem> list = new ArrayList<>();
        if (historyMsgList == null) {
            dismissDialog();
            return;
        }

        try {
            // Entries that are not objects are skipped, and optString yields "" for a missing key.
            // For example, [{"content":"a"},5] gives one item with content "a". Invalid JSON
            // throws in the constructor, so nothing is parsed, the list stays empty and the dialog
            // closes.
            JSONArray jsonArray = new JSONArray(historyMsgList);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if (jsonObject == null) {
                    continue;
                }
                HistoryItem item = new HistoryItem();
                item.content = jsonObject.optString("content");
                item.experimentId = jsonObject.optString("experimentId");
                list.add(item);
            }
        } catch (Exception e) {
            LogUtil.reportRaptor(ResendDialogFragment.class, "HistoryDialogFragment",
                    "exception: " + e);
        }
        if (list.isEmpty()) {
            dismissDialog();
            return;
        }

        // The current message goes first and is preselected, matching the adapter's starting
        // selectedPosition of 0. JSON element i therefore ends up at row i+1.
        HistoryItem historyItem = new HistoryItem();
        historyItem.isSelected = true;
        historyItem.content = formatContent(msgContent);
        list.add(0, historyItem);
        historyAdapter.setItems(list);

        AgentStatisticsReporter.reportHistoryDialogView(view, agentId);
        LogUtil.reportLoganWithTag("HistoryDialogFragment", "onViewCreated msgContent=" + msgContent);
    }

    /**
     * Returns "" for null or empty input. Otherwise the text goes through the emotion processor
     * with the link schema, underline and message text size, and toString keeps only the
     * characters, dropping any spans.
     */
    public String formatContent(String msgContent) {
        if (TextUtils.isEmpty(msgContent)) {
            return "";
        }
        Set<String> linkSchemaChildren = CommonAdapter.getInstance().getTextLinkSchema();
        CharSequence text = EmotionProcessorFactory.getInstance().builder()
                .setLinkSchema(linkSchemaChildren)
                .setUnderline(true)
                .setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.xm_sdk_text_msg_text_size))
                .process(msgContent);
        return text.toString();
    }

    @Override
    public boolean show(Fragment fragment, String tag) {
        // Refuses to show, and returns false, while the tracked dialog is still visible. The
        // reference is updated only after a successful show.
        if (currentDialogRef != null
                && currentDialogRef.get() != null
                && currentDialogRef.get().isVisible()
        ) {
            LogUtil.reportLoganWithTag("HistoryDialogFragment", "isShowing tag=" + tag);
            return false;
        }
        boolean res = super.show(fragment, tag);
        if (res) {
            currentDialogRef = new WeakReference<>(this);
        }
        return res;
    }

    @Override
    public boolean show(FragmentActivity fragmentActivity, String tag) {
        // Same guard as the Fragment overload, for showing from an activity.
        if (currentDialogRef != null
                && currentDialogRef.get() != null
                && currentDialogRef.get().isVisible()
        ) {
            LogUtil.reportLoganWithTag("HistoryDialogFragment", "isShowing tag=" + tag);
            return false;
        }
        boolean res = super.show(fragmentActivity, tag);
        if (res) {
            currentDialogRef = new WeakReference<>(this);
        }
        return res;
    }

    private void onCloseClick(View view) {
        dismissDialog();
    }

    private void onSendClick(View view) {
        // Blocks taps before the adapter exists and while a request is in flight, so a double tap
        // cannot send twice.
        if (historyAdapter == null || isSending) {
            return;
        }
        int selectedPosition = historyAdapter.getSelectedPosition();
        HistoryItem historyItem = historyAdapter.getSelectedItem();
        // Row 0 is the current reply, so nothing is sent. The dialog closes and the click is still
        // reported, with every alternative listed as rejected.
        if (selectedPosition == 0) {
            dismissDialog();
            if (historyItem != null) {
                long userId = UserCenter.getInstance().getUserId();
                JSONArray rejectOtherContents = buildOtherContents(selectedPosition);
                AgentStatisticsReporter.reportHistoryDialogSendClick(view, agentId, userId,
                        historyItem.content, rejectOtherContents);
            }
            return;
        }

        // An out-of-range selection gives null, and the tap then does nothing.
        if (historyItem == null) {
            return;
        }

        // An empty alternative is refused with a toast before isSending is set, so the user can
        // pick another row.
        if (TextUtils.isEmpty(historyItem.content)) {
            KLToast.showShort(getContext(), "发送内容不能为空~");
            return;
        }

        // Set before subscribing so a tap that arrives during the request is ignored.
        isSending = true;
        ResendParams params = new ResendParams();
        params.userId = String.valueOf(UserCenter.getInstance().getUserId());
        params.dxUserId = String.valueOf(IMClient.getInstance().getUid());
        params.agentId = agentId;
        params.oldAgentMsgId = oldAgentMsgId;
        params.oldAgentMsgContent = msgContent;
        // This is the adapter row index, so the first alternative is 1, not 0.
        params.generateMsgIndex = selectedPosition;
        params.msgSlotId = msgSlotId;
        // The raw JSON string is forwarded as it was received, not rebuilt from the parsed items.
        params.historyMsgList = historyMsgList;
        params.newAgentMsgContent = historyItem.content;
        // Results go to postResendResponse and failures to onResendError. The returned
        // subscription is not kept.
        likeApis.sendGenerateNewReplyMsg(params)
                .subscribe(
                        this::postResendResponse,
                        this::onResendError);
        // Reporting runs right after subscribing, before the result is known, so it records the
        // tap and not whether the send succeeded.
        long userId = UserCenter.getInstance().getUserId();
        JSONArray rejectOtherContents = buildOtherContents(selectedPosition);
        AgentStatisticsReporter.reportHistoryDialogSendClick(view, agentId, userId, historyItem.content, rejectOtherContents);
    }

    /**
     * Collects the content of every non-null row except the one at exchangeParams, in list order.
     * For example, rows [A, B, C] with index 1 give ["A","C"], and an index outside the list gives
     * all three. On an exception the array built so far is returned.
     */
    public final JSONArray buildOtherContents(int exchangeParams) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (historyAdapter != null && historyAdapter.getItems() != null) {
                int itemIndex = 0;
                List<HistoryItem> items = historyAdapter.getItems();
                int size = items.size();
                while (itemIndex < size) {
                    HistoryItem historyItem = items.get(itemIndex);
                    if (historyItem != null) {
                        if (itemIndex == exchangeParams) {
                            itemIndex++;
                        } else {
                            jsonArray.put(historyItem.content);
                            itemIndex++;
                        }
                    } else {
                        itemIndex++;
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("HistoryDialogFragment", "getRejectContent: " + e);
        }

        return jsonArray;
    }

    @Override
    public void setCustomStyle() {
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyleHasStatusBar);
    }
}
