/*
 * Renders one chat message row. The frame and the subclass's content layout are inflated once per
 * view, and each updateData call fills them from a UIMessage and lazily builds the timestamp,
 * check box, send-state icons, avatar, name and bottom function bar. Subclasses give the content
 * layout and fill it through the abstract hooks, and override the boolean hooks to turn on link
 * parsing, timestamps, a custom background or the bottom bar. Rows are recycled, so every bind
 * must show or hide each lazily built part instead of assuming a fresh frame. State is shared
 * through the bound uiMessage, the sessionContext and the CommonAdapter singleton; selection and
 * share actions leave as EventBus events, and the nested factory builds the small child views with
 * the zoom ratio applied.
 */
package com.sankuai.xm.imui.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.rentenia.android.toast.ToastUtil;
import com.meituan.like.android.MainApplication;
import com.meituan.like.android.R;
import com.meituan.like.android.common.api.ServiceCallback;
import com.meituan.like.android.common.utils.AgentUtils;
import com.meituan.like.android.common.utils.TimeUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.home.chat.ChatListService;
import com.meituan.passport.LoginHelper;
import com.sankuai.xm.base.util.StringUtil;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.vcard.entity.VCard;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.processors.LinkProcessor;
import com.sankuai.xm.imui.common.processors.MarkUpParser;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.adapter.common.impl.CommonAdapter;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.SessionStatistics;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.event.CallRecordsEvent;
import com.sankuai.xm.imui.session.event.MultiSelectEvent;
import com.sankuai.xm.imui.session.event.TipEvent;
import com.sankuai.xm.imui.session.manager.MultiSelectManager;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.imageloader.shape.CircleShape;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义消息item基类
 * <p>
 * 1. 重写getContentLayoutId()返回消息内容的布局文件id，在updateContentData中更新消息内容。
 * <p>
 * 注意事项：
 * <p>
 * 1. 对于非文本item，如果点击事件触发在{@link #onContentClick(View)} 中，需要将点击引起的收起键盘表情等操作交由{@link #closeExtra()}完成。
 *
 * @param <M>
 */
public abstract class IMBaseMsgItemView<M extends IMMessage> extends RelativeLayout {

    public static final String TAG = "IMBaseMsgItemView";

    /**
     * dataSource values; updateData compares against SOURCE_CALL_RECORDS_PAGE to choose the
     * call-records bottom bar instead of the session bottom bar.
     */
    public static final String SOURCE_SESSION_PAGE = "session_page";//会话页

    public static final String SOURCE_CALL_RECORDS_PAGE = "call_records_page";//历史记录页

    /**
     * Overwritten on every updateData call, including binds of a null or unusable message.
     */
    public int position = 0;//每条消息所在的条目位置

    public String msgSlotId = "";//每个消息item的插槽id

    /**
     * Multiplier applied to the pixel sizes built here (padding, icons, text sizes); it must be
     * set before initCommonView runs, which only the zoom constructor does, so the other
     * constructors keep 1.0.
     */
    public float itemZoomRatio = 1.0f;//缩放比例

    public String dataSource = SOURCE_SESSION_PAGE;//数据来源，默认为会话页

    /**
     * Read by createVCardView: when true the name is shown and the avatar is top-aligned; when
     * false the avatar is centred on the first line.
     */
    public boolean isShowVCardName = false;//是否显示发送查看昵称，默认不显示

    public boolean isEnableLongClick = true;//是否可以进行长按

    /**
     * Set by the long-click listener and cleared on ACTION_DOWN and after ACTION_UP, so the UP
     * that ends a long press does not also fire a content click.
     */
    private boolean isOccurLongClick = false;//是否发生了长按

    /**
     * 1 left, 2 right, 3 centre; updateItemViewStyle stores any other value as 1, and avatar and
     * name placement read it, so they follow the last bound style.
     */
    public int itemStyle = 1;//默认左边样式

    /**
     * Inflated once and kept for the life of the view; the touch listener hit-tests against it to
     * choose between a content click and collapsing the input panel.
     */
    public View contentView; // 自定义消息体

    /**
     * Null while no usable message is bound, since updateData clears it for a null message or one
     * without a raw message.
     */
    public UIMessage<M> uiMessage;

    private LinearLayout contentContainer;//展示消息内容、名字的外层容器

    public ViewGroup contentInnerContainer;//展示消息内容的容器

    private ViewGroup contentTopContainer;//展示消息内容顶部布局容器

    private ViewGroup contentBottomContainer;//展示消息内容底部布局容器

    /**
     * Holds the multi-select check box and, for left-style rows, the avatar.
     */
    private ViewGroup contentLeftContainer;//消息头像左侧布局容器

    public SessionContext sessionContext;

    private TextView userNameText;//用户昵称

    public View msgBottomFunctionBarView;//消息下方功能区域

    public CheckBox checkBoxView;//多选按钮

    private ImageView avatarImageView;//用户头像

    private ProgressBar loadingProgress;//消息加载中标识

    private View msgSendFailStatusView;//消息发送失败标识

    /**
     * Hosts the lazily created loading spinner and send-fail icon.
     */
    private ViewGroup contentInnerLeftContainer;//消息发送中、失败指示图标的布局容器

    private ViewGroup contentInnerRightContainer;//消息里面的头像布局

    /**
     * Public and replaceable through setMarkupParser; setMarkupParserText needs it to be non-null.
     */
    public MarkUpParser mMarkupParser;

    /**
     * Created once per item and restyled on each bind, so recycled rows do not build a new
     * processor every time.
     */
    private LinkProcessor mLinkProcessor;//本item复用的链接解析器

    /**
     * The parser that already holds mLinkProcessor; comparing against it keeps the processor from
     * being added to the same parser again on every bind.
     */
    private MarkUpParser mLinkProcessorParser;//已添加链接解析器的MarkupParser

    /**
     * setItemZoomRatio runs after the base field initializers and before initCommonView, so the
     * padding computed there already uses the zoom.
     */
    public IMBaseMsgItemView(@NonNull Context context, float zoom) {
        super(context);
        setItemZoomRatio(zoom);
        //初始化View
        initCommonView(context);
    }

    /**
     * Views built through this constructor keep itemZoomRatio at 1.0 for their padding.
     */
    public IMBaseMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        //初始化View
        initCommonView(context);
    }

    public IMBaseMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //初始化View
        initCommonView(context);
    }

    /**
     * 是否要显示时间
     *
     * @return 是否显示
     */
    public boolean shouldShowTimestampView() {
        // Default off; updateTimestampView shows a timestamp only when this hook, the message's
        // own show flag and a positive time all agree.
        return false;
    }

    /**
     * 是否需要链接解析，默认false
     *
     * @return
     */
    public boolean isNeedLinkProcessor() {
        // When overridden to return true, updateData calls updateLinkProcessor before
        // updateContentData, so text parsed in that hook already has the current link styling.
        return false;
    }

    /**
     * 配置链接处理，设置链接渲染样式
     */
    private void updateLinkProcessor() {
        // 默认绑定文本链接解析
        if (mLinkProcessor == null) {
            // Lazily created; later binds reuse it and only refresh schema, underline and colour,
            // which CommonAdapter derives from the current uiMessage.
            mLinkProcessor = new LinkProcessor();
        }
        LinkProcessor linkProcessor = mLinkProcessor;
        linkProcessor.setSchema(CommonAdapter.getInstance().getTextLinkSchema());
        linkProcessor.setUnderline(CommonAdapter.getInstance().hasLinkTextUnderLine(uiMessage));
        linkProcessor.setColor(CommonAdapter.getInstance().getLinkColor(getContext(), uiMessage));
        // Three cases: no parser yet, so a new one holding only the link processor is installed; a
        // parser other than the one last given the processor, for example one set through
        // setMarkupParser, which gets the processor added; or the same parser as last time, left
        // as it is. Example: the first bind creates parser P and records it; the second bind sees
        // P equal to mLinkProcessorParser and adds nothing.
        if (getMarkupParser() == null) {
            MarkUpParser markupParser = new MarkUpParser();
            markupParser.addProcessor(linkProcessor);
            setMarkupParser(markupParser);
        } else if (getMarkupParser() != mLinkProcessorParser) {
            getMarkupParser().addProcessor(linkProcessor);
        }
        // Recorded so the next bind can tell whether the current parser already contains the
        // processor.
        mLinkProcessorParser = getMarkupParser();
    }

    /**
     * 初始化内容View
     */
    public abstract void initContentView(View view);

    /**
     * 更新消息内容数据
     *
     * @param uiMessage 消息数据
     */
    public abstract void updateContentData(UIMessage<M> uiMessage);

    /**
     * 内容的layoutID
     */
    public abstract int getContentLayoutId();

    /**
     * 初始化公共View
     */
    private void initCommonView(Context context) {
        //获取内容容器,并添加内容View和头像
        View frameView = LayoutInflater.from(context).inflate(R.layout.im_base_item_frame_layout, this, true);
        // These container ids must exist in im_base_item_frame_layout; the frame is attached to
        // this view because attachToRoot is true.
        this.contentContainer = frameView.findViewById(R.id.im_msg_content_container);
        this.contentInnerContainer = frameView.findViewById(R.id.im_msg_content_inner_container);
        this.contentTopContainer = frameView.findViewById(R.id.im_msg_content_top_container);
        this.contentBottomContainer = frameView.findViewById(R.id.im_msg_content_bottom_container);
        this.contentLeftContainer = frameView.findViewById(R.id.im_msg_content_left_container);
        this.contentInnerLeftContainer = frameView.findViewById(R.id.im_msg_content_inner_left_container);
        this.contentInnerRightContainer = frameView.findViewById(R.id.im_msg_content_inner_right_container);
        //更新消息内容布局
        int layoutId = getContentLayoutId();
        // getContentLayoutId and initContentView are called from the superclass constructor, so
        // subclass overrides run before the subclass's own field initializers and constructor body
        // and must not depend on them. A value of zero or below falls back to the default item
        // layout.
        if (layoutId <= 0) {
            layoutId = R.layout.im_msg_default_item_view;
        }
        // This view supplies the parent for layout params during inflation without attaching; the
        // content is added to the inner container only after initContentView has set up its
        // children.
        this.contentView = LayoutInflater.from(context).inflate(layoutId, this, false);
        //初始化内容View
        initContentView(this.contentView);
        this.contentInnerContainer.addView(this.contentView);
        initListener();

        // Each padding is the subclass dimension times the zoom, truncated to int; for example a
        // 48 px top dimension at ratio 0.5 gives 24 px. Bottom padding is always zero.
        int paddingTop = (int) (getItemPaddingTop() * itemZoomRatio);
        int paddingHorizontal = (int) (getItemPaddingHorizontal() * itemZoomRatio);
        //设置自定义View的内左右padding
        setPadding(paddingHorizontal, paddingTop, paddingHorizontal, 0);
        //设置item的layoutParams
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called once from initCommonView; an override that skips super loses both the tap and the
     * long-press handling.
     */
    public void initListener() {
        //设置点击事件
        this.setOnTouchListener((v, event) -> {
            // The listener always returns false, so the view's standard touch handling still runs
            // after it; that handling detects the long press and invokes the long-click listener
            // that sets isOccurLongClick.
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Each new gesture starts with the long-press flag cleared.
                isOccurLongClick = false;
            }

            if (event.getAction() == MotionEvent.ACTION_UP) {
                // performClick runs on every UP, before and regardless of the checks below.
                performClick();
                if (isEnableClick() && !isOccurLongClick) {
                    //多选模式下整个item都响应点击
                    if (isShowCheckBox()) {
                        onContentClick(this);
                    } else {
                        //点击在内容之外则收起键盘
                        if (ViewUtils.isPointInsideView(event.getRawX(), event.getRawY(), this.contentView)) {
                            onContentClick(this);
                        } else {
                            closeExtra();
                        }
                    }
                    // Reported for both branches, but never after a long press or when
                    // isEnableClick is false.
                    reportClickStatistics();
                }
                // Cleared here too, so a flag left from this gesture cannot suppress the next tap.
                isOccurLongClick = false;
            }
            return result;
        });

        this.setOnLongClickListener(view -> {
            // Returning false leaves the gesture unhandled, so the following UP can still produce
            // a content click.
            if (!isEnableLongClick) {
                return false;
            }
            // With clicks disabled the long press is consumed without action and the flag stays
            // false.
            if (!isEnableClick()) {
                return true;
            }
            //多选状态不响应长按
            if (sessionContext != null && sessionContext.isMultiSelectMode()) {
                return false;
            }
            // 更新长按状态
            isOccurLongClick = true;
            // The flag is set before delegating, so even if CommonAdapter reports the long press
            // as unhandled, the following UP does not also click.
            return CommonAdapter.getInstance().onLongClick(contentView, uiMessage, sessionContext);
        });
    }

    /**
     * 点击事件处理
     *
     * @param view view
     */
    public void onContentClick(View view) {
        // Default handling only collapses the input panel; an override that skips super leaves the
        // keyboard open after a tap.
        closeExtra();
    }

    /**
     * 收起键盘或表情
     */
    private void closeExtra() {
        //收起当前键盘和表情
        if (sessionContext != null) {
            // With a session, its collapse is used and the Activity fallback below is skipped.
            sessionContext.collapseInputPanel();
            return;
        }
        // Without a session, only the soft keyboard is hidden, and only when the context is an
        // Activity; any other context does nothing.
        if (getContext() instanceof Activity) {
            ViewUtils.hideKeyBoard((Activity) getContext());
        }
    }

    /**
     * 是否可以点击 默认true 可以点击
     *
     * @return
     */
    public boolean isEnableClick() {
        return true;
    }

    /**
     * Empty hook, called at the end of every updateData that binds a usable message.
     */
    public void reportShowStatistics(UIMessage<?> model) {
        // 统计曝光量
    }

    /**
     * Empty hook, called after each tap that passes the click checks.
     */
    public void reportClickStatistics() {
        //统计点击量
    }

    /**
     * Empty hook, called after a link tap handled outside multi-select.
     */
    public void reportClickLinkStatistics() {
        //统计链接点击量
    }

    /**
     * 设置MarkupParser
     */
    public void setSessionContext(SessionContext sessionContext) {
        // updateBottomFunctionBarView, executeSendRetryMessage and the resend icon use it
        // directly, so it must be set before those run.
        this.sessionContext = sessionContext;
    }

    public void setMarkupParser(MarkUpParser markupParser) {
        mMarkupParser = markupParser;
    }

    /**
     * 获取MarkupParser
     */
    public MarkUpParser getMarkupParser() {
        return mMarkupParser;
    }

    /**
     * 设置解析text
     */
    public void setMarkupParserText(TextView view, CharSequence text) {
        if (null != view) {
            // A null view is ignored; for a non-null view getMarkupParser must already return a
            // parser, for example one installed by updateLinkProcessor.
            view.setText(getMarkupParser().parse(text));
        }
    }

    /**
     * 获取消息item的左右内边距
     *
     * @return padding 间距
     */
    public float getItemPaddingHorizontal() {
        // Read from the constructor, before zoom scaling, so an override must not depend on
        // subclass fields.
        return getResources().getDimension(R.dimen.dimen_12dp);
    }

    /**
     * 获取消息item的顶部内边距
     *
     * @return padding 间距
     */
    public float getItemPaddingTop() {
        return getResources().getDimension(R.dimen.dimen_16dp);
    }

    /**
     * 是否是自定义背景
     * true:自定义，不会调用CommonAdapter#getBackgroundResource,需要子类自行设置背景
     * false:默认，会调用 CommonAdapter#getBackgroundResource获取背景资源
     *
     * @return 是否是自定义背景
     */
    public boolean isCustomBackground() {
        return false;
    }

    /**
     * 设置背景资源回调方法
     */
    private void setBackground() {
        // Runs on every bind because a recycled row may switch between custom and adapter
        // backgrounds; the custom case clears the inner container's background so the subclass
        // sets its own.
        if (isCustomBackground()) {
            this.contentInnerContainer.setBackground(null);
        } else {
            this.contentInnerContainer.setBackgroundResource(CommonAdapter.getInstance().getBackgroundResource(uiMessage));
        }
    }

    /**
     * 设置数据
     *
     * @param uiMessage 数据
     * @param index     条目位置
     */
    public void updateData(UIMessage<?> uiMessage, int index) {
        // position is updated even when the message turns out unusable.
        this.position = index;
        // A missing message or raw message hides the whole row and clears uiMessage, so later
        // calls such as updateStatus do nothing until a valid bind.
        if (uiMessage == null || uiMessage.getRawMsg() == null) {
            this.uiMessage = null;
            ViewUtils.setViewVisibility(View.GONE, this);
            return;
        }
        ViewUtils.setViewVisibility(View.VISIBLE, this);
        //添加数据到特定的entity类型
        this.uiMessage = (UIMessage<M>) uiMessage;
        // Order matters: the link processor is refreshed before updateContentData parses text, and
        // updateStatus, which also refreshes the check box, runs before updateItemViewStyle sets
        // itemStyle for later avatar and name layout.
        if (isNeedLinkProcessor()) {
            updateLinkProcessor();
        }
        //更新消息背景
        setBackground();
        //设置updateContentData数据，用户自定义
        updateContentData(this.uiMessage);
        //获取时间戳，并更新时间戳数据
        updateTimestampView();
        //获取消息状态，并更新消息状态
        updateStatus(this.uiMessage.getRawMsg().getMsgStatus());
        //获取消息样式，并更新消息样式，默认左边样式
        updateItemViewStyle(this.uiMessage.getStyle());

        // 历史记录页只在最后一条记录下方显示功能区域
        if (SOURCE_CALL_RECORDS_PAGE.equals(dataSource)) {
            // Only the last call record gets the share bar; other rows remove any bar left from an
            // earlier bind, since rows are recycled.
            if (this.uiMessage.isLastCallRecordData()) {
                createCallRecordsBottomFunctionBar();
            } else {
                removeBottomFunctionBarViewFormParent();
            }
        } else {
            //更新消息下方功能区域布局
            updateBottomFunctionBarView(this.isEnableShowBottomFunctionBarView());
        }
        //消息上报监听
        reportShowStatistics(uiMessage);
    }

    private void createCallRecordsBottomFunctionBar() {
        // Built only when no bar is attached; an existing bar is kept as it is.
        if (msgBottomFunctionBarView == null) {
            msgBottomFunctionBarView = MsgItemInnerViewFactory.createCallRecordsBottomFuncView(getContext());
            contentInnerContainer.addView(msgBottomFunctionBarView);
        }
    }

    /**
     * 获取当前消息
     */
    public UIMessage getMessage() {
        // Null when the last bind had no usable message.
        return uiMessage;
    }

    /**
     * 是否显示选择CheckBox
     *
     * @return true/false
     */
    private boolean isShowCheckBox() {
        // True only when a session exists and it is in multi-select mode; the touch listener and
        // the avatar margin both read it.
        return sessionContext != null && sessionContext.isMultiSelectMode();
    }

    /**
     * Needs a bound uiMessage. The variant is chosen from isBanbanMsg only at first creation, so a
     * recycled row keeps whichever variant it was built with.
     */
    private void createMsgCheckBoxView() {
        if (this.checkBoxView == null) {
            if (uiMessage.isBanbanMsg()) {
                this.checkBoxView = MsgItemInnerViewFactory.createBanbanMsgCheckBoxView(getContext(), itemZoomRatio, getItemMinHeight(), uiMessage.isMultiSelected());
            } else {
                this.checkBoxView = MsgItemInnerViewFactory.createMsgCheckBoxView(getContext(), itemZoomRatio, getItemMinHeight(), uiMessage.isMultiSelected());
            }
            // The click has already toggled the box when this runs; onMsgSelectStatusChange then
            // sets it again from the message's selected flag.
            this.checkBoxView.setOnClickListener(v -> {
                onMsgSelectStatusChange();
            });
            contentLeftContainer.addView(this.checkBoxView);
        }
    }

    /**
     * 刷新多选状态
     */
    private void refreshCheckBoxStatus(UIMessage message) {
        if (sessionContext == null) {
            return;
        }

        // Shown only when the session is in multi-select mode, the raw message type supports it
        // and the subclass allows it; otherwise the box is hidden and unchecked.
        if (sessionContext.isMultiSelectMode() && MessageFactory.isSupportMultiSelectMsgType(message.getRawMsg().getMsgType()) && supportMultiSelect()) {
            // Visibility and enabled are set before setMsgSelectStatus, which ignores hidden or
            // disabled boxes.
            createMsgCheckBoxView();
            //显示按钮
            this.checkBoxView.setVisibility(View.VISIBLE);
            //设置按钮可点击
            this.checkBoxView.setEnabled(true);
            //设置按钮状态
            setMsgSelectStatus(message.isMultiSelected());
        } else {
            if (this.checkBoxView != null) {
                this.checkBoxView.setChecked(false);
                this.checkBoxView.setVisibility(View.GONE);
            }
            // 同时把data中存储的状态同步更新
            if (this.uiMessage != null) {
                // The message's flag is cleared as well, so leaving multi-select or binding an
                // unsupported type drops any earlier selection.
                this.uiMessage.setMultiSelected(false);
            }
        }
    }

    /**
     * 是否支持多选功能
     *
     * @return 默认支持
     */
    public boolean supportMultiSelect() {
        return true;
    }

    /**
     * 设置消息是否被选中
     *
     * @param select true 选中，false 取消选中
     */
    public void setMsgSelectStatus(boolean select) {
        // Ignored unless the box exists, is enabled and visible, so calling it outside
        // multi-select has no effect.
        if (this.checkBoxView != null && this.checkBoxView.isEnabled() && this.checkBoxView.getVisibility() == VISIBLE) {
            this.checkBoxView.setChecked(select);
        }
    }

    public void onMsgSelectStatusChange() {
        // Same guard as setMsgSelectStatus; since CompoundButton toggles itself before calling the
        // click listener, the new state below comes from uiMessage instead of the box.
        if (this.checkBoxView != null && this.checkBoxView.isEnabled() && this.checkBoxView.getVisibility() == VISIBLE) {
            if (this.uiMessage != null) {
                //根据多选框状态此处进行反向设置
                if (uiMessage.isMultiSelected()) {
                    this.checkBoxView.setChecked(false);
                } else {
                    //判断多选消息是否超过限制
                    if (MultiSelectManager.isLimitReached()) {
                        if (getContext() != null) {
                            ToastUtil.show(getContext(), "最多只能选50条记录");
                        }
                        this.checkBoxView.setChecked(false);
                    } else {
                        this.checkBoxView.setChecked(true);
                    }
                }

                // The data flag is updated before MultiSelectEvent is posted, so subscribers
                // reading the message see the new state.
                if (this.uiMessage != null) {
                    //判断多选框现在状态
                    boolean isChecked = this.checkBoxView.isChecked();
                    // 先更新data容器中的状态
                    this.uiMessage.setMultiSelected(isChecked);
                    //发送多选事件
                    EventBus.getDefault().post(new MultiSelectEvent(isChecked, uiMessage));
                }
            }
        }
    }

    /**
     * 更新消息发送状态，失败，loading,其他
     */
    public void updateStatus(int status) {
        // Ignored while unbound. The status is written into the raw message first and then read
        // back by the switch.
        if (this.uiMessage != null) {
            this.uiMessage.getRawMsg().setMsgStatus(status);
            //更新多选状态
            refreshCheckBoxStatus(uiMessage);
            switch (this.uiMessage.getRawMsg().getMsgStatus()) {
                // Status 4 shows the fail icon and hides the spinner; 3 and 14 show the spinner
                // and hide the fail icon; any other value hides both. Each icon is created only
                // the first time it is needed.
                case 4:
                    createMsgSendFailStatus();
                    //设置消息发送失败样式
                    this.msgSendFailStatusView.setVisibility(VISIBLE);
                    //隐藏loading
                    if (loadingProgress != null) {
                        this.loadingProgress.setVisibility(GONE);
                    }
                    break;
                case 3:
                case 14:
                    createMsgSendLoading();
                    //设置loading样式
                    this.loadingProgress.setVisibility(VISIBLE);
                    //隐藏消息发送失败样式
                    if (msgSendFailStatusView != null) {
                        this.msgSendFailStatusView.setVisibility(GONE);
                    }
                    break;
                default:
                    //隐藏loading
                    if (loadingProgress != null) {
                        this.loadingProgress.setVisibility(GONE);
                    }
                    //隐藏消息发送失败样式
                    if (msgSendFailStatusView != null) {
                        this.msgSendFailStatusView.setVisibility(GONE);
                    }
                    break;
            }
        }
    }

    /**
     * 根据消息样式更新View，默认左边
     *
     * @param style 消息样式，1左/2右/3居中
     */
    public void updateItemViewStyle(int style) {
        // itemStyle keeps the raw value only for 2 and 3; for example style 0 or 5 is stored as 1
        // and aligned to start.
        itemStyle = style;
        switch (style) {
            case 2:
                //设置容器样式（右对齐）
                contentContainer.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                break;
            case 3:
                //设置容器样式（居中对齐）
                contentContainer.setGravity(Gravity.CENTER);
                break;
            default:
                itemStyle = 1; //默认都是左边
                //设置容器样式（左对齐）
                contentContainer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                break;
        }
    }

    /**
     * 是否要显示时间控件，由subclass根据UI层需求决定
     */
    public void updateTimestampView() {
        // A timestamp needs the subclass hook, a bound message with its show flag set, and a raw
        // message.
        boolean showTimeStamp = shouldShowTimestampView() && this.uiMessage != null && this.uiMessage.isShowTimestamp() && this.uiMessage.getRawMsg() != null;

        // 消息时间戳
        long timeStamp = 0;

        if (showTimeStamp) {
            // getSts is preferred; if it is zero or negative getCts is used, and if both are
            // non-positive the view is hidden. Example: getSts 0 and getCts 1700 shows 1700.
            timeStamp = this.uiMessage.getRawMsg().getSts();
            if (timeStamp <= 0) {
                timeStamp = this.uiMessage.getRawMsg().getCts();
            }
        }

        if (timeStamp > 0) {
            showTimestampView(timeStamp);
        } else {
            hideTimestampView();
        }
    }

    private void showTimestampView(long timeStamp) {
        if (this.contentTopContainer == null) {
            return;
        }
        //重用View
        View timestampView = this.contentTopContainer.findViewById(R.id.ll_im_msg_timestamp_view);
        if (timestampView == null) {
            timestampView = MsgItemInnerViewFactory.createTimestampView(this.getContext());
            this.contentTopContainer.addView(timestampView);
        }
        timestampView.setVisibility(View.VISIBLE);
        ((TextView) timestampView.findViewById(R.id.tv_time)).setText(TimeUtils.getDateTimeForMsgItem(timeStamp));
    }

    private void hideTimestampView() {
        if (this.contentTopContainer == null) {
            return;
        }
        View timestampView = this.contentTopContainer.findViewById(R.id.ll_im_msg_timestamp_view);
        if (timestampView != null) {
            timestampView.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示消息下方功能区域
     *
     * @return 是否显示
     */
    public boolean isEnableShowBottomFunctionBarView() {
        return false;
    }

    /**
     * 下方功能区域布局，由subclass根据UI层需求决定
     */
    private void updateBottomFunctionBarView(boolean showBottomFunctionBarView) {
        // The subclass flag is also overruled when AgentUtils reports the session's agent as
        // unsupported. sessionContext is read only when the flag is true, but then it must be
        // non-null.
        if (showBottomFunctionBarView && !AgentUtils.isNotSupportSession(sessionContext.getAgentInfo())) {
            showBottomFunctionBarView = true;
        } else {
            showBottomFunctionBarView = false;
        }
        // The non-last hook receives the inverted final flag and the width hook the final flag,
        // both before the bar is added or removed.
        updateBottomNoLastFunctionBarView(contentBottomContainer, !showBottomFunctionBarView);
        updateContentLayoutWidth(showBottomFunctionBarView);
        if (!showBottomFunctionBarView) {
            removeBottomFunctionBarViewFormParent();
        } else {
            // Built lazily by the subclass; a null result adds nothing, but the owning message id
            // below is still recorded.
            if (msgBottomFunctionBarView == null) {
                msgBottomFunctionBarView = createBottomFunctionBar();
                if (msgBottomFunctionBarView != null) {
                    contentInnerContainer.addView(msgBottomFunctionBarView);
                }
            }
            if (msgBottomFunctionBarView != null) {
                updateBottomFunctionBar();
                msgBottomFunctionBarView.setVisibility(VISIBLE);
            }
            // Records which message currently shows the bar; needs a bound uiMessage.
            sessionContext.setBottomFunctionBarMsgId(uiMessage.getRawMsg().getMsgId());
        }
    }

    /**
     * 移除下方功能区域view，并隐藏
     */
    public void removeBottomFunctionBarViewFormParent() {
        // The field is cleared after detaching, so the next show builds a new bar through
        // createBottomFunctionBar.
        if (msgBottomFunctionBarView != null) {
            this.msgBottomFunctionBarView.setVisibility(GONE);
            removeSelfFormParent(msgBottomFunctionBarView);
            msgBottomFunctionBarView = null;
        }
    }

    /**
     * 创建底部功能区域view，供子类自定义添加
     */
    public View createBottomFunctionBar() {
        // Default null, so the bottom bar stays absent unless a subclass builds one.
        return null;
    }

    /**
     * 更新底部功能区域view
     */
    public void updateBottomFunctionBar() {
    }

    /**
     * 非最后一条消息的底部功能区域布局，由子类实现
     */
    public void updateBottomNoLastFunctionBarView(ViewGroup contentBottomContainer, boolean showBottomFunctionBarView) {
    }

    /**
     * 非最后一条消息的底部功能区域的
     *
     * @param contentBottomContainer
     */
    public void showBottomNoLastFunctionBarView(ViewGroup contentBottomContainer) {

    }

    /**
     * 非最后一条消息移除底部功能区域的扩展视图
     * (子类实现):由subClass根据UI层需求决定
     */
    public void removeBottomNoLastFunctionBarViewFormParent() {

    }

    /**
     * 更新内容宽度
     */
    public void updateContentLayoutWidth(boolean isShowBottomFunctionBarView) {
    }

    /**
     * 增加消息发送状态，loading图标
     */
    private void createMsgSendLoading() {
        // Created on first need and kept in the inner left container; later binds only toggle its
        // visibility.
        if (loadingProgress == null) {
            loadingProgress = MsgItemInnerViewFactory.createMsgSendLoading(getContext(), itemZoomRatio);
            contentInnerLeftContainer.addView(loadingProgress);
        }
    }

    /**
     * 增加消息发送状态，失败图标，点击重发
     */
    private void createMsgSendFailStatus() {
        if (msgSendFailStatusView == null) {
            msgSendFailStatusView = MsgItemInnerViewFactory.createMsgSendFailStatus(getContext(), itemZoomRatio);
            contentInnerLeftContainer.addView(msgSendFailStatusView);
            // The listener reads uiMessage and sessionContext at click time, so it resends
            // whatever message the recycled row currently shows.
            msgSendFailStatusView.setOnClickListener(v -> {
                IMUIManager.getInstance().sendSimpleMessage(uiMessage.getRawMsg(), sessionContext, false);
            });
        }
    }

    /**
     * 获取重新生成所需的历史消息，由子类重写
     */
    public String getHistoryMsgFromNewMessage() {
        // Passed to ChatListService.resendMessage; the default null is sent unchanged.
        return null;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public void setEnableLongClick(boolean enableLongClick) {
        isEnableLongClick = enableLongClick;
    }

    /**
     * 增加消息头像
     */
    private void createVCardHeaderView(boolean is_first_line) {
        if (avatarImageView == null) {
            // Created once and detached before every re-add, because a View can have only one
            // parent and addView on an attached view throws.
            avatarImageView = new PortraitImageView(getContext());
        }
        removeSelfFormParent(avatarImageView);
        // The avatar edge is the 36dp dimension times zoom, truncated.
        int imageSize = (int) (getResources().getDimension(R.dimen.dimen_36dp) * itemZoomRatio);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSize, imageSize);
        if (itemStyle == 1) {
            layoutParams.gravity = Gravity.TOP;
            // With the check box showing, the avatar shifts right by 38dp, which equals the box's
            // 22dp dimension plus its 16dp right margin at zoom 1 when those resources hold their
            // named sizes.
            if (isShowCheckBox()) {
                layoutParams.leftMargin = ViewUtils.dp2px(getContext(), 38f);
            } else {
                layoutParams.leftMargin = 0;
            }
            // 头像与第一行内容居中
            if (is_first_line) {
                // Centres the avatar on the first line as (min height minus size) / 2. Example at
                // 2 px per dp and zoom 1: (84 − 72) / 2 = 6 px.
                layoutParams.topMargin = (getItemMinHeight() - imageSize) / 2;
            } else {
                layoutParams.topMargin = 0;
            }
            layoutParams.rightMargin = (int) (getResources().getDimension(R.dimen.dimen_8dp) * itemZoomRatio);
            avatarImageView.setLayoutParams(layoutParams);
            contentLeftContainer.addView(avatarImageView);
        } else {
            // 非左侧样式，头像放在内容右侧
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = (int) (getResources().getDimension(R.dimen.dimen_8dp) * itemZoomRatio);
            avatarImageView.setLayoutParams(layoutParams);

            LinearLayout.LayoutParams inner_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            inner_layoutParams.gravity = Gravity.CENTER_VERTICAL;
            contentInnerRightContainer.setLayoutParams(inner_layoutParams);
            contentInnerRightContainer.addView(avatarImageView);
        }
    }

    /**
     * 获取item 最小高度
     *
     * @return
     */
    public int getItemMinHeight() {
        // 42dp; the check box and avatar both centre on this first-line height.
        return ViewUtils.dp2px(getContext(), 42);
    }

    /**
     * 移除自己从他父亲
     */
    public void removeSelfFormParent(View view) {
        // Null views and views whose parent is not a ViewGroup are left alone.
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }

    /**
     * 创建用户昵称布局
     */
    private void createVCardNameView() {
        // Created once in the top container; visibility follows itemStyle from the last
        // updateItemViewStyle, so only left-style rows show the name.
        if (userNameText == null) {
            userNameText = MsgItemInnerViewFactory.createVCardNameView(getContext(), itemZoomRatio);
            contentTopContainer.addView(userNameText);
        }
        // 左布局才显示用户昵称
        if (itemStyle == 1) {
            userNameText.setVisibility(VISIBLE);
        } else {
            userNameText.setVisibility(GONE);
        }
    }

    /**
     * 设置是否显示昵称信息
     *
     * @param showVCardName true 显示，false 不显示
     */
    public void setShowVCardName(boolean showVCardName) {
        isShowVCardName = showVCardName;
    }

    /**
     * 创建用户信息布局
     */
    private void createVCardView() {
        //是否显示用户昵称
        if (isShowVCardName) {
            // With a name the avatar is top-aligned; without one it is centred on the first line.
            createVCardNameView();
            createVCardHeaderView(false);
        } else {
            //不显示昵称，头像居中
            createVCardHeaderView(true);
        }
    }

    /**
     * 更新消息发送用户信息，对名字、头像进行填充，并显示。
     */
    public void updateVCardInfo(VCard vCard) {
        // A null VCard leaves the previous name and avatar untouched. Placement reads itemStyle,
        // so call this after updateData has set the style.
        if (vCard != null) {
            createVCardView();
            if (userNameText != null) {
                userNameText.setText(vCard.name);
            }
            if (avatarImageView != null) {
                // The circle size uses the same 36dp dimension times zoom as the avatar's layout
                // size.
                int defaultHeight = (int) (this.getResources().getDimensionPixelOffset(R.dimen.dimen_36dp) * itemZoomRatio);
                CircleShape shape = new CircleShape(defaultHeight);
                String imageUrl = vCard.avatarUrl;
                // Null or empty URLs load the bundled default avatar directly; otherwise the URL
                // is loaded with a placeholder and an error image.
                if (StringUtil.isEmpty(imageUrl)) {
                    // 如果是空的，直接显示默认图像
                    ImageLoader.loadResource(getContext(), R.drawable.im_default_avatar)
                            .setMode(1)
                            .setShape(shape)
                            .into(avatarImageView);
                } else {
                    ImageLoader.loadUrl(imageUrl)
                            .setMode(1)
                            .setShape(shape)
                            //占位图
                            .setPlaceholder(R.drawable.icon_protrait_default)
                            //错误图
                            .setError(R.drawable.icon_protrait_default)
                            .into(avatarImageView);
                }
            }
        }
    }

    public void setItemZoomRatio(float zoom) {
        itemZoomRatio = zoom;
    }

    public void initLinkTextViewStyle(TextView itemTextView) {
        // Needs a bound message because CommonAdapter derives colour, spacing and size from it;
        // otherwise the text view is left unchanged.
        if (itemTextView == null || uiMessage == null) {
            return;
        }
        CommonAdapter adapter = CommonAdapter.getInstance();
        itemTextView.setTextColor(adapter.getTextColor(getContext(), uiMessage));
        // Extra line spacing and pixel text size are both multiplied by the zoom ratio; the
        // spacing multiplier stays 1.
        itemTextView.setLineSpacing(adapter.getLineSpacingExtra(uiMessage) * itemZoomRatio, 1f);
        itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, adapter.getTextFontSize(getContext(), uiMessage) * itemZoomRatio);
    }

    /**
     * Wires link taps, long presses on plain text and long presses on links; plain text gets
     * ViewUtils.returnTrueLongClickListener in place of any earlier listener, while long presses
     * on links go to CommonAdapter.onLongClick with the bound message.
     */
    public void setLinkTextViewListener(LinkTextView itemTextView) {
        if (itemTextView == null) {
            return;
        }
        // Link taps act only when a session exists and is not in multi-select; the listener
        // returns true in every case, so a tap on a link is always consumed.
        itemTextView.setOnLinkClickListener(text -> {
            if (sessionContext != null && !sessionContext.isMultiSelectMode()) {
                CommonAdapter.getInstance().onTextLinkClick(itemTextView, text);
                reportClickLinkStatistics();
            }
            return true;
        });
        //阻止长按复制，转发等
        itemTextView.setOnLongClickListener(ViewUtils.returnTrueLongClickListener);

        //添加长按链接事件
        itemTextView.setOnLongLinkClickListener(text -> CommonAdapter.getInstance().onLongClick(itemTextView, uiMessage, sessionContext));
    }

    /**
     * 重新生成消息，未登录时先跳转登录
     */
    public void sendRetryMessage() {
        // When not logged in, login is started and the method returns; this method does not resume
        // the retry afterwards.
        if (!LoginHelper.isLogin()) {
            LoginHelper.login(getContext(), "c_smartassistant_w5ho3tjk");
            return;
        }
        // Needs a bound uiMessage; without a raw message, a session or agent info the tap does
        // nothing. Statistics are reported once the request is started, not when it completes.
        if (uiMessage.getRawMsg() != null && sessionContext != null && sessionContext.getAgentInfo() != null) {
            executeSendRetryMessage();
            SessionStatistics.reportRetryClick(this, sessionContext, String.valueOf(uiMessage.getRawMsg().getMsgId()));
        }
    }

    public void executeSendRetryMessage() {
        // Loading is hidden in both callbacks, so it clears on success and failure alike.
        sessionContext.showLoading("重新生成中");
        // The subclass supplies the history text, sent together with the message id and the
        // session's agent id.
        String msg = getHistoryMsgFromNewMessage();
        ChatListService.getInstance().resendMessage(uiMessage.getRawMsg().getMsgId(), sessionContext.getAgentInfo().agentId, msg, new ServiceCallback() {
            @Override
            public void success() {
                sessionContext.hideLoading();
                // 如果是文生图 接口返回后补发图片中提示
                if (AgentUtils.isImageGenerationAgent(sessionContext.getAgentInfo())) {
                    EventBus.getDefault().post(TipEvent.create("正在生成图片", false));
                }
            }

            @Override
            public void fail() {
                sessionContext.hideLoading();
                // Uses the application context, not this view's context, for the failure toast.
                ToastUtil.show(MainApplication.getAppContext(), "再试一次吧");
            }
        });
    }


    /**
     * Stateless builders for the child views the item creates; each returns a new view with layout
     * params already set, and the status-icon, check-box and regenerate builders return it GONE so
     * callers decide when to show it.
     */
    public static class MsgItemInnerViewFactory {

        public static TextView createMsgRegenerateView(Context context, float itemZoomRatio) {
            // Returned GONE with LinearLayout params; icon padding and text size scale with zoom,
            // while the 6dp top margin does not.
            TextView regenerate = new TextView(context);
            regenerate.setGravity(Gravity.CENTER_VERTICAL);
            regenerate.setBackgroundResource(R.drawable.bg_msg_retry);
            regenerate.setText("重新生成");
            regenerate.setVisibility(GONE);
            regenerate.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.icon_retry), null, null, null);
            regenerate.setCompoundDrawablePadding((int) (context.getResources().getDimension(R.dimen.dimen_4dp) * itemZoomRatio));
            regenerate.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dimen_13dp) * itemZoomRatio);
            regenerate.setTextColor(Color.parseColor("#A1A2A5"));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = ViewUtils.dp2px(context, 6);
            regenerate.setLayoutParams(params);
            return regenerate;
        }

        /**
         * 创建消息发送loading
         *
         * @param context       上下文
         * @param itemZoomRatio 比例
         * @return 消息发送中的loading
         */
        public static ProgressBar createMsgSendLoading(Context context, float itemZoomRatio) {
            ProgressBar loadingProgress = new ProgressBar(context);
            loadingProgress.setIndeterminate(true);
            loadingProgress.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.xm_sdk_rotate_loading));
            // Loading and fail icons share the same sizing: a 20dp-times-zoom square, vertically
            // centred, with an 8dp-times-zoom gap on the right.
            int loadingSize = (int) (context.getResources().getDimension(R.dimen.dimen_20dp) * itemZoomRatio);
            FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(loadingSize, loadingSize);
            loadingParams.gravity = Gravity.CENTER_VERTICAL;
            loadingParams.rightMargin = (int) (context.getResources().getDimension(R.dimen.dimen_8dp) * itemZoomRatio);
            loadingProgress.setVisibility(GONE);
            loadingProgress.setLayoutParams(loadingParams);
            return loadingProgress;
        }

        /**
         * 创建消息失败按钮
         *
         * @param context       上下文
         * @param itemZoomRatio 比例
         * @return 消息发送失败图标
         */
        public static ImageView createMsgSendFailStatus(Context context, float itemZoomRatio) {
            ImageView msgSendFailStatusView = new ImageView(context);
            int failSize = (int) (context.getResources().getDimension(R.dimen.dimen_20dp) * itemZoomRatio);
            FrameLayout.LayoutParams failParams = new FrameLayout.LayoutParams(failSize, failSize);
            failParams.gravity = Gravity.CENTER_VERTICAL;
            failParams.rightMargin = (int) (context.getResources().getDimension(R.dimen.dimen_8dp) * itemZoomRatio);
            msgSendFailStatusView.setLayoutParams(failParams);
            msgSendFailStatusView.setImageResource(R.drawable.icon_fail);
            msgSendFailStatusView.setVisibility(GONE);
            return msgSendFailStatusView;
        }

        public static CheckBox createMsgCheckBoxView(Context context, float itemZoomRatio, int itemMinHeight, boolean isMultiSelected) {
            CheckBox checkBoxView = new CheckBox(context);
            // The button drawable is removed so the selector background draws both states; the
            // initial checked state comes from the message.
            checkBoxView.setButtonDrawable(null);
            checkBoxView.setChecked(isMultiSelected);
            checkBoxView.setFocusableInTouchMode(false);
            checkBoxView.setBackgroundResource(R.drawable.im_msg_item_checkbox_selector);
            int checkBoxSize = (int) (context.getResources().getDimension(R.dimen.dimen_22dp) * itemZoomRatio);
            FrameLayout.LayoutParams checkBoxParams = new FrameLayout.LayoutParams(checkBoxSize, checkBoxSize);
            // 与第一行内容居中
            checkBoxParams.topMargin = (itemMinHeight - checkBoxSize) / 2;
            checkBoxParams.rightMargin = (int) (context.getResources().getDimension(R.dimen.dimen_16dp) * itemZoomRatio);
            checkBoxView.setVisibility(GONE);
            checkBoxView.setLayoutParams(checkBoxParams);
            return checkBoxView;
        }


        public static CheckBox createBanbanMsgCheckBoxView(Context context, float itemZoomRatio, int itemMinHeight, boolean isMultiSelected) {
            CheckBox checkBoxView = new CheckBox(context);
            checkBoxView.setButtonDrawable(null);
            checkBoxView.setChecked(isMultiSelected);
            checkBoxView.setFocusableInTouchMode(false);
            // Identical to createMsgCheckBoxView apart from the selector background.
            checkBoxView.setBackgroundResource(R.drawable.im_banban_msg_item_checkbox_selector);
            int checkBoxSize = (int) (context.getResources().getDimension(R.dimen.dimen_22dp) * itemZoomRatio);
            FrameLayout.LayoutParams checkBoxParams = new FrameLayout.LayoutParams(checkBoxSize, checkBoxSize);
            // 与第一行内容居中
            checkBoxParams.topMargin = (itemMinHeight - checkBoxSize) / 2;
            checkBoxParams.rightMargin = (int) (context.getResources().getDimension(R.dimen.dimen_16dp) * itemZoomRatio);
            checkBoxView.setVisibility(GONE);
            checkBoxView.setLayoutParams(checkBoxParams);
            return checkBoxView;
        }

        /**
         * 创建昵称
         *
         * @param context       上下文
         * @param itemZoomRatio 比例
         * @return 昵称控件
         */
        public static TextView createVCardNameView(Context context, float itemZoomRatio) {
            TextView userNameText = new TextView(context);
            FrameLayout.LayoutParams userNameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // getDimensionPixelSize rounds the dimension to whole pixels before the zoom is
            // applied.
            userNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.dimen_15dp) * itemZoomRatio);
            userNameText.setTextColor(Color.parseColor("#06080D"));
            userNameParams.bottomMargin = (int) (context.getResources().getDimension(R.dimen.dimen_4dp) * itemZoomRatio);
            userNameText.setLayoutParams(userNameParams);
            return userNameText;
        }

        /**
         * 创建时间戳
         *
         * @param context
         * @return
         */
        public static View createTimestampView(Context context) {
            // Inflated with a null root, so the root's layout_ attributes are dropped and the
            // parent's default params apply when it is added; the root must be a LinearLayout for
            // the cast.
            return (LinearLayout) LayoutInflater.from(context).inflate(R.layout.im_timestamp_msg_item_view, null);
        }

        public static FrameLayout createBottomContainerLayout(Context context) {
            FrameLayout container = new FrameLayout(context);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Fixed dp margins, not scaled by zoom.
            containerParams.bottomMargin = ViewUtils.dp2px(context, 10f);
            containerParams.leftMargin = ViewUtils.dp2px(context, 12f);
            containerParams.rightMargin = ViewUtils.dp2px(context, 12f);
            container.setLayoutParams(containerParams);
            return container;
        }

        public static FrameLayout createCallRecordsBottomFuncView(Context context) {
            // Not zoom-scaled: a 30dp share icon with 6dp padding, inside a container with 8dp
            // side margins.
            int iconPadding = ViewUtils.dp2px(context, 6);
            int iconSize = ViewUtils.dp2px(context, 30);
            int iconMargin = ViewUtils.dp2px(context, 8);

            FrameLayout container = new FrameLayout(context);
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerParams.bottomMargin = ViewUtils.dp2px(context, 10f);
            containerParams.leftMargin = iconMargin;
            containerParams.rightMargin = iconMargin;
            container.setLayoutParams(containerParams);

            ImageView share = new ImageView(context);
            FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(iconSize, iconSize);
            share.setLayoutParams(menuParams);
            share.setImageResource(R.drawable.icon_share_blcak);
            share.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            share.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);

            container.addView(share);

            // The tap carries no message; it only posts CallRecordsEvent(true) for a subscriber to
            // act on.
            share.setOnClickListener(v -> {
                EventBus.getDefault().post(new CallRecordsEvent(true));
            });

            return container;
        }

        public static FrameLayout createMsgPinedNotLastMsgView(Context context, float itemZoomRatio) {
            FrameLayout barTab = new FrameLayout(context);
            // A 16dp pin icon 3dp from the top, with the text starting 18dp in, just past the
            // icon, and centred vertically.
            int pinImageSize = ViewUtils.dp2px(context, 16);
            barTab.setBackgroundResource(R.drawable.bg_msg_pined);
            ImageView pinMenu = new ImageView(context);
            pinMenu.setVisibility(VISIBLE);

            FrameLayout.LayoutParams pinImageParams = new FrameLayout.LayoutParams(pinImageSize, pinImageSize);
            pinImageParams.topMargin = ViewUtils.dp2px(context, 3);
            pinMenu.setLayoutParams(pinImageParams);
            pinMenu.setImageResource(R.drawable.icon_pined);

            barTab.addView(pinMenu);
            //文字提示
            TextView pinTextMenu = new TextView(context);
            pinTextMenu.setText("记住了");
            pinTextMenu.setTextColor(Color.parseColor("#FED59A"));
            pinTextMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dimen_13dp) * itemZoomRatio);
            FrameLayout.LayoutParams textMenuParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textMenuParams.gravity = Gravity.CENTER_VERTICAL;
            textMenuParams.setMarginStart(ViewUtils.dp2px(context, 18));
            pinTextMenu.setLayoutParams(textMenuParams);

            barTab.addView(pinTextMenu);
            return barTab;
        }


        public static FrameLayout createPinContainerLayout(Context context, int pinImageSize, int pinImagePadding, int pinImageSizeMarginStart) {
            //创建功能父类容器
            FrameLayout layoutItem = new FrameLayout(context);
            // Only the start margin from the arguments is applied to the container's params.
            layoutItem.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);
            FrameLayout.LayoutParams displayLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            displayLayoutParams.setMarginStart(pinImageSizeMarginStart);
            layoutItem.setLayoutParams(displayLayoutParams);
            return layoutItem;
        }

        public static ImageView createPinImageMenuView(Context context, int size, int padding) {
            ImageView pinMenu = new ImageView(context);
            pinMenu.setVisibility(VISIBLE);
            pinMenu.setLayoutParams(new FrameLayout.LayoutParams(size, size));
            pinMenu.setImageResource(R.drawable.icon_pin);
            pinMenu.setPadding(padding, padding, padding, padding);
            return pinMenu;
        }

        /**
         * Returned GONE; its 28dp start margin leaves room for an icon placed at the container's
         * start.
         */
        public static TextView createPinTextMenuView(Context context, float itemZoomRatio) {
            TextView pinTextMenu = new TextView(context);
            pinTextMenu.setVisibility(GONE);
            pinTextMenu.setText("记住了");
            pinTextMenu.setTextColor(ContextCompat.getColor(context, R.color.xm_sdk_chat_msg_text_color_left));
            pinTextMenu.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.dimen_13dp) * itemZoomRatio);
            FrameLayout.LayoutParams pinTextMenuMarginStart = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pinTextMenuMarginStart.gravity = Gravity.CENTER_VERTICAL;
            pinTextMenuMarginStart.setMarginStart(ViewUtils.dp2px(context, 28));
            pinTextMenuMarginStart.setMarginEnd(ViewUtils.dp2px(context, 4));
            pinTextMenu.setLayoutParams(pinTextMenuMarginStart);
            return pinTextMenu;
        }

        public static ImageView createResetSendMenuView(Context context, int size, int padding) {
            ImageView resendMenu = new ImageView(context);
            FrameLayout.LayoutParams reSendMenuParams = new FrameLayout.LayoutParams(size, size);
            // End-aligned and vertically centred within its FrameLayout parent.
            reSendMenuParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            resendMenu.setLayoutParams(reSendMenuParams);
            resendMenu.setImageResource(R.drawable.icon_msg_refresh);
            resendMenu.setPadding(padding, padding, padding, padding);
            resendMenu.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);
            return resendMenu;
        }

        public static ImageView createShareMenuView(Context context, int size, int padding) {
            ImageView shareMenuMenu = new ImageView(context);
            FrameLayout.LayoutParams shareMenuMenuParams = new FrameLayout.LayoutParams(size, size);
            shareMenuMenu.setLayoutParams(shareMenuMenuParams);
            shareMenuMenu.setImageResource(R.drawable.icon_share_blcak);
            shareMenuMenu.setPadding(padding, padding, padding, padding);
            shareMenuMenu.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);
            return shareMenuMenu;
        }

        public static ImageView createRewriteMenuView(Context context, int size, int incrSize, int padding) {
            ImageView rewriteMenu = new ImageView(context);
            FrameLayout.LayoutParams rewriteMenuParams = new FrameLayout.LayoutParams(size, size);
            // A start margin of size plus incrSize places it one icon slot along; for example size
            // 30 and incrSize 8 put it 38 px from the start.
            rewriteMenuParams.setMarginStart(size + incrSize);
            rewriteMenu.setLayoutParams(rewriteMenuParams);
            rewriteMenu.setImageResource(R.drawable.icon_rewrite);
            rewriteMenu.setPadding(padding, padding, padding, padding);
            rewriteMenu.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);
            return rewriteMenu;
        }

        public static ImageView createHistoryMenuView(Context context, int size, int incrSize, int padding) {
            ImageView historyMenu = new ImageView(context);
            FrameLayout.LayoutParams historyMenuParams = new FrameLayout.LayoutParams(size, size);
            historyMenuParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
            // Mirror of the rewrite icon: end-aligned with an end margin of size plus incrSize, so
            // it sits one slot in from an end-aligned icon such as the resend menu.
            historyMenuParams.setMarginEnd(size + incrSize);
            historyMenu.setLayoutParams(historyMenuParams);
            historyMenu.setImageResource(R.drawable.icon_open_up);
            historyMenu.setPadding(padding, padding, padding, padding);
            historyMenu.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);
            return historyMenu;
        }

        public static ImageView createPinGifMenuView(Context context, int size, int incrSize, int padding) {
            ImageView gifImage = new ImageView(context);
            // Returned GONE with no image set, so the caller supplies the content. The padding
            // argument becomes the start margin, while the inner padding is a fixed 2dp.
            gifImage.setVisibility(GONE);
            gifImage.setBackgroundResource(R.drawable.bg_shape_rect_stroke_6b431b);
            FrameLayout.LayoutParams info = new FrameLayout.LayoutParams(size, size);
            info.setMarginStart(padding);
            gifImage.setLayoutParams(info);
            int dp = ViewUtils.dp2px(context, 2);
            gifImage.setPadding(dp, dp, dp, dp);
            return gifImage;
        }
    }
}
