/*
 * Builds the text input field of a chat send panel as a plugin view and wires its typing, taps,
 * long presses, Enter key and paste into the panel. A TextWatcher dispatches numbered events when
 * the text becomes or stays empty and when a single '@' is typed. It also keeps a per-session
 * draft in DraftService in step with the text. The draft is loaded when the view attaches or input
 * stops being forbidden, and saved again on detach. In sessions whose category is 2, a typed '@'
 * opens the at page, whose result comes back through onActivityResult into insertAtInfo, which
 * splices a mention into the text. init must run before the view attaches so that the session id
 * and draft flag are set when loadDraft reads them.
 */
package com.sankuai.xm.imui.common.panel.plugin.banban;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.manager.InputTypeManager;
import com.meituan.passport.PassportUtils;
import com.meituan.passport.utils.DensityUtils;
import com.sankuai.xm.base.service.ServiceManager;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.ResultCallback;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.AtInfo;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.panel.ISendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.Plugin;
import com.sankuai.xm.imui.common.panel.plugin.api.IInputPlugin;
import com.sankuai.xm.imui.common.processors.AtProcessor;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.common.view.XMEditText;
import com.sankuai.xm.imui.entity.Draft;
import com.sankuai.xm.imui.service.DraftService;
import com.sankuai.xm.imui.session.SessionContext;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class BanbanTextInputPlugin extends Plugin implements IInputPlugin, XMEditText.EditTextOnPasteListener {

    private static final String TAG = "BanbanTextInputPlugin";
    /**
     * Request code that onActivityResult matches for at-page results, with AT_INFO_LIST as the
     * intent extra key holding the chosen AtInfo list.
     */
    public static final int REQUEST_CODE_AT = 0;
    public static final String AT_INFO_LIST = "at_info_list";
    public static final int AT_INFO_TYPE_USER = 1;
    /**
     * Derived from the user type, so it equals 2.
     */
    public static final int AT_INFO_TYPE_GROUP = AT_INFO_TYPE_USER + 1;

    private XMEditText mEditText;
    private final AtProcessor mAtProcessor = new AtProcessor();

    private SessionId sessionId;
    private boolean mEnableDraft;
    /**
     * Time of the last save attempt that got past the session check; throttled saves within
     * SAVE_DRAFT_INTERVAL (100 ms) of it are skipped.
     */
    private long mLastDraftSaveTime = 0;
    private static final long SAVE_DRAFT_INTERVAL = 100;
    /**
     * Set by the long-click listener so that the ACTION_UP ending a long press is not also handled
     * as a click.
     */
    private boolean mLongClicked;

    /**
     * Held weakly so this plugin does not keep the listener alive; a cleared reference makes the
     * Enter key behave normally.
     */
    private WeakReference<OnEnterInputListener> weakOnEnterInputListener;

    private final TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Empty text before a change means the field is about to leave, or stay in, the empty
            // state, so event 2 is sent.
            if (TextUtils.isEmpty(charSequence)) {
                dispatchEvent(2);
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Only a one-character insertion that is '@' matches, so a pasted string containing
            // '@' does not send event 3.
            if (count == 1 && charSequence.charAt(start) == '@') {
                dispatchEvent(3);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An empty field removes the stored draft and sends event 1; any other text is saved
            // through the throttled path, so quick typing does not write on every keystroke.
            if (TextUtils.isEmpty(editable)) {
                removeDraft();
                dispatchEvent(1);
            } else {
                saveDraft(true);
            }
            dispatchEvent(983040, "after_text_changed");
        }
    };

    public BanbanTextInputPlugin(Context context) {
        this(context, null);
    }

    public BanbanTextInputPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BanbanTextInputPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUseKeyboardHeight(true);
    }

    @Override
    public int getPluginIcon() {
        // Zero means this plugin supplies no icon resource.
        return 0;
    }

    @Override
    public String getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_input_editor);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateInitView(LayoutInflater inflater, ViewGroup root) {
        mEditText = new XMEditText(root.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mEditText.setLayoutParams(params);
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        mEditText.setBackgroundResource(R.drawable.bg_banban_text_input);
        // 可获得焦点
        mEditText.setFocusable(true);
        // 点击后显示键盘并获得焦点
        mEditText.setFocusableInTouchMode(true);
        mEditText.setEllipsize(TextUtils.TruncateAt.START);
        // 最小高度
        mEditText.setMinHeight(DensityUtils.dp2px(getContext(), 44f));
        // 最大高度
        mEditText.setMaxHeight(DensityUtils.dp2px(getContext(), 168f));

        mEditText.setTextColor(Color.parseColor("#000000"));
        mEditText.setHintTextColor(Color.parseColor("#66111111"));
        mEditText.setHint("发消息...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mEditText.setTextCursorDrawable(R.drawable.bg_banban_text_input_cursor);
        }
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // Plain clicks are not used; taps are detected in the touch listener below instead.
        mEditText.setOnClickListener(null);
        // 长按时若扩展面板可见，则切回输入框并弹出键盘
        mEditText.setOnLongClickListener(v -> {
            mLongClicked = true;
            // Returning false lets the EditText carry on with its own long-press handling, such as
            // text selection.
            if (!isForbidden() && getSendPanel().isExtraVisible()) {
                open();
                ViewUtils.showKeyBoard(mEditText, 0);
            }
            return false;
        });
        // 抬起时若不是长按结束，按点击处理
        mEditText.setOnTouchListener((v, event) -> {
            // Returns false in every case so the EditText still positions the cursor and handles
            // the touch itself.
            if (!isForbidden()) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mLongClicked) {
                        mLongClicked = false;
                    } else {
                        onClicked();
                    }
                }
            }
            return false;
        });
        mEditText.setOnPasteListener(this);
        mEditText.requestFocus();
        mEditText.addTextChangedListener(mTextWatcher);
        // Posted so that it runs after layout, when getWidth is no longer zero. Example: width
        // 1000, padding 20 on each side and a text size of 48 give 960 - 96 = 864 for the at
        // processor.
        mEditText.post(() -> {
            int width = mEditText.getWidth() - mEditText.getPaddingLeft() - mEditText.getPaddingRight();
            int minus = 0;
            if (mEditText.getPaint() != null) {
                minus = (int) (mEditText.getPaint().getTextSize() * 2.0f);
            }
            width = width - minus;
            mAtProcessor.setWidth(width);
        });
        mEditText.setOnKeyListener((v, keyCode, event) -> {
            // Enter is consumed only when the cursor is at the end and a listener is alive.
            // ACTION_DOWN returns true to stop the newline, and ACTION_UP hands the key to the
            // listener. In every other case Enter inserts a line break.
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    return isCursorAtEnd(mEditText) && weakOnEnterInputListener != null && weakOnEnterInputListener.get() != null;
                } else if (event.getAction() == KeyEvent.ACTION_UP && isCursorAtEnd(mEditText) && weakOnEnterInputListener != null && weakOnEnterInputListener.get() != null) {
                    return weakOnEnterInputListener.get().onEnterInput();
                }
            }
            return false;
        });
        return mEditText;
    }

    @Override
    public EditText getEditText() {
        return mEditText;
    }

    private boolean isCursorAtEnd(EditText editText) {
        if (editText == null) {
            return false;
        }
        // Compares the selection start with the text length, taking -1 as the length when
        // getText() returns null.
        int selectionStart = editText.getSelectionStart();
        Editable editable = editText.getText();
        int length = editable != null ? editable.length() : -1;
        return selectionStart == length;
    }

    @Override
    public void init(@NonNull ISendPanelView sendPanelView, SessionContext context) {
        super.init(sendPanelView, context);
        // Stored for the draft methods and for the at-page check in dispatchEvent.
        sessionId = context.getSessionId();
        mEnableDraft = context.getSessionParams().isInputDraftEnable();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadDraft();
    }

    @Override
    public void onDetachedFromWindow() {
        // Saves without the interval check so the latest text is kept even if a throttled save ran
        // just before.
        close();
        saveDraft(false);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchEvent(int event, String message) {
        // The base class gets first chance, and a true result from it ends handling. Otherwise
        // this method returns false, including after it has started the at page.
        if (super.dispatchEvent(event, message)) {
            return true;
        }
        if (event == 3) {
            if (sessionId != null && sessionId.getCategory() == 2) {
                // The at page result is routed back as REQUEST_CODE_AT with result code 0, as if
                // returned from an activity.
                JumpUtils.startAtPage(getActivity(), sessionId.getChatId(), IMUIManager.getInstance().getCurrentUid(), new ResultCallback<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        BanbanTextInputPlugin.this.onActivityResult(REQUEST_CODE_AT, 0, intent);
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                });
            }
            return false;
        }
        return false;
    }

    @Override
    public void insertAtInfo(AtInfo atInfo, boolean sendText) {
        // Entries without a name are ignored; entries that are neither a group nor a user mention
        // are only logged.
        if (atInfo == null || atInfo.getName() == null) {
            return;
        }
        if (atInfo.isAtGroup() || atInfo.isAtUser()) {
            if (sendText && !isOpen()) {
                open();
            }
            String name = atInfo.getName();
            CharSequence at;
            if (atInfo.isAtGroup()) {
                at = mAtProcessor.buildGroupAt(name, atInfo.getMembers());
            } else {
                at = mAtProcessor.buildUserAt(name, atInfo.getUid());
            }

            Editable text = mEditText.getText();
            int start = mEditText.getSelectionStart();
            int end = mEditText.getSelectionEnd();
            // Moves start back over the '@' that was just typed, so the mention replaces it.
            // Example: with "hi @" and the cursor at 4, start becomes 3 and range [3,4) is
            // replaced.
            if (start >= 1 && text.charAt(start - 1) == '@') {
                start--;
            }
            // The smaller index goes first because a selection can run backwards; equal positions
            // make a plain insertion at the cursor.
            if (start < end) {
                text.replace(start, end, at, 0, at.length());
            } else {
                text.replace(end, start, at, 0, at.length());
            }
        } else {
            LogUtil.reportLoganWithTag(TAG, "insertAtInfo members: " + Arrays.toString(atInfo.getMembers()) + ", uid: " + atInfo.getUid());
        }
    }

    @Override
    public TextMessage obtainTextMessage() {
        // Uses the plain string, so spans in the editor are not carried into the message.
        return MessageFactory.createTextMessage(getContext(),
                mEditText.getText().toString(),
                UserMessageSource.TEXT_INPUT,
                sessionContext);
    }

    @Override
    public CharSequence onPaste(@NonNull CharSequence src) {
        // Pasted text passes through the panel's emotion processor when one exists and is
        // otherwise inserted unchanged.
        return getSendPanel().getEmotionProcessor() != null ? getSendPanel().getEmotionProcessor().process(src) : src;
    }

    @Override
    public void onOpen() {
        mEditText.requestFocus();
        InputTypeManager.getInstance().setInputType("inputTypeText");
    }

    @Override
    public void onClose() {
        ViewUtils.hideKeyBoard(mEditText, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_AT:
                    // Reopening is scheduled 200 ms later and before the empty check, so the panel
                    // reopens even when nothing was chosen. Each AtInfo is then inserted in list
                    // order.
                    mEditText.postDelayed(this::open, 200);
                    List<AtInfo> atInfos = data.getParcelableArrayListExtra(AT_INFO_LIST);
                    if (CollectionUtils.isEmpty(atInfos)) {
                        return;
                    }
                    for (AtInfo atInfo : atInfos) {
                        insertAtInfo(atInfo, true);
                    }
                    break;
            }
        }
    }

    /**
     * 加载草稿
     */
    private void loadDraft() {
        if (mEditText == null || !mEnableDraft || isForbidden()) {
            return;
        }
        final DraftService service = ServiceManager.getService(DraftService.class);
        // Existing text is never overwritten by a draft. The setText below fires the TextWatcher
        // when it is attached, which then goes through the throttled save.
        if (!TextUtils.isEmpty(mEditText.getText()) || service == null || sessionId == null) {
            return;
        }
        final Draft draft = service.getDraft(sessionId);
        if (draft != null) {
            CharSequence text = draft.getContent();
            if (!TextUtils.isEmpty(text)) {
                mEditText.setText(text);
                mEditText.setSelection(text.length());
                dispatchEvent(2);
            }
        }
    }

    /**
     * 保存草稿
     */
    private void saveDraft(boolean checkInterval) {
        if (mEditText == null || !mEnableDraft || isForbidden()) {
            return;
        }
        // Throttled calls come from the TextWatcher. Unthrottled calls come from detach.
        if (checkInterval) { // 需要检测间隔的保存，避免频繁本地化动作
            if (System.currentTimeMillis() - mLastDraftSaveTime < SAVE_DRAFT_INTERVAL) {
                LogUtil.reportLoganWithTag(TAG, "saveDraft: not reach interval");
                return;
            }
        }
        if (sessionId == null) {
            return;
        }
        // Stamped before the empty check, so a call that finds empty text still restarts the
        // interval. Empty text never removes the draft here; the TextWatcher does that.
        mLastDraftSaveTime = System.currentTimeMillis();
        final Editable text = mEditText.getText();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LogUtil.reportLoganWithTag(TAG, "saveDraft: draft = " + text);
        final DraftService service = ServiceManager.getService(DraftService.class);
        if (service != null) service.saveDraft(Draft.create(text, sessionId));
    }

    /**
     * 移除草稿
     */
    private void removeDraft() {
        // Unlike saving, removal does not check the draft flag or the forbidden state.
        if (sessionId == null) {
            return;
        }
        final DraftService service = ServiceManager.getService(DraftService.class);
        if (service != null) {
            service.removeDraft(sessionId);
        }
    }

    @Override
    public void onForbiddenChanged(boolean isForbidden) {
        mEditText.setLongClickable(!isForbidden);
        mEditText.setEnabled(!isForbidden);
        // The watcher is detached while forbidden, so text changes in this state neither touch
        // drafts nor send events.
        if (isForbidden) {
            mEditText.removeTextChangedListener(mTextWatcher);
            mEditText.setTextColor(getResources().getColor(R.color.xm_sdk_input_hint_color));
            // The single-argument setTextSize uses sp units.
            mEditText.setTextSize(13);
        } else {
            // The field is cleared before the watcher is re-added, so clearing does not remove the
            // stored draft, and loadDraft then finds the field empty and may fill it.
            mEditText.setText(null);
            mEditText.addTextChangedListener(mTextWatcher);
            dispatchEvent(1);
            mEditText.setTextColor(getResources().getColor(R.color.xm_sdk_input_color));
            mEditText.setTextSize(16);
            loadDraft();
        }
    }

    public void setBanTypeReCallMessage(String content) {
        // Only applies when the user is logged in and the content is non-empty. The cursor is
        // placed at the end, and an attached watcher will treat this like typed text.
        if (mEditText != null && !TextUtils.isEmpty(content) && PassportUtils.isLogin()) {
            mEditText.setText(content);
            mEditText.setSelection(content.length());
        }
    }

    public void setOnEnterInputListener(OnEnterInputListener listener) {
        if (weakOnEnterInputListener != null && weakOnEnterInputListener.get() != null) {
            weakOnEnterInputListener.clear();
            weakOnEnterInputListener = null;
        }
        // A null listener still produces a reference, and the Enter handler treats its null target
        // as no listener.
        weakOnEnterInputListener = new WeakReference<>(listener);
    }

    public interface OnEnterInputListener {
        /**
         * Returning true consumes the Enter key release.
         */
        boolean onEnterInput();
    }
}
