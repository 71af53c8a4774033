/*
 * Adds an "extra" button to the chat send panel that opens a one-row grid of four sub-plugins per
 * page: a plot-card creator, a photo picker and a session reset, chosen by agent settings and
 * teenager mode. `init` builds the sub-plugin list, and `onCreateOptionView` installs those
 * plugins in the send panel and lays them out with a pager whose pages are grids. Opening the
 * panel may query the media store on a background task for an image added within the last minute.
 * That image is then offered in a popup above the send panel so it can be sent with one tap.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.teenager.TeenagerModeHelper;
import com.meituan.like.android.common.utils.ConfigStorageUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.OnOffUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.ContentUtils;
import com.sankuai.xm.base.util.IOUtils;
import com.sankuai.xm.base.util.PermissionUtils;
import com.sankuai.xm.base.util.FileCheckUtils;
import com.sankuai.xm.im.message.bean.IMMessage;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.utils.ImPrefs;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.panel.ISendPanelView;
import com.sankuai.xm.imui.common.panel.plugin.factory.AddInternalPluginFactory;
import com.sankuai.xm.imui.common.panel.plugin.view.PluginPageView;
import com.sankuai.xm.imui.common.util.MessageFactory;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.threadpool.scheduler.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

public class AddPlugin extends Plugin {
    /**
     * Grid shape of one pager page; `ROW * COL` gives the page capacity of 4 used by both the
     * pager and the per-page adapter.
     */
    private static final int COL = 4;
    private static final int ROW = 1;
    private static final long WINDOW_TIMEOUT = 10 * 1000L;
    private static final long VALID_TIME_DIFF = 60 * 1000L;
    /**
     * Pixel offset added directly to window coordinates when placing the popup; it is not
     * converted from dp.
     */
    private static final int WINDOW_PADDING = 6;// 提示框padding
    private static final float IMG_SIZE_IN_DP = 63;
    /**
     * Preference key holding the last image already offered, so the same image is not offered
     * twice.
     */
    private static final String KEY = "image_tip";
    private static final String KEY_GUIDE_CREATE_PLOT_CARD_CLICK = "is_click_create_plot_card_guide";
    /**
     * Rebuilt on each `init` call, in the order plot card, photo, reset; the pager and the
     * adapters read this same list.
     */
    private final List<Plugin> pluginList = new ArrayList<>();
    private final AddInternalPluginFactory internalPluginFactory = new AddInternalPluginFactory();
    private PopupWindow mPopWindow;
    private Runnable mQueryPicRunnable;
    private ViewGroup mQuickSendView;
    private ViewGroup topContainer;
    /**
     * Three states: null means "derive from `hasPicturePlugin` on first open", while true or false
     * is an explicit setting that is kept.
     */
    private Boolean mNeedToShowQuickSendView;
    
    public AddPlugin(Context context) {
        this(context, null);
    }
    
    public AddPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AddPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPluginFocusable(true);
        setPluginClickClosable(true);
        setUseKeyboardHeight(false);
        mQueryPicRunnable = new QueryPictureRunnable();
        // Built once and reused as the content of each new popup.
        mQuickSendView = createQuickSendView();
        
        // 扩展面板
        setOnClickListener(v -> {
            if (isOpen()) {
                close();
            } else {
                open();
                // Opening while the guide icon is shown records the click, so the next `onClose`
                // recomputes the icon without the guide badge.
                if (getDefaultPluginIcon() == R.drawable.icon_create_plot_card_guide) {
                    ConfigStorageUtil.getInstance().setBoolean(KEY_GUIDE_CREATE_PLOT_CARD_CLICK, true);
                }
            }
        });
    }
    
    /**
     * 快捷发送图片的提示视图：上方为提示文字，下方为图片
     */
    private ViewGroup createQuickSendView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackgroundResource(R.drawable.xm_sdk_bg_white_round_cornor);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tipView = new TextView(getContext());
        tipView.setTextSize(12);
        tipView.setTextColor(Color.parseColor("#333333"));
        tipView.setText(R.string.xm_sdk_extra_image_quick_send_tip);
        tipView.setPadding(0, 0, 0, 10);
        int imgSize = ViewUtils.dp2px(getContext(), IMG_SIZE_IN_DP);
        layout.addView(tipView, new LinearLayout.LayoutParams(imgSize, ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.xm_sdk_img_view, layout, false);
        imageView.setAdjustViewBounds(true);
        imageView.setBackgroundResource(R.drawable.xm_sdk_bg_no_cornor_gray_border);
        layout.addView(imageView, new LinearLayout.LayoutParams(imgSize, imgSize));
        return layout;
    }
    
    /**
     * 获取默认的插件图标
     */
    private int getDefaultPluginIcon() {
        // Teenager mode always gets the plain icon. Otherwise the guide icon shows until its click
        // flag is stored, and only while the current agent supports plot cards.
        if (TeenagerModeHelper.isOpenedTeenagerMode(getContext())) {
            return R.drawable.icon_add_open;
        }
        if (!isClickedCreatePlotCardGuide() && isSupportCreatePlotCard()) {
            //角标添加成功后点击更多icon，更多icon消失
            return R.drawable.icon_create_plot_card_guide;
        }
        return R.drawable.icon_add_open;
    }
    
    /**
     * 是否点击了制定生成卡片按钮。
     * 主要用于第一次点击后，取消右上角的角标显示
     *
     * @return 是否点击了制定生成卡片按钮。
     */
    private boolean isClickedCreatePlotCardGuide() {
        return ConfigStorageUtil.getInstance().getBoolean(KEY_GUIDE_CREATE_PLOT_CARD_CLICK, false);
    }
    
    @Override
    public int getPluginIcon() {
        return getDefaultPluginIcon();
    }
    
    @Override
    public String getPluginName() {
        return getResources().getString(R.string.xm_sdk_app_plugin_extra);
    }
    
    @Override
    public boolean isShowPluginName() {
        return false;
    }
    
    @Override
    public int optionViewHeight() {
        return ViewUtils.dp2px(getContext(), 120);
    }
    
    @Override
    public boolean openStatusResumeInput() {
        return true;
    }
    
    @Override
    public void init(@NonNull ISendPanelView sendPanel, SessionContext context) {
        super.init(sendPanel, context);
        
        // Cleared first so repeated `init` calls do not duplicate plugins; with no session context
        // or agent info the list stays empty.
        pluginList.clear();
        
        if (context == null || context.getAgentInfo() == null) {
            return;
        }
        
        AgentInfo agentInfo = context.getAgentInfo();
        
        // In teenager mode neither the plot-card plugin nor the photo plugin is added; the reset
        // plugin below does not depend on this mode.
        if (!TeenagerModeHelper.isOpenedTeenagerMode(getContext())) {
            
            // 私人 Agent 不支持被 AI 生成卡片
            if (!agentInfo.isPrivateAgent() && !agentInfo.isHideCreatePlotCard()) {
                /* 制定生成卡片功能 */
                Plugin createPlotCardPlugin = internalPluginFactory.createPlotCardPlugin(getContext(), context,
                        this::close);
                pluginList.add(createPlotCardPlugin);
            }
            
            if (agentInfo.isShowImagePhotoAlbum() || OnOffUtils.isShowImagePlugin()) {
                PhotoPlugin photoPlugin = new PhotoPlugin(getContext());
                // Passes the value set by `setTopContainer` at this moment, so `setTopContainer`
                // has to be called before `init` for the photo plugin to receive it.
                photoPlugin.setTopContainer(topContainer);
                pluginList.add(photoPlugin);
            }
            
        }
        
        if (agentInfo.isShowResetSession()) {
            Plugin resetPlugin = internalPluginFactory.createResetPlugin(getContext(), context, this::close);
            pluginList.add(resetPlugin);
        }
        
    }
    
    /**
     * Overrides the derived default used by `showQuickSendViewIfNeeded`; the value is kept for
     * later opens.
     */
    public AddPlugin setNeedToShowQuickSendView(boolean updateOrDelete) {
        mNeedToShowQuickSendView = updateOrDelete;
        return this;
    }
    
    @Override
    public View onCreateOptionView(LayoutInflater inflater, ViewGroup parent) {
        // Each sub-plugin is registered with the send panel before it is placed into a grid page.
        if (!CollectionUtils.isEmpty(pluginList) && getSendPanel() != null) {
            for (Plugin plugin : pluginList) {
                getSendPanel().installPlugin(plugin);
            }
        }
        PluginPageView pageView = new PluginPageView(parent.getContext());
        pageView.setPadding(0, (int) getResources().getDimension(R.dimen.dimen_16dp), 0, 0);
        pageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, optionViewHeight()));
        final int pageCapacity = ROW * COL;
        pageView.pageIndicator(CollectionUtils.sizeOf(pluginList) > pageCapacity);
        final int outSize = pluginList.size();
        // Resumes only the plugins on the selected page. For 6 plugins and page 1, `startIndex` is
        // 4 and `endIndex` is min(7, 5) = 5.
        pageView.setOnPageSelectedListener(pageIndex -> {
            int startIndex = pageIndex * pageCapacity;
            int endIndex = Math.min(startIndex + pageCapacity - 1, outSize - 1);
            for (int i = startIndex; i <= endIndex; i++) {
                Plugin plugin = pluginList.get(i);
                if (plugin instanceof QuickPlugin) {
                    ((QuickPlugin) plugin).pluginOnResume(sessionContext);
                }
                LogUtil.logDebug("setOnPageSelectedListener index=" + i);
            }
        });
        pageView.setPagerAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int size = CollectionUtils.sizeOf(pluginList);
                // Page count rounded up, for example 6 plugins give 6 / 4 + 1 = 2 pages and 4
                // plugins give exactly 1 page.
                return size / pageCapacity + (size % pageCapacity > 0 ? 1 : 0);
            }
            
            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
            
            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                RecyclerView recyclerView = new RecyclerView(getContext());
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), COL, GridLayoutManager.VERTICAL, false));
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                recyclerView.setLayoutParams(layoutParams);
                // Each page gets its own adapter, which shows only its slice of the shared plugin
                // list.
                recyclerView.setAdapter(new AddPluginRecycleAdapter(pluginList, position, pageCapacity));
                container.addView(recyclerView);
                return recyclerView;
            }
            
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return pageView;
    }
    
    @Override
    public void onOpen() {
        // 更新icon状态
        setPluginDefaultIconRes(R.drawable.icon_add_close);
        showQuickSendViewIfNeeded();
        // Posted so the selection callback runs after the option view is laid out, which resumes
        // plugins on the current page.
        getOptionView().post(() -> ((PluginPageView) getOptionView()).triggerSelection());
        
        if (this.sessionContext != null && this.sessionContext.getAgentInfo() != null) {
            // 打点
            if (isShowImagePhotoAlbum()) {
                AgentStatisticsReporter.reportPhotoPluginView(this, sessionContext.getAgentInfo().agentId);
            }
        }
    }
    
    @Override
    public void onClose() {
        // 更新icon状态
        setPluginDefaultIconRes(getDefaultPluginIcon());
        if (!CollectionUtils.isEmpty(pluginList)) {
            for (Plugin plugin : pluginList) {
                if (plugin == null) {
                    continue;
                }
                if (plugin.isOpen()) {
                    plugin.close();
                }
            }
        }
    }
    
    /**
     * Reads only the agent flag, unlike `init`, which also adds the photo plugin when the global
     * switch is on.
     */
    public boolean isShowImagePhotoAlbum() {
        if (sessionContext == null || sessionContext.getAgentInfo() == null) {
            return false;
        }
        return sessionContext.getAgentInfo().isShowImagePhotoAlbum();
    }
    
    private boolean hasPicturePlugin() {
        if (CollectionUtils.isEmpty(pluginList)) {
            return false;
        }
        for (Plugin plugin : pluginList) {
            if (plugin instanceof PhotoPlugin) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * 当前sessionContext是否支持生成卡片
     *
     * @return true 支持 false 不支持
     */
    private boolean isSupportCreatePlotCard() {
        return sessionContext != null && sessionContext.getAgentInfo() != null &&
                !sessionContext.getAgentInfo().isPrivateAgent() && !sessionContext.getAgentInfo().isHideCreatePlotCard();
    }
    
    private void showQuickSendViewIfNeeded() {
        // A null `mNeedToShowQuickSendView` is resolved once from the current plugin list, then
        // cached. When true, the media query runs through `TaskScheduler` rather than inline.
        if (mQueryPicRunnable == null) {
            return;
        }
        if (mNeedToShowQuickSendView == null) {
            mNeedToShowQuickSendView = hasPicturePlugin();
        }
        if (mNeedToShowQuickSendView) {
            TaskScheduler.getInstance().post(mQueryPicRunnable);
        }
    }
    
    private void showTipWindow(final String imgInfo) {
        if (mQuickSendView == null) {
            return;
        }
        // Child 0 is the tip text and child 1 is the image, as built by `createQuickSendView`.
        final View image = mQuickSendView.getChildAt(1);
        if (!ActivityUtils.isActivityValid(getActivity())) {
            return;
        }
        // Any earlier popup is dismissed before a new one is created around the same content view.
        if (mPopWindow != null && mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        }
        mPopWindow = new PopupWindow(mQuickSendView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        // Measuring with unspecified specs yields the content height used below to place the popup
        // above the send panel.
        mQuickSendView.measure(0, 0);
        ImageLoader.load(imgInfo).scaleType(1).into(image);
        // Dismissal, whether by timeout, outside touch or tap, stores this image under `KEY`, so
        // the query skips it next time.
        mPopWindow.setOnDismissListener(() -> ImPrefs.commit(ImPrefs.get().putString(KEY, imgInfo)));
        // Auto-dismiss after `WINDOW_TIMEOUT` (10 s) if the popup is still showing.
        UIHandlerUtils.getMainHandler().postDelayed(() -> {
            if (mPopWindow != null && mPopWindow.isShowing()) {
                try {
                    mPopWindow.dismiss();
                } catch (Exception e) {
                    // do nothing
                }
            }
        }, WINDOW_TIMEOUT);
        // Tapping the popup dismisses it and sends the image as a single message in the current
        // session.
        mQuickSendView.setOnClickListener(v -> {
            mPopWindow.dismiss();
            final ImageMessage imageMessage = MessageFactory.createImageMessage(imgInfo, false, sessionContext);
            ArrayList<IMMessage> messages = new ArrayList<>();
            messages.add(imageMessage);
            IMUIManager.getInstance().sendSimpleMessages(messages, sessionContext, false);
        });
        
        View imView = (View) getSendPanel();
        if (imView == null) {
            return;
        }
        int[] location = new int[2];
        imView.getLocationInWindow(location);
        // Anchors at the send panel's window position: x = left + 6, and y = top − popup height −
        // 6, so the popup sits just above the panel.
        mPopWindow.showAtLocation(imView, Gravity.NO_GRAVITY, location[0] + WINDOW_PADDING,
                location[1] - mPopWindow.getContentView().getMeasuredHeight() - WINDOW_PADDING);
    }
    
    public void setTopContainer(ViewGroup topContainer) {
        this.topContainer = topContainer;
    }
    
    /**
     * Holds a plugin view directly; no other binding state is kept.
     */
    public static class RecyclerViewHolder extends RecyclerView.ViewHolder {
        
        public RecyclerViewHolder(View itemView) {
            super(itemView);
        }
    }
    
    public static class AddPluginRecycleAdapter extends RecyclerView.Adapter {
        private final List<Plugin> pluginList;
        private final int pageIndex;
        private final int pageCapacity;
        
        public AddPluginRecycleAdapter(List<Plugin> pluginList, int pageIndex, int pageCapacity) {
            this.pluginList = pluginList;
            this.pageIndex = pageIndex;
            this.pageCapacity = pageCapacity;
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // `viewType` is the plugin's global index (see `getItemViewType`), so each plugin gets
            // its own view type. The plugin view is detached from any former parent before it is
            // reused as the item view.
            Plugin plugin = pluginList.get(viewType);
            ViewUtils.removeFromParent(plugin);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            plugin.setLayoutParams(layoutParams);
            return new RecyclerViewHolder(plugin);
        }
        
        @Override
        public int getItemViewType(int position) {
            // Maps a page-local position to the list index, for example page 1, position 2 gives 4
            // + 2 = 6.
            return pageIndex * pageCapacity + position;
        }
        
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // empty
        }
        
        @Override
        public int getItemCount() {
            int size = CollectionUtils.sizeOf(pluginList);
            // Full pages hold `pageCapacity` items, and the last partial page holds the remainder.
            // For 6 plugins, page 0 shows 4 and page 1 shows 6 % 4 = 2.
            return size / pageCapacity > pageIndex ? pageCapacity : size % pageCapacity;
        }
    }
    
    public final class QueryPictureRunnable implements Runnable {
        
        private QueryPictureRunnable() {
        }
        
        @Override
        public void run() {
            // Bails out silently without a context or media read permission, so no popup is shown.
            final Context context = getContext();
            if (context == null) {
                return;
            }
            if (!PermissionUtils.hasReadPermission(context, false)) {
                return;
            }
            String imgInfo = null;
            Cursor cursor = null;
            try {
                // Images newest first by `DATE_ADDED`, reading columns date (0), file path (1) and
                // id (2).
                cursor = ContentUtils.getResolverWrapper(getContext()).query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                if (cursor == null) {
                    return;
                }
                // 最后一张图片不超过1分钟时,图片有效
                try {
                    while (cursor.moveToNext()) {
                        // `DATE_ADDED` is in seconds and is scaled to milliseconds. Scanning stops
                        // at the first image 60 s old or older, since all later rows are older
                        // still.
                        long dateTaken = cursor.getLong(0) * 1000L;
                        long curTime = System.currentTimeMillis();
                        if (dateTaken <= curTime - VALID_TIME_DIFF) {
                            break;
                        }
                        if (Math.abs(curTime - dateTaken) < VALID_TIME_DIFF) {
                            imgInfo = cursor.getString(1);
                            String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + cursor.getString(2);
                            // Above Android Q the content URI built from the image id is used as
                            // is. On older versions the loop keeps scanning recent rows until one
                            // whose file path exists is found.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                // Android Q 之后的版本直接使用 uri
                                imgInfo = uri;
                                break;
                            }
                            if (FileCheckUtils.exists(imgInfo)) {
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // 遍历出错时不提示
                    imgInfo = null;
                    // The cleared value is rethrown and lands in the outer catch, which only logs
                    // it, so no popup follows a failed scan.
                    throw e;
                }
                
                // A result is discarded when `FileCheckUtils.length` does not report a positive
                // size.
                if (FileCheckUtils.length(imgInfo) <= 0) {
                    imgInfo = null;
                }
                if (TextUtils.equals(ImPrefs.get().getString(KEY, null), imgInfo)) {
                    // 与上次提示过的图片相同则不再提示
                    imgInfo = null;
                }
            } catch (Exception e) {
                LogUtil.logDebug("QueryPictureRunnable error " + e);
            } finally {
                IOUtils.close(cursor);
            }
            
            if (imgInfo != null) {
                final String finalImgInfo = imgInfo;
                // Delayed by 200 ms and posted through the option view, so `showTipWindow` runs on
                // that view's thread.
                getOptionView().postDelayed(() -> showTipWindow(finalImgInfo), 200L);
            }
        }
    }
}
