package com.meituan.like.android.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.hook.ActivityCompatHook;
import com.meituan.like.android.common.knb.KNBAbstractJSBPerformer;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.user.UserBehaviorManager;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.init.SinaWeiboInit;
import com.meituan.like.android.share.channel.ShareChannel;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.base.util.ToastUtils;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.manager.SelectedMessageStore;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.tauth.Tencent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as the click listener for the channel adapter, as the ShareCallback that channels receive
 * in share(this, content), and as the Weibo share callback.
 */
public class SharingActivity extends BaseActivity implements SharingChannelAdapter.ItemClickListener,
        ShareChannel.ShareCallback, WbShareCallback {

    /**
     * Built by createSharingView, and onCreate finishes when it is null. It is also passed to
     * channels inside SharingContent and, for type 9, handed to ImageSaveHelper to become the
     * shared image.
     */
    public View sharingView;

    /**
     * Numeric code read from the URI, which createSharingView may overwrite with 4 or 8. initView,
     * the channel factory and both report methods read it.
     */
    public String sharingType;
    /**
     * Read from the key_agent_info extra. When present, its agentId and agentType replace the
     * values taken from the URI.
     */
    public AgentInfo agentInfo;
    public String title;
    public String description;
    public String thumbImageUrl;
    public String screenShotFilePath;
    public String webpageUrl;
    public String agentId;
    public String agentType;
    public String xhsContent;

    /**
     * Time of the last accepted channel tap in epoch milliseconds, used by the two-second debounce
     * in onItemClick.
     */
    public long lastClickTime = 0;
    /**
     * Kept so that removeLayoutListener can detach exactly the listener that addLayoutListener
     * registered.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Starts a web page share, type 7. The caller's type is sent as the extra parameter, and an
     * empty pageSource falls back to knb. Uri.Builder encodes each value and getQueryParameter in
     * createSharingView decodes it again.
     */
    public static void startWebpageShare(Activity activity,
            String title, String description, String webpageUrl, String thumbImageUrl, String type, String cid, String agentId, String agentType, String pageSource) {
        Intent intent = new Intent(activity, SharingActivity.class);
        intent.setData(new Uri.Builder()
                .scheme("wow")
                .authority("www.app.example")
                .path("/sharing")
                .appendQueryParameter("sharingType", "7")
                .appendQueryParameter("title", title)
                .appendQueryParameter("description", description)
                .appendQueryParameter("webpageUrl", webpageUrl)
                .appendQueryParameter("thumbImageURL", thumbImageUrl)
                .appendQueryParameter("extra", type)
                .appendQueryParameter("cid", cid)
                .appendQueryParameter("agentId", agentId)
                .appendQueryParameter("agentType", agentType)
                .appendQueryParameter("pageSource", TextUtils.isEmpty(pageSource) ? "knb" : pageSource)
                .build());
        activity.startActivity(intent);
        // Slides the screen in from the bottom. onBackPressed plays the matching slide-out.
        activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Starts an agent card share, type 1. A null agentInfo is logged and nothing starts. The agent
     * is sent both as a Parcelable extra and as title, description and avatar URL in the URI.
     */
    public static void shareAgentCard(Activity activity, AgentInfo agentInfo, String cid) {
        if (agentInfo == null) {
            LogUtil.reportLoganWithTag("SharingActivity", "shareAgent失败, agentInfo为空");
            return;
        }
        Intent intent = new Intent(activity, SharingActivity.class);
        intent.putExtra("key_agent_info", agentInfo);
        String title = agentInfo.name;
        String description = agentInfo.description;
        String thumbImageURL = agentInfo.avatarUrl;
        String webpageUrl = SharingContentCreator.buildShareUrl(agentInfo);
        // The share URL is URL-encoded before Uri.Builder encodes it a second time. After
        // getQueryParameter removes the URI layer, the webpageUrl field therefore still holds the
        // URLEncoder form. If encoding throws, the raw URL is kept and the error is logged.
        try {
            webpageUrl = URLEncoder.encode(webpageUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.reportLoganWithTag("SharingActivity", "shareAgent encode webpageUrl error = " + e);
        }
        intent.setData(
                new Uri.Builder()
                        .scheme("wow")
                        .authority("www.app.example")
                        .path("/sharing")
                        .appendQueryParameter("sharingType", "1")
                        .appendQueryParameter("title", title)
                        .appendQueryParameter("description", description)
                        .appendQueryParameter("thumbImageURL", thumbImageURL)
                        .appendQueryParameter("webpageUrl", webpageUrl)
                        .appendQueryParameter("pageSource", "AgentCard")
                        .appendQueryParameter("cid", cid)
                        .build());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Starts the direct-share flow, type 9, which renders a card image and passes it to
     * XhsShareSdkHelper without showing any channels. tabColor must be a string that
     * Color.parseColor accepts, such as #RRGGBB. createXhsView passes it to parseColor as is, and
     * parseColor throws on anything else.
     */
    public static void startXhsDirect(Activity activity,
            String shareTitle, String shareContent, String agentName, String agentDesc, String tabColor, String imageUrl) {
        Intent intent = new Intent(activity, SharingActivity.class);
        intent.setData(
                new Uri.Builder()
                        .scheme("wow")
                        .authority("www.app.example")
                        .path("/sharing")
                        .appendQueryParameter("sharingType", "9")
                        .appendQueryParameter("title", shareTitle)
                        .appendQueryParameter("description", shareContent)
                        .appendQueryParameter("agentName", agentName)
                        .appendQueryParameter("agentDesc", agentDesc)
                        .appendQueryParameter("tabColor", tabColor)
                        .appendQueryParameter("imageUrl", imageUrl)
                        .build());
        activity.startActivity(intent);
    }

    /**
     * Starts a share of the messages chosen in SelectedMessageStore, type 2. Nothing starts when
     * agentInfo is null or no message is selected.
     */
    public static void shareChatRecord(Activity activity, AgentInfo agentInfo, String cid) {
        List<UIMessage> recyclerViewMessages = SelectedMessageStore.getSortedMessages(true);
        if (agentInfo == null || CollectionUtils.isEmpty(recyclerViewMessages)) {
            LogUtil.reportLoganWithTag("SharingActivity", "shareChatRecord失败, agentInfo获取消息列表为空");
            return;
        }
        Intent intent = new Intent(activity, SharingActivity.class);
        intent.putExtra("key_agent_info", agentInfo);
        String title = agentInfo.name;
        String description;
        // The preview text is the first two sorted messages joined by a blank line. With five
        // messages selected, messages three to five are left out. With one selected, only its text
        // is used.
        if (recyclerViewMessages.size() >= 2) {
            description = IMUIMsgUtils.getTextFromTextMessage(recyclerViewMessages.get(0), "")
                    + "\n\n"
                    + IMUIMsgUtils.getTextFromTextMessage(recyclerViewMessages.get(1), "");
        } else {
            description = IMUIMsgUtils.getTextFromTextMessage(recyclerViewMessages.get(0), "");
        }
        String webpageUrl = SharingContentCreator.buildShareUrl(agentInfo);
        try {
            webpageUrl = URLEncoder.encode(webpageUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.reportLoganWithTag("SharingActivity", "shareAgent encode webpageUrl error = " + e);
        }
        // The cid chooses the page source: the call-history cid gives CallHistory, and any other
        // value, null included, gives AgentChatHistory.
        String pageSource = "c_smartassistant_d1sr0emv".equals(cid) ? "CallHistory" : "AgentChatHistory";
        intent.setData(
                new Uri.Builder()
                        .scheme("wow")
                        .authority("www.app.example")
                        .path("/sharing")
                        .appendQueryParameter("sharingType", "2")
                        .appendQueryParameter("title", title)
                        .appendQueryParameter("description", description)
                        .appendQueryParameter("webpageUrl", webpageUrl)
                        .appendQueryParameter("pageSource", pageSource)
                        .appendQueryParameter("cid", cid)
                        .build());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Starts a share of one remote image, type 5. agentInfo is optional and is put into the extras
     * only when present.
     */
    public static void sharePhoto(
            Activity activity, AgentInfo agentInfo, String imageUrl, String cid) {
        Intent intent = new Intent(activity, SharingActivity.class);
        if (agentInfo != null) {
            intent.putExtra("key_agent_info", agentInfo);
        }
        intent.setData(
                new Uri.Builder()
                        .scheme("wow")
                        .authority("www.app.example")
                        .path("/sharing")
                        .appendQueryParameter("sharingType", "5")
                        .appendQueryParameter("imageUrl", imageUrl)
                        .appendQueryParameter("cid", cid)
                        .appendQueryParameter("pageSource", "Photo")
                        .build());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * Starts a share of a local screenshot file, type 3. Without an agent only the path, page
     * source and cid are sent, so title, description and webpageUrl stay null in the opened
     * activity.
     */
    public static void shareScreenshot(
            Activity activity, String screenShotFilePath, @Nullable AgentInfo agentInfo, String cid) {
        Intent intent = new Intent(activity, SharingActivity.class);
        if (agentInfo != null) {
            intent.putExtra("key_agent_info", agentInfo);
        }
        Uri.Builder data = new Uri.Builder()
                .scheme("wow")
                .authority("www.app.example")
                .path("/sharing")
                .appendQueryParameter("sharingType", "3")
                .appendQueryParameter("screenShotFilePath", screenShotFilePath);
        if (agentInfo != null) {
            String webpageUrl = SharingContentCreator.buildShareUrl(agentInfo);
            try {
                webpageUrl = URLEncoder.encode(webpageUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.reportLoganWithTag("SharingActivity", "shareAgent encode webpageUrl error = " + e);
            }
            data.appendQueryParameter("title", agentInfo.name)
                    .appendQueryParameter("description", agentInfo.description)
                    .appendQueryParameter("webpageUrl", webpageUrl);
        }
        intent.setData(data.appendQueryParameter("pageSource", "AgentCardScreenshot")
                .appendQueryParameter("cid", cid)
                .build());
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in_bottom, 0);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            //安卓8.0以外锁定竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_sharing);
        // createSharingView also fills the fields from the URI. It must run before initView and
        // before any channel or report reads those fields.
        sharingView = createSharingView();
        if (this.sharingView == null) {
            ToastUtils.showToast(this, "创建分享视图失败, 关闭页面");
            finish();
            return;
        }
        initView(sharingView);
        // Paired with clearShareCallback in onDestroy.
        XhsShareSdkHelper.setShareCallback();
    }

    /**
     * Reads the launch URI into fields and returns the content view. It returns null when the
     * intent has no data, the type is unknown, or the type lacks the data it needs. The check for
     * type=image comes first and overrides sharingType. A memoryName gives type 8 with an H5 view.
     * Failing that, a filePath gives type 4 with a local image and page source PlotCard.
     */
    public final View createSharingView() {
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            Uri uri = intent.getData();
            sharingType = uri.getQueryParameter("sharingType");
            String type = uri.getQueryParameter("type");
            String memoryName = uri.getQueryParameter("memoryName");
            String cid = uri.getQueryParameter("cid");
            // An empty cid keeps the field's default, so every report still carries a cid.
            if (!TextUtils.isEmpty(cid)) {
                this.cid = cid;
            }

            String filePath = uri.getQueryParameter("filePath");
            title = uri.getQueryParameter("title");
            description = uri.getQueryParameter("description");
            webpageUrl = uri.getQueryParameter("webpageUrl");
            xhsContent = uri.getQueryParameter("xhsContent");
            agentId = uri.getQueryParameter("agentId");
            agentType = uri.getQueryParameter("agentType");
            thumbImageUrl = uri.getQueryParameter("thumbImageURL");
            screenShotFilePath = uri.getQueryParameter(
                    "screenShotFilePath");
            // Sets pageSource to null when the URI has none, which replaces the field's AgentCard
            // default.
            pageSource = uri.getQueryParameter("pageSource");
            // Tests the agentType from the URI, before the agentInfo extra can replace it below.
            // For example, agentType 66 with no pageSource gives InteractiveStory.
            if ("66".equals(agentType) && TextUtils.isEmpty(pageSource)) {
                pageSource = "InteractiveStory";
            }
            String imageUrl = uri.getQueryParameter("imageUrl");
            if ("image".equals(type)) {
                if (!TextUtils.isEmpty(memoryName)) {
                    sharingType = "8";
                    if (TextUtils.isEmpty(pageSource)) {
                        pageSource = "knb";
                    }
                    return SharingContentCreator.createH5SharingView(this, memoryName);
                } else if (!TextUtils.isEmpty(filePath)) {
                    sharingType = "4";
                    pageSource = "PlotCard";
                    return SharingContentCreator.createLocalImageView(this, filePath);
                }
            }

            // Read only after the type=image branch has returned, so types 4 and 8 never load the
            // agent extra.
            agentInfo = intent.getParcelableExtra("key_agent_info");
            if (agentInfo != null) {
                agentId = agentInfo.agentId;
                agentType = agentInfo.agentType;
            }
            // A missing sharingType becomes the empty string and falls to default. There it is
            // logged and returns null, which makes onCreate close the screen.
            switch (sharingType == null ? "" : sharingType) {
                case "1":
                    if (agentInfo == null) {
                        return null;
                    }
                    return SharingContentCreator.createAgentCardView(this, agentInfo);
                case "2":
                    if (agentInfo == null) {
                        return null;
                    }
                    return SharingContentCreator.createRecyclerView(this, agentInfo);
                case "3":
                    if (TextUtils.isEmpty(screenShotFilePath)) {
                        return null;
                    }
                    return SharingContentCreator.createScreenShotView(
                            this, screenShotFilePath, agentInfo);
                case "5":
                    if (TextUtils.isEmpty(imageUrl)) {
                        return null;
                    }
                    return SharingContentCreator.createImageSharingView(this, agentInfo, imageUrl);
                // A web page share has no preview. A tagged empty View keeps sharingView non-null
                // so that onCreate continues.
                case "7":
                    View emptyView = new View(this);
                    emptyView.setTag("KNBEmptyView");
                    return emptyView;
                case "9":
                    if (TextUtils.isEmpty(imageUrl)) {
                        return null;
                    }
                    String agentName = uri.getQueryParameter("agentName");
                    String agentDesc = uri.getQueryParameter("agentDesc");
                    String tabColor = uri.getQueryParameter("tabColor");
                    // The loading state appears before the image request starts. The flow ends in
                    // shareDirectly or onShareError, and both finish the activity.
                    showLoading();
                    return createXhsView(this, agentName, agentDesc, tabColor, imageUrl);
                default:
                    LogUtil.reportLoganWithTag("SharingActivity", "分享失败, 未知的分享类型: " + sharingType);
                    return null;
            }
        }
        return null;
    }

    /**
     * Builds the type 9 card. The frame takes the screen width at a 351:468 ratio. The image box
     * is 16 dp narrower on each side at a 316:398 ratio. The card also shows the agent name and
     * description. For example, a 1080 px screen gives a 1080 x 1440 frame. At density 3 the
     * margins are 48 px, so the image box is 984 x 1239 (984 / 316 * 398 = 1239.3, truncated).
     */
    public final View createXhsView(Context context, String agentName, String agentDesc, String tabColor, String imageUrl) {
        int screenWidth = ViewUtils.getScreenWidth(context);
        final int layoutWidth = screenWidth;
        final int layoutHeight = (int) (screenWidth / 351f * 468);
        View root = LayoutInflater.from(context).inflate(R.layout.view_sharing_content_direct_to_xhs, null);
        FrameLayout frameLayout = root.findViewById(R.id.fl_root);
        ViewGroup.LayoutParams layoutParams = frameLayout.getLayoutParams();
        // A view inflated with a null parent can have null layout params, so fresh params are
        // created in that case.
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(layoutWidth, layoutHeight);
        } else {
            layoutParams.width = layoutWidth;
            layoutParams.height = layoutHeight;
        }
        frameLayout.setLayoutParams(layoutParams);
        frameLayout.setBackgroundColor(Color.parseColor(tabColor));
        final FrameLayout imageContainer = root.findViewById(R.id.fl_image_container);
        final int imageWidth = screenWidth - ViewUtils.dp2px(context, 16) * 2;
        final int imageHeight = (int) (imageWidth / 316f * 398);
        ViewGroup.LayoutParams layoutParams1 = imageContainer.getLayoutParams();
        if (layoutParams1 == null) {
            layoutParams1 = new ViewGroup.LayoutParams(imageWidth, imageHeight);
        } else {
            layoutParams1.width = imageWidth;
            layoutParams1.height = imageHeight;
        }
        imageContainer.setLayoutParams(layoutParams1);
        TextView agentNameView = root.findViewById(R.id.tv_agent_name);
        agentNameView.setText(agentName);
        TextView agentDescView = root.findViewById(R.id.tv_agent_desc);
        agentDescView.setText(agentDesc);

        final ImageView imageView = root.findViewById(R.id.iv_image);
        // URLs that isVenusUrl accepts get a size suffix built from the box, for example
        // @984w|0_0_984_1239a for a 984 x 1239 box. Other URLs load unchanged.
        String resizeS = "@" + imageWidth + "w|0_0_" + imageWidth + "_" + imageHeight + "a";
        if (!StringUtils.isEmpty(imageUrl) && ImageLoader.isVenusUrl(imageUrl)) {
            imageUrl = imageUrl + resizeS;
        }
        // Both memory and disk caches are skipped, so each launch downloads the image again. A
        // successful load starts the delayed share. A failed load reports the error and closes the
        // screen, with no retry.
        Glide.with(context)
                .load(imageUrl)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.bg_seesion_default)
                .error(R.drawable.bg_seesion_default)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        imageView.setImageBitmap(resource);
                        SharingActivity.startDelayedShare(SharingActivity.this);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        onShareError(e);
                    }
                });

        return root;
    }

    /**
     * Places the content view, makes a tap outside the card or on cancel act as back, and fills
     * the horizontal channel list for the current sharingType.
     */
    public final void initView(View sharingView) {
        ConstraintLayout rootView = findViewById(R.id.cl_root_view);
        rootView.setOnClickListener(v -> onBackPressed());
        CardView contentCard;
        // A chat record share arrives as a RecyclerView and uses its own card. Every other view
        // goes in the scrollable container, whose gravity the layout listener adjusts.
        if (sharingView instanceof RecyclerView) {
            contentCard = findViewById(R.id.cv_chat_record_content_container);
            contentCard.setVisibility(View.VISIBLE);
        } else {
            contentCard = findViewById(R.id.cv_content_container);
            addLayoutListener();
        }
        // The direct-share card goes on the root view. The root is made INVISIBLE, not GONE, so
        // the card is still measured and laid out when sharingView is handed to ImageSaveHelper,
        // while the user sees nothing.
        if ("9".equals(sharingType)) {
            rootView.addView(sharingView);
            rootView.setVisibility(View.INVISIBLE);
        } else {
            contentCard.addView(sharingView);
        }
        // Type 1 hides the preview card but keeps the space it takes in the layout.
        if ("1".equals(sharingType)) {
            contentCard.setVisibility(View.INVISIBLE);
        } else {
            contentCard.setVisibility(View.VISIBLE);
        }

        RecyclerView sharingPlatforms = findViewById(R.id.rv_sharing_channels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        sharingPlatforms.setLayoutManager(layoutManager);
        List<ShareChannel> channels = SharingChannelFactory.createChannels(sharingType, this, screenShotFilePath);
        // The exposure event is sent only when at least one channel is offered. The list is passed
        // to the adapter either way.
        if (channels != null && !channels.isEmpty()) {
            reportShareView();
        }
        SharingChannelAdapter adapter = new SharingChannelAdapter(this, channels);
        sharingPlatforms.setAdapter(adapter);
        TextView cancel = findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(v -> {
            // A web page share tells the KNB side that sharing was cancelled before closing. Other
            // types just close.
            if ("7".equals(sharingType)) {
                KNBAbstractJSBPerformer.knbCancelShare();
            }
            onBackPressed();
        });

        // For direct share the gradient cover, the title and the channel panel are hidden, leaving
        // only the loading state and the invisible card.
        if ("9".equals(sharingType)) {
            View cover = findViewById(R.id.view_sharing_gradient_cover);
            cover.setVisibility(View.INVISIBLE);

            TextView shareToTitle = findViewById(R.id.tv_sharing_to_title);
            shareToTitle.setVisibility(View.INVISIBLE);

            View sharePanel = findViewById(R.id.ll_sharing_panel);
            sharePanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * agentInfo takes priority when present. Otherwise the URI value is used, with null or empty
     * turned into an empty string.
     */
    public final String getAgentId() {
        if (agentInfo != null) {
            return agentInfo.agentId;
        }
        return TextUtils.isEmpty(agentId) ? "" : agentId;
    }

    /**
     * Same order as getAgentId, but a missing type falls back to 0. A present agentInfo is
     * returned as is, even when its agentType is null.
     */
    public final String getAgentType() {
        if (agentInfo != null) {
            return agentInfo.agentType;
        }
        return TextUtils.isEmpty(agentType) ? "0" : agentType;
    }

    /**
     * Sent as page_source in both the exposure and the click report.
     */
    public String pageSource = "AgentCard";

    /**
     * Used when the URI has no cid. Passed as the cid argument of every statistics event.
     */
    public String cid = "c_smartassistant_lw62lyyw";

    /**
     * Called once per screen from initView. Chat record shares also send the selected message ids.
     */
    public final void reportShareView() {
        HashMap<String, Object> channelMap = new HashMap<>(4);
        channelMap.put("agent_id", getAgentId());
        channelMap.put("agent_type", getAgentType());
        channelMap.put("page_source", pageSource);
        if ("2".equals(sharingType)) {
            channelMap.put("message_id", SelectedMessageStore.getMsgIdsText());
        }
        StatisticsUtils.viewEvent(this, "b_smartassistant_268ihhxa_mv", cid, StatisticsUtils.createValLab(channelMap));
    }

    /**
     * 上报分享渠道点击事件
     *
     * @param channelData 分享渠道内容
     */
    public final void reportShareClick(ShareChannel channelData) {
        // Sends the same fields as reportShareView, plus the tapped channel's name and a message
        // count. The count is SelectedMessageStore.size() for chat records and 0 otherwise. It
        // then reports the share to UserBehaviorManager for every tap that passed the debounce,
        // whether the share ran at once or is waiting for permission.
        HashMap<String, Object> channelMap = new HashMap<>(6);
        channelMap.put("agent_id", getAgentId());
        channelMap.put("agent_type", getAgentType());
        channelMap.put("button_name", channelData.getChannelName());
        channelMap.put("page_source", pageSource);
        if ("2".equals(sharingType)) {
            channelMap.put("message_id", SelectedMessageStore.getMsgIdsText());
        }
        channelMap.put("message_count", sharingType.equals("2") ? SelectedMessageStore.size() : 0);
        StatisticsUtils.clickEvent(this, "b_smartassistant_268ihhxa_mc", cid, StatisticsUtils.createValLab(channelMap));

        UserBehaviorManager.getInstance().reportShareMessageEvent(getAgentId(), SelectedMessageStore.getMsgIds());
        UserBehaviorManager.getInstance().reportUserShareAgent(getAgentId());
    }

    /**
     * Called from onDestroy. Clearing the field makes a second call do nothing.
     */
    public final void removeLayoutListener() {
        LinearLayout container = findViewById(R.id.ll_content_container);
        if (container != null && layoutListener != null) {
            container.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    public final void addLayoutListener() {
        LinearLayout container = findViewById(R.id.ll_content_container);
        if (container != null) {
            // The listener runs on every global layout of the container, so adjustContentGravity
            // must stay cheap.
            layoutListener = () -> adjustContentGravity(container);
            container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Content taller than the scroll view is pinned to the top so scrolling starts at its
     * beginning. Shorter content is centered vertically. For example, 1800 px of content in a 1200
     * px scroll view gets TOP, and 900 px gets CENTER_VERTICAL.
     */
    private void adjustContentGravity(LinearLayout container) {
        ScrollView scrollView = findViewById(R.id.sv_sharing_content);
        if (scrollView != null) {
            FrameLayout.LayoutParams params =
                    (FrameLayout.LayoutParams) container.getLayoutParams();
            int gravity = params.gravity;
            if (container.getHeight() > scrollView.getHeight()) {
                params.gravity = Gravity.TOP;
            } else {
                params.gravity = Gravity.CENTER_VERTICAL;
            }
            // Runs on every layout: set again only on a change, else each layout requests the next.
            if (params.gravity != gravity) {
                container.setLayoutParams(params);
            }
        }
    }

    /**
     * Ignores taps that come within two seconds of the last accepted one. For example, taps at 0
     * ms and 1500 ms share once, and a third tap at 2100 ms shares again. Below Android 10, unless
     * the channel skips the check, a missing storage write permission defers the share to
     * onRequestPermissionsResult. The channel waits in currentChannel until then.
     */
    @Override
    public void onItemClick(ShareChannel channelData) {
        if (channelData == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 2000L) {
            lastClickTime = currentTime;
            if (!channelData.shouldSkipCheck() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompatHook.requestPermissions(this,
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1000);
                currentChannel = channelData;
            } else {
                // Built the same way as in onRequestPermissionsResult, so both paths must be
                // changed together.
                SharingContent content = new SharingContent();
                content.setView(sharingView)
                        .setAgentInfo(agentInfo)
                        .setImagePath(title)
                        .setTitle(xhsContent)
                        .setQrContent(description)
                        .setDescription(thumbImageUrl)
                        .setBase64(webpageUrl);
                channelData.share(this, content);
            }
            reportShareClick(channelData);
        }
    }

    /**
     * Reached through ShareCallback when a channel reports success, and closes the screen.
     */
    @Override
    public void onShareSuccess() {
        finish();
    }

    /**
     * The channel waiting on the storage permission request, or null. It is cleared after the
     * result and in onDestroy.
     */
    public ShareChannel currentChannel;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only request code 1000, issued by onItemClick, is handled here. Other codes go to the
        // superclass.
        if (requestCode == 1000) {
            // An empty grantResults array, which an interrupted request can produce, counts as
            // denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (currentChannel != null) {
                    SharingContent content = new SharingContent();
                    content.setView(sharingView)
                            .setAgentInfo(agentInfo)
                            .setImagePath(title)
                            .setTitle(xhsContent)
                            .setQrContent(description)
                            .setDescription(thumbImageUrl)
                            .setBase64(webpageUrl);
                    currentChannel.share(this, content);
                }
            } else {
                ToastUtils.showToast(this, "分享需要数据写入权限, 请授予权限后重试");
            }
            // Cleared on both grant and denial, so a later result cannot share with a stale
            // channel.
            currentChannel = null;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the layout listener, drops the waiting channel and cancels any direct-share
        // timer or image job, so shareDirectly cannot run after the activity is destroyed.
        removeLayoutListener();
        currentChannel = null;
        if (shareSubscription != null) {
            shareSubscription.unsubscribe();
            shareSubscription = null;
        }
        super.onDestroy();
        XhsShareSdkHelper.clearShareCallback();
    }

    @Override
    public int getNavigationBarColor() {
        return Color.parseColor("#1C1D20");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /*function: 微博分享回调
     */
    @Override
    public void onError(UiError uiError) {
        // Shows the toast first, then logs the code, message and detail, or an unknown cause when
        // uiError is null. The screen stays open for another try.
        ToastUtils.showToast(this, "分享失败");
        if (uiError != null) {
            LogUtil.reportLoganWithTag("SharingActivity",
                    "新浪微博分享失败, errorCode = " + uiError.errorCode + ", errorMsg = " + uiError.errorMessage + ", errorDetail = " + uiError.errorDetail);
        } else {
            LogUtil.reportLoganWithTag("SharingActivity", "新浪微博分享失败, 错误原因未知");
        }
    }

    /**
     * Weibo success and cancel are only logged. Unlike onShareSuccess, they do not close the
     * screen.
     */
    @Override
    public void onComplete() {
        LogUtil.reportLoganWithTag("SharingActivity", "新浪微博分享成功");
    }

    @Override
    public void onCancel() {
        LogUtil.reportLoganWithTag("SharingActivity", "新浪微博分享取消");
    }

    //记录页面是否处于 pause 状态
    public boolean paused = true;

    /**
     * Returns true only while the activity is resumed: paused starts true, onResume clears it and
     * onPause sets it again.
     */
    @Override
    public boolean isFinishing2() {
        return !paused;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the Tencent SDK. When the Weibo API exists, it also passes the
        // result to Weibo, which calls onComplete, onError or onCancel on this activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
        if (SinaWeiboInit.getWeiboApi() != null) {
            SinaWeiboInit.getWeiboApi().doResultIntent(data, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Last step of the direct share. It passes the title and description with the single rendered
     * image path to XhsShareSdkHelper, then closes the screen at once.
     */
    private void shareDirectly(String path) {
        List<String> pathList = new ArrayList<>();
        pathList.add(path);
        XhsShareSdkHelper.shareImageText(this, title, description, pathList);
        finish();
    }

    /**
     * Ends the direct share on any failure, whether the image load or the rendering, with a log
     * entry, a toast and finish.
     */
    private void onShareError(Throwable e) {
        LogUtil.reportLoganWithTag("SharingActivity", "小红书直接分享失败" + e);
        ToastUtils.showToast(this, "分享失败, 请稍后再试");
        finish();
    }

    /**
     * Static entry point that the Glide target in createXhsView calls once the image is set.
     */
    public static void startDelayedShare(SharingActivity activity) {
        activity.startShareAfterDelay();
    }

    /**
     * Held so that onDestroy can cancel the pending timer and image job.
     */
    private Subscription shareSubscription;

    //延迟1秒后生成分享图片并直接分享
    public final void startShareAfterDelay() {
        // Waits one second after the image is set, then builds the image from sharingView through
        // createShareObservable. The path or the error arrives on the main thread, where
        // shareDirectly or onShareError finishes the activity.
        shareSubscription = Observable.timer(1000, TimeUnit.MILLISECONDS)
                .flatMap(this::createShareObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(path -> {
                    shareDirectly(path);
                }, e -> {
                    onShareError(e);
                });
    }

    /**
     * Ignores the timer's tick value and uses only sharingView, which must still be laid out when
     * this runs.
     */
    private Observable<String> createShareObservable(Long time) {
        return ImageSaveHelper.createSharingImageObservable(sharingView);
    }

}
