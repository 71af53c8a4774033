/*
 * Shows a full-screen bottom sheet where the user edits an agent's earlier reply and sends the
 * edited text back through the network API as a request for a new reply. The Builder packs the
 * message ids, content and history into fragment arguments. onViewCreated unpacks them into public
 * fields and prefills the input, and sendNewReply reads those fields to build ResendParams. A
 * static weak reference to the last successfully shown instance keeps a second dialog from opening
 * while one is visible. The sending flag blocks repeat sends until the request's success or error
 * callback clears it.
 */
package com.sankuai.xm.imui.session.view.resend;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.rentenia.android.toast.KLToast;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseBottomSheetDialogFragment;
import com.meituan.like.android.common.base.BaseResponse;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.modules.resend.ResendParams;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.passport.UserCenter;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.im.IMClient;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;

import java.lang.ref.WeakReference;

public class RewriteDialogFragment extends BaseBottomSheetDialogFragment {
    /**
     * Set only after a successful show and held weakly, so a dismissed dialog can still be
     * collected. Both show overloads also check isVisible, so a stale instance that is no longer
     * visible does not block a new one.
     */
    public static WeakReference<BaseBottomSheetDialogFragment> currentDialog;
    /**
     * True from the moment a request is issued until onSendSuccess or onSendError clears it;
     * sendNewReply returns early while it is set.
     */
    public boolean sending = false;
    public String msgId;

    public String agentId;
    public String msgSlotId;
    public String msgContent;
    public String historyMsgList;
    public int generateMsgIndex;
    /**
     * Becomes true once the text first differs from the original content and is never reset, even
     * if the user types the original text back; it is sent as ResendParams.userEditFlag.
     */
    public boolean userEditFlag = false;
    public EditText editText;
    /**
     * Optional listener, called with the input view when a response arrives, before the success
     * handling posted to the UI thread.
     */
    public View.OnClickListener sendCallback;

    public final LikeApis likeApis = BusinessApiService.getInstance().apis;

    @Override
    public boolean isEnableDragging() {
        return false;
    }

    @Override
    public boolean isCanceledOnTouchOutside() {
        return false;
    }

    @Override
    public void setCustomStyle() {
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyleHasStatusBar);
    }

    @Override
    public View getDialogLayout(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(R.layout.dialog_rewrite_layout, container, false);
        root.findViewById(R.id.rewrite_close).setOnClickListener(this::onCloseClicked);
        // 输入框
        editText = root.findViewById(R.id.rewrite_edit);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText in onViewCreated also fires this watcher, but msgContent is assigned
                // first and the text then equals it, so prefilling leaves the flag false.
                if (s != null && msgContent != null && !msgContent.equals(s.toString())) {
                    userEditFlag = true;
                }
            }
        });
        root.findViewById(R.id.rewrite_send_end).setOnClickListener(this::onSendClicked);
        return root;
    }

    @Override
    public Drawable getWindowBackgroundDrawable() {
        // Without a context the color resource cannot be resolved, so the base class background is
        // used instead.
        if (getContext() == null) {
            return super.getWindowBackgroundDrawable();
        }
        int color = ContextCompat.getColor(getContext(), R.color.black_cc);
        return new ColorDrawable(color);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The Builder always sets arguments, so a null bundle means the fragment was created
        // another way; the dialog closes rather than run with no message data.
        if (getArguments() == null) {
            dismissDialog();
            return;
        }
        msgId = getArguments().getString("msgID");
        agentId = getArguments().getString("agentID");
        // Defaults to empty because the Builder omits this key for empty content, and setSelection
        // below needs a non-null string for its length.
        msgContent = getArguments().getString("msgContent", "");
        msgSlotId = getArguments().getString("msgSlotID");
        historyMsgList = getArguments().getString("historyMsgList");
        generateMsgIndex = getArguments().getInt("generateMsgIndex", 0);
        if (editText != null) {
            editText.setText(msgContent);
            // Puts the cursor after the last character, e.g. at index 5 for "hello".
            editText.setSelection(msgContent.length());
            // setTextCursorDrawable exists only from API 29 (Q); older devices keep the default
            // cursor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                editText.setTextCursorDrawable(R.drawable.xm_sdk_cursor);
            }
        }
        // Focus and keyboard are requested 200 ms later on the main handler; focusInput checks
        // editText for null in case the view was never set up.
        UIHandlerUtils.getMainHandler().postDelayed(this::focusInput, 200);

        AgentStatisticsReporter.reportRewriteDialogSendView(editText, agentId, msgId);
        LogUtil.reportLoganWithTag("RewriteDialogFragment", "onViewCreated msgContent=" + msgContent);
    }

    @Override
    public boolean show(@NonNull Fragment fragment, @Nullable String tag) {
        // Refuses to open while the instance recorded by an earlier successful show is still
        // visible: it logs the tag and returns false without calling the base show.
        if (currentDialog != null && currentDialog.get() != null && currentDialog.get().isVisible()) {
            LogUtil.reportLoganWithTag("RewriteDialogFragment", "isShowing tag=" + tag);
            return false;
        }
        boolean result = super.show(fragment, tag);
        if (result) {
            currentDialog = new WeakReference<>(this);
        }
        return result;
    }

    @Override
    public boolean show(@NonNull FragmentActivity activity, @Nullable String tag) {
        // Same guard as the Fragment overload, for showing from an activity.
        if (currentDialog != null && currentDialog.get() != null && currentDialog.get().isVisible()) {
            LogUtil.reportLoganWithTag("RewriteDialogFragment", "isShowing tag=" + tag);
            return false;
        }
        boolean result = super.show(activity, tag);
        if (result) {
            currentDialog = new WeakReference<>(this);
        }
        return result;
    }

    private void focusInput() {
        if (editText != null) {
            editText.requestFocus();
            ViewUtils.showKeyBoard(editText);
        }
    }

    private void onCloseClicked(View view) {
        dismissDialog();
    }

    private void onSendClicked(View view) {
        sendNewReply();
    }

    /**
     * Sends only when the view exists, no request is in flight, and the trimmed text is non-empty
     * and at most 2000 characters. For example, 2001 characters shows the too-long toast and sends
     * nothing.
     */
    public void sendNewReply() {
        if (editText == null) {
            return;
        }
        if (sending) {
            return;
        }
        // Leading and trailing whitespace is dropped, so input made only of spaces counts as
        // empty.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            KLToast.showShort(getContext(), "发送内容不能为空~");
            return;
        }
        // 输入长度不能超过2000
        if (content.length() > 2000) {
            KLToast.showShort(getContext(), getString(R.string.xm_sdk_session_msg_error_text_too_long));
            return;
        }
        // Set before the request is built, so a second tap during the request returns at the
        // sending check.
        sending = true;
        ResendParams resendParams = new ResendParams();
        resendParams.userId = String.valueOf(UserCenter.getInstance().getUserId());
        resendParams.dxUserId = String.valueOf(IMClient.getInstance().getUid());
        resendParams.agentId = agentId;
        resendParams.oldAgentMsgId = msgId;
        // The original id and content from the arguments go alongside the edited text, so the
        // request carries both versions.
        resendParams.oldAgentMsgContent = msgContent;
        resendParams.generateMsgIndex = generateMsgIndex;
        resendParams.msgSlotId = msgSlotId;
        resendParams.newAgentMsgContent = content;
        resendParams.historyMsgList = historyMsgList;
        resendParams.userEditFlag = userEditFlag;

        // Both handlers move their UI work onto the UI thread through UIHandlerUtils. The click
        // report below is sent right after subscribing, whatever the outcome.
        likeApis.sendGenerateNewReplyMsg(resendParams)
                .subscribe(this::onSendResponse, this::onSendError);
        AgentStatisticsReporter.reportRewriteDialogSendClick(editText, agentId, msgId);
    }

    private void onSendError(Throwable throwable) {
        // Clearing the flag lets the user retry while the dialog stays open.
        sending = false;
        LogUtil.reportLoganWithTag("RewriteDialogFragment", "sendGenerateNewReplyMsg agentID:" + agentId, throwable);
        UIHandlerUtils.runOnUiThread(this::showSendFailure);
    }

    private void showSendFailure() {
        // The toast is skipped once the activity is gone.
        if (ActivityUtils.isActivityAlive(getActivity())) {
            Toast.makeText(getActivity(), "重新发送失败啦~", Toast.LENGTH_SHORT).show();
        }
    }

    private void onSendResponse(BaseResponse response) {
        // sendCallback runs on the thread that delivers the response, before the dialog-side
        // handling posted to the UI thread.
        if (sendCallback != null) {
            sendCallback.onClick(editText);
        }
        UIHandlerUtils.runOnUiThread(() -> onSendSuccess(response));
    }

    /**
     * A non-empty String in response.data is shown as a toast and the dialog stays open. Otherwise
     * the dialog is dismissed, and that includes the case where the activity is no longer alive.
     */
    private void onSendSuccess(BaseResponse response) {
        sending = false;
        if (ActivityUtils.isActivityAlive(getActivity())) {
            if (response.data instanceof String && !TextUtils.isEmpty((String) response.data)) {
                Toast.makeText(getActivity(), (String) response.data, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        dismissDialog();
    }

    /**
     * Collects the dialog's inputs through chained setters; build is the only way shown here to
     * produce the arguments onViewCreated expects.
     */
    public static class Builder {
        public String agentId;
        public String agentName;
        public String msgSlotId;
        public String msgId;
        public String msgContent;
        public String historyMsgList;
        public int generateMsgIndex;

        public static Builder create() {
            return new Builder();
        }

        public Builder setAgentId(String agentId) {
            this.agentId = agentId;
            return this;
        }

        public Builder setAgentName(String agentName) {
            this.agentName = agentName;
            return this;
        }

        public Builder setMsgSlotId(String slotId) {
            this.msgSlotId = slotId;
            return this;
        }

        public Builder setMsgId(String msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setMsgContent(String msgContent) {
            this.msgContent = msgContent;
            return this;
        }

        /**
         * A null sequence leaves any earlier value in place.
         */
        public Builder setHistoryMsgList(CharSequence historyMsgList) {
            if (historyMsgList != null) {
                this.historyMsgList = historyMsgList.toString();
            }
            return this;
        }

        /**
         * Null or empty strings are left out of the bundle, so onViewCreated reads null for them,
         * or an empty string for msgContent. historyMsgList is kept even when empty, and
         * generateMsgIndex is always written, defaulting to 0.
         */
        public RewriteDialogFragment build() {
            RewriteDialogFragment fragment = new RewriteDialogFragment();
            Bundle args = new Bundle();
            if (!TextUtils.isEmpty(agentId)) {
                args.putString("agentID", agentId);
            }
            if (!TextUtils.isEmpty(agentName)) {
                args.putString("agentName", agentName);
            }
            if (!TextUtils.isEmpty(msgSlotId)) {
                args.putString("msgSlotID", msgSlotId);
            }
            if (!TextUtils.isEmpty(msgId)) {
                args.putString("msgID", msgId);
            }
            if (!TextUtils.isEmpty(msgContent)) {
                args.putString("msgContent", msgContent);
            }
            if (historyMsgList != null) {
                args.putString("historyMsgList", historyMsgList);
            }
            args.putInt("generateMsgIndex", generateMsgIndex);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
