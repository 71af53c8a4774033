/*
 * Builds a fixed-height panel that fetches suggested replies for the current agent and session,
 * lists them as tappable text rows, and sends a tapped one as a text message.
 * startRequestAfflatusContent runs the first request with an empty request id and clears the
 * shared dataList. On success it saves the returned request id and turns load-more on.
 * loadMoreAfflatusContent then sends that id, appends one more page and turns load-more off again.
 * The view owns dataList and RecyclerViewAdapter reads the same instance, so every change is
 * followed by notifyDataSetChanged. isNeedRequest and isRequesting gate repeated fetches, and only
 * the three-argument constructor inflates and wires the layout.
 */
package com.sankuai.xm.imui.common.panel.plugin.view.afflatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.apis.LikeApis;
import com.meituan.like.android.common.network.service.BusinessApiService;
import com.meituan.like.android.common.utils.EnvUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.view.LoadingLayout;
import com.meituan.like.android.common.view.refreshlayout.SmartRefreshLayout;
import com.meituan.passport.UserCenter;
import com.meituan.passport.utils.DisplayUtil;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.entity.UserMessageSource;
import com.sankuai.xm.imui.common.panel.plugin.helper.StatisticsHelper;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.SessionContext;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class AfflatusOptionView extends FrameLayout {
    private static final String TAG = "AfflatusOptionView";

    /**
     * True until a first load succeeds. It is set again by a forced request, by
     * resetNeedRequestStatus(false), or after a reply is sent. A non-forced start does nothing
     * while it is false.
     */
    private boolean isNeedRequest = true;
    /**
     * Set while the first-page request is in flight so a second call returns early; both result
     * callbacks clear it, and load-more ignores it.
     */
    private boolean isRequesting = false;
    private View.OnClickListener closeListener;
    /**
     * Request id from the last successful first load, sent back by loadMoreAfflatusContent; null
     * until such a load.
     */
    private String inspirationalReplyRequestId;
    private LoadingLayout loadingView;
    private SmartRefreshLayout layoutRefresh;
    private RecyclerViewAdapter recyclerViewAdapter;
    private View tvRetry;
    private View llErrorContainer;
    /**
     * The same list instance is handed to RecyclerViewAdapter, so clearing or appending here
     * changes what the adapter shows once it is notified.
     */
    private final List<AfflatusItemModel> dataList = new ArrayList<>();
    private final LikeApis apis = BusinessApiService.getInstance().apis;
    private final SessionContext sessionContext;
    /**
     * Cached by getAgentId once a non-empty value is found.
     */
    private String mAgentId;

    /**
     * Layout height in pixels for this panel; the two framework constructors set it to 0.
     */
    private final int height;

    public AfflatusOptionView(Context context) {
        super(context);
        height = 0;
        sessionContext = null;
    }

    public AfflatusOptionView(Context context, AttributeSet attrs){
        super(context, attrs);
        height = 0;
        sessionContext = null;
    }

    /**
     * The session context supplies the agent id, the feed item id used as session id, the replying
     * state and the target for sent messages.
     */
    public AfflatusOptionView(@NonNull Context context, SessionContext sessionContext, int height) {
        super(context);
        this.height = height;
        this.sessionContext = sessionContext;
        initView(context);
    }

    public void setOnCloseListener(OnClickListener closeListener) {
        this.closeListener = closeListener;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void initView(Context context) {
        // With attachToRoot true the call returns this FrameLayout itself, so findViewById on
        // rootView or on this finds the same children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.xm_sdk_send_panel_option_afflatus_view, this, true);

        tvRetry = rootView.findViewById(R.id.tv_retry_afflatus);
        // Inline retry shown under a loaded list when the response asks for regeneration; it
        // forces a new first load and reports the click with the error flag false.
        tvRetry.setOnClickListener(v ->{
            startRequestAfflatusContent(true);
            StatisticsHelper.reportAfflatusPluginRetryClick(AfflatusOptionView.this, sessionContext, false);
        });
        RecyclerView recyclerViewAfflatus = rootView.findViewById(R.id.rv_afflatus);

        layoutRefresh = findViewById(R.id.layout_refresh);
        // Pull-to-refresh stays off and load-more starts off; only a successful first load turns
        // load-more on.
        layoutRefresh.setEnableRefresh(false);
        layoutRefresh.setEnableLoadMore(false);
        layoutRefresh.setEnableAutoLoadMore(false);
        layoutRefresh.setOnLoadMoreListener(refreshLayout -> loadMoreAfflatusContent());

        loadingView = rootView.findViewById(R.id.loading_view);
        llErrorContainer = rootView.findViewById(R.id.ll_error_container);
        // Retry inside the error container shown after a failed first load; it runs the same
        // forced reload but reports with the error flag true.
        rootView.findViewById(R.id.tv_error_retry_afflatus).setOnClickListener(v ->{
            startRequestAfflatusContent(true);
            StatisticsHelper.reportAfflatusPluginRetryClick(AfflatusOptionView.this, sessionContext, true);
        });

        int padding = (int) getResources().getDimension(R.dimen.dimen_14dp);
        setPadding(padding, 0, padding, 0);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        recyclerViewAfflatus.setLayoutManager(new LinearLayoutManager(context));
        // Runs after the adapter has sent a reply: it marks the panel for a fresh load, empties
        // the list, shows the replying state and then lets the owner close the panel through
        // closeListener.
        recyclerViewAdapter = new RecyclerViewAdapter(dataList, sessionContext, v -> {
            isNeedRequest = true;
            dataList.clear();
            recyclerViewAdapter.notifyDataSetChanged();
            loadingView.showLoading("仔仔回复中");
            if (null != closeListener) {
                closeListener.onClick(v);
            }
        });
        recyclerViewAfflatus.setAdapter(recyclerViewAdapter);
        // Puts a 12dp gap between rows; SpaceItemDecoration leaves the first row without one.
        recyclerViewAfflatus.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dp2px(getContext(), 12.0f)));

    }

    @SuppressLint("NotifyDataSetChanged")
    private void loadMoreAfflatusContent() {
        // Without an agent id nothing is requested, but finishLoadMore is still called so the
        // footer leaves its loading state.
        String agentId = getAgentId();
        if (TextUtils.isEmpty(agentId)) {
            if (null != layoutRefresh) {
                layoutRefresh.finishLoadMore();
            }
            LogUtil.reportLoganWithTag(TAG, "灵感回复加载更多失败，agentId为空");
            return;
        }

        // The session id stays an empty string when there is no context or the feed item id is
        // empty.
        String sessionId = "";
        if (null != sessionContext && !TextUtils.isEmpty(sessionContext.getFeedItemId())) {
            sessionId = sessionContext.getFeedItemId();
        }

        // Sends the request id saved by the first load; results are handled on the main thread
        // because they update views.
        apis.inspirationalReply(String.valueOf(UserCenter.getInstance().getUserId()), agentId
                 , inspirationalReplyRequestId, sessionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                            // The footer is stopped first on every outcome, including the empty
                            // result below.
                            if (null != layoutRefresh) {
                                layoutRefresh.finishLoadMore();
                            }

                            if (null == t || null == t.data || t.data.isEmpty()) {
                                LogUtil.reportLoganWithTag(TAG, "灵感回复加载更多失败：" + t);
                                return;
                            }

                            // Appends to the rows already shown instead of replacing them, then
                            // disables load-more, so each first load allows one extra page.
                            dataList.addAll(t.data.getInspirationalReplies());
                            recyclerViewAdapter.notifyDataSetChanged();
                        if(null != layoutRefresh){
                            layoutRefresh.setEnableLoadMore(false);
                        }
                        },
                        e -> {
                            if (null != layoutRefresh) {
                                layoutRefresh.finishLoadMore();
                            }

                            LogUtil.reportLoganWithTag(TAG, "灵感回复加载更多失败，" + agentId, e);
                        });
    }

    /**
     * Returns the cached id if set, else reads it from the session's agent info and caches it; it
     * can return null, which callers test with TextUtils.isEmpty.
     */
    public String getAgentId() {
        if (!TextUtils.isEmpty(mAgentId)) {
            return mAgentId;
        }

        if (null != sessionContext && null != sessionContext.getAgentInfo()) {
            mAgentId = sessionContext.getAgentInfo().agentId;
        }
        return mAgentId;
    }

    /**
     * force false only re-arms the next non-forced start without loading; force true starts a
     * forced reload at once.
     */
    public void resetNeedRequestStatus(boolean force) {
        if (!force) {
            this.isNeedRequest = true;
        } else {
            startRequestAfflatusContent(true);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void startRequestAfflatusContent(boolean force) {
        if (force) {
            this.isNeedRequest = true;
        } else {
            // While the agent is still replying, suggestions are held back: the list is emptied,
            // the replying state is shown and no request is made.
            if (null != sessionContext && sessionContext.isAgentReplying()) {
                loadingView.showLoading("仔仔回复中");
                dataList.clear();
                recyclerViewAdapter.notifyDataSetChanged();
                return;
            }
        }
        // Skips the call when data is already loaded (unless forced) or a request is pending, so
        // reopening the panel does not fetch again.
        if (!isNeedRequest || isRequesting) {
            return;
        }

        String agentId = getAgentId();
        if (TextUtils.isEmpty(agentId)) {
            LogUtil.reportLoganWithTag(TAG, "加载灵感回复内容失败，agentId为空");
            return;
        }

        // Set before the UI reset so a call arriving during the request returns at the gate above.
        isRequesting = true;
        dataList.clear();
        recyclerViewAdapter.notifyDataSetChanged();
        // Both retry entries are hidden while loading; the result decides which one comes back.
        tvRetry.setVisibility(GONE);
        llErrorContainer.setVisibility(GONE);
        loadingView.showLoading("正在加载，请稍后", false);

        String sessionId = "";
        if (null != sessionContext && !TextUtils.isEmpty(sessionContext.getFeedItemId())) {
            sessionId = sessionContext.getFeedItemId();
        }

        // The first page always sends an empty request id, which starts a new batch.
        apis.inspirationalReply(String.valueOf(UserCenter.getInstance().getUserId()), agentId
                , "", sessionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(t -> {
                    // Cleared before anything else so a later call can go ahead even when this
                    // result turns out empty.
                    isRequesting = false;
                    loadingView.dismissLoading();

                    // The raw response goes to the system log only in the offline environment.
                    if (EnvUtils.isOffline()) {
                        if(t == null){
                            Log.e(TAG, "response == null");
                        }else{
                            Log.e(TAG, String.valueOf(t.data));
                        }
                    }

                    // A null response, null data or an empty reply list counts as failure: the
                    // error container and its retry are shown and isNeedRequest stays true, so the
                    // next non-forced start tries again.
                    if (null == t || null == t.data || t.data.isEmpty()) {
                        llErrorContainer.setVisibility(VISIBLE);
                        LogUtil.reportLoganWithTag(TAG, "灵感回复失败：" + t);
                        StatisticsHelper.reportAfflatusPluginRetryShow(this, sessionContext, true);
                        return;
                    }
                    // Marks the panel as loaded so later non-forced starts skip the request.
                    isNeedRequest = false;
                    llErrorContainer.setVisibility(GONE);
                    dataList.addAll(t.data.getInspirationalReplies());
                    recyclerViewAdapter.notifyDataSetChanged();

                    if (t.data.isNeedRegenerated()) {
                        tvRetry.setVisibility(VISIBLE);
                        StatisticsHelper.reportAfflatusPluginRetryShow(this, sessionContext, false);
                    } else {
                        tvRetry.setVisibility(GONE);
                    }

                    // Saved for the load-more call, which is only enabled here.
                    this.inspirationalReplyRequestId = t.data.getInspirationalReplyRequestId();
                    if(null != layoutRefresh){
                        layoutRefresh.setEnableLoadMore(true);
                    }
                },
                e -> {
                    // A network or parsing error ends like an empty result: isNeedRequest stays
                    // true and the error retry is shown.
                    isRequesting = false;
                    loadingView.dismissLoading();
                    llErrorContainer.setVisibility(VISIBLE);
                    LogUtil.reportLoganWithTag(TAG, "灵感回复失败，" + agentId, e);
                    StatisticsHelper.reportAfflatusPluginRetryShow(AfflatusOptionView.this, sessionContext, true);
                });
    }

    /**
     * Shows each reply as a TextView row, and on click sends the reply through IMUIManager and
     * then calls the panel's listener. It reads the panel's own dataList, so there is no copy to
     * keep in sync.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter {
        private final List<AfflatusItemModel> dataList;
        private final OnClickListener onClickListener;
        private final SessionContext sessionContext;

        public RecyclerViewAdapter(List<AfflatusItemModel> dataList, SessionContext sessionContext, OnClickListener onClickListener) {
            this.dataList = dataList;
            this.onClickListener = onClickListener;
            this.sessionContext = sessionContext;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AfflatusItemModel model = dataList.get(position);
            // Rows made by onCreateViewHolder are always TextViews, so this branch holds for all
            // of them.
            if (holder.itemView instanceof TextView) {
                ((TextView) holder.itemView).setText(model.getInspirationReply());
                // Default replies use white with alpha 0x66 and others white with alpha 0xCC. The
                // color is set on every bind because a recycled row keeps its last color.
                if (model.isDefaultReply()) {
                    ((TextView) holder.itemView).setTextColor(Color.parseColor("#66FFFFFF"));
                } else {
                    ((TextView) holder.itemView).setTextColor(Color.parseColor("#CCFFFFFF"));
                }
                // The listener captures this bind's model, and rebinding a recycled row replaces
                // the listener.
                holder.itemView.setOnClickListener(v -> {
                    int resultCode = -1;
                    // A default or empty reply is not sent and does not close the panel, but the
                    // click is still reported and logged with resultCode left at -1.
                    if (!model.isDefaultReply() && !TextUtils.isEmpty(model.getInspirationReply())) {
                        // create Message & send Message to Session
                        TextMessage imuiTextMessage = MessageFactory.createTextMessage(holder.itemView.getContext(), model.getInspirationReply(),
                                UserMessageSource.AFFLATUS_OPTION, sessionContext, model.getInspirationReplyId());
                        resultCode = IMUIManager.getInstance().sendSimpleMessage(imuiTextMessage, sessionContext, false);
                        if (null != onClickListener) {
                            onClickListener.onClick(holder.itemView);
                        }
                    }
                    StatisticsHelper.reportAfflatusPluginItemClick(holder.itemView, sessionContext, model.getInspirationReplyId());
                    LogUtil.reportLoganWithTag(TAG, "灵感回复 onClick：" + model.getInspirationReply() + " 发送结果：" + resultCode);
                });
            }
            // Reported on every bind, so a row that scrolls back into view is reported again.
            StatisticsHelper.reportAfflatusPluginItemShow(holder.itemView, sessionContext, model.getInspirationReplyId());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Row style: 48dp minimum height, 16dp side padding, 11dp top and bottom padding, 14sp
            // text, full width and content height.
            TextView textView = new TextView(parent.getContext());
            int padding = DisplayUtil.dp2px(parent.getContext(), 11.0f);
            int paddingLeftAndRight = DisplayUtil.dp2px(parent.getContext(), 16.0f);
            textView.setMinHeight(DisplayUtil.dp2px(parent.getContext(), 48.0f));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.parseColor("#CCFFFFFF"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setBackgroundResource(R.drawable.bg_shape_rect_8a8a8a);
            textView.setPadding(paddingLeftAndRight, padding, paddingLeftAndRight, padding);
            textView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RecyclerViewHolder(textView);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }
    }

    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getChildAdapterPosition(view) == 0) {
                // 第一个item不设置顶部间距
                return;
            }

            // Every row after the first gets the space above it, so gaps fall only between rows:
            // three rows with 12dp spacing get two 12dp gaps.
            outRect.top = space;
        }
    }
}
