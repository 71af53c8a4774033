/*
 * Drives one share session from an intent holding the share bean and optional channel labels.
 * onCreate hands the bean to PosterLoadTask with this activity as listener; the loadImage callback
 * picks the panel, and showPanel builds its channel items with this activity as click listener.
 * Two fields tie the steps together. posterPanel, set before showPanel, decides whether the
 * save-image item appears and how onItemClick shares, and panel lets the result listener close the
 * dialog on screen.
 */
package com.sankuai.android.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sankuai.android.share.bean.PosterConfig;
import com.sankuai.android.share.bean.ShareBaseBean;
import com.sankuai.android.share.bean.ShareItemBean;
import com.sankuai.android.share.common.PosterShareDialog;
import com.sankuai.android.share.common.ShareDialog;
import com.sankuai.android.share.common.ShareFragmentUtils;
import com.sankuai.android.share.common.util.PosterBuilder;
import com.sankuai.android.share.common.util.PosterImageHelper;
import com.sankuai.android.share.common.util.PosterImageLoader;
import com.sankuai.android.share.common.util.PosterLoadTask;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.keymodule.SharePanel.ShareLauncher;
import com.sankuai.android.share.keymodule.SharePanel.ShareRecycleViewAdapter;
import com.sankuai.android.share.util.ShareLogger;
import com.sankuai.android.share.util.ShareUtils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The share SDK's panel page, started with the bean to share (and the channels' labels). It first asks the share
 * server for the bean's "poster" item (PosterLoadTask), then shows the poster panel (the poster built from the
 * poster image, and the channels) or, without a poster, the channel panel. A channel of the poster panel shares
 * the poster as an image; "save" saves it. The page closes with its panel.
 */
public class ShareActivity extends FragmentActivity implements PosterLoadTask.PosterLoadListener,
        ShareRecycleViewAdapter.OnShareItemClickListener {

    /**
     * Intent keys: the share bean as a Parcelable, and the labels as a serializable HashMap keyed
     * by channel item key, such as weixin or qq.
     */
    public static final String EXTRA_SHARE_DATA = "extra_share_data";
    public static final String EXTRA_LABELS = "extra_share_labels";

    private static final String PANEL_TAG = "sharePanel";

    private ShareBaseBean bean;
    private HashMap<String, String> labels;
    private ShareDialog panel;
    /**
     * Stays false for the plain panel and becomes true only after the poster image has loaded.
     */
    private boolean posterPanel;
    /**
     * A channel's result: a completed share closes the panel and the page.
     */
    private final OnShareListener resultListener = new OnShareListener() {
        @Override
        public void share(com.sankuai.android.share.interfaces.ShareTypes.ShareChannelType type, OnShareListener.ShareStatus status) {
            // Only a completed share closes the panel; any other status leaves it open for another
            // channel. Before any panel is shown, panel is null and nothing happens.
            if (status == OnShareListener.ShareStatus.COMPLETE && panel != null) {
                panel.finishWithAnimation();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = getIntent().getParcelableExtra(EXTRA_SHARE_DATA);
        // The labels extra is optional; a null map goes to the adapter as it is, and getLabel then
        // returns null for every key.
        labels = (HashMap<String, String>) getIntent().getSerializableExtra(EXTRA_LABELS);
        if (bean == null) {
            finish();
            return;
        }
        // No panel is shown until PosterLoadTask calls back loadImage.
        PosterLoadTask.loadPoster(findViewById(android.R.id.content), this, bean, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ brings a share's result back to the page that started it.
        Tencent.onActivityResultData(requestCode, resultCode, data, null);
    }

    /**
     * The label of a channel, shown as a bubble on its grid item.
     */
    public String getLabel(String key) {
        return labels == null ? null : labels.get(key);
    }

    @Override
    public void loadImage(ShareBaseBean shareBean) {
        // Hides the loading indicator whichever panel follows.
        ShareFragmentUtils.hideLoading(getSupportFragmentManager());
        // Without a poster image, the plain dialog is shown at once and posterPanel stays false,
        // so the save item is left out and every channel shares the bean directly.
        if (!PosterImageHelper.hasPosterImage(shareBean)) {
            showPanel(new ShareDialog());
            return;
        }
        // The config is built from the bean passed back, before the image load starts, and the
        // callback captures it.
        final PosterConfig config = PosterBuilder.buildConfig(shareBean);
        PosterImageLoader.loadPosterImage(this, shareBean, new PosterImageLoader.LoadCallback() {
            @Override
            public void complete() {
                // The image may arrive after the page has started closing; then no dialog is shown
                // and the page closes without a panel.
                if (isFinishing()) {
                    return;
                }
                PosterShareDialog dialog = new PosterShareDialog();
                Bundle args = new Bundle();
                args.putBoolean("addQRCode", true);
                args.putParcelable("posterConfig", config);
                // The share id is computed for the POSTER channel from the bean field, not from
                // the shareBean argument.
                args.putString("transformShareId", ShareUtils.getShareId(ShareActivity.this, ShareTypes.ShareChannelType.POSTER, bean));
                args.putParcelable("baseBean", bean);
                dialog.setArguments(args);
                dialog.setSourceBitmap(config.getPosterBitmap());
                // Must be set before showPanel, which reads it to add the save item; onItemClick
                // reads it to route clicks.
                posterPanel = true;
                showPanel(dialog);
            }
        });
    }

    private void showPanel(ShareDialog dialog) {
        // Items come in a fixed order, the four social channels and then, on the poster panel
        // only, the save item, so the plain panel has four items and the poster panel five.
        List<ShareItemBean> items = new ArrayList<>();
        items.add(new ShareItemBean("weixin", "微信好友", R.drawable.share_channel_weixin, ShareTypes.ShareChannelType.WEIXIN_FRIEDN));
        items.add(new ShareItemBean("friends", "朋友圈", R.drawable.share_channel_circle, ShareTypes.ShareChannelType.WEIXIN_CIRCLE));
        items.add(new ShareItemBean("qq", "QQ好友", R.drawable.share_channel_qq, ShareTypes.ShareChannelType.QQ));
        items.add(new ShareItemBean("qzone", "QQ空间", R.drawable.share_channel_qzone, ShareTypes.ShareChannelType.QZONE));
        if (posterPanel) {
            items.add(new ShareItemBean("poster", "保存图片", R.drawable.share_channel_poster, ShareTypes.ShareChannelType.POSTER));
        }
        ShareRecycleViewAdapter adapter = new ShareRecycleViewAdapter(this, items, labels);
        adapter.setItemClickListener(this);
        dialog.setAdapter(adapter);
        // Stored before show, so resultListener can close this dialog when a share completes; each
        // call replaces the previous reference.
        panel = dialog;
        dialog.show(getSupportFragmentManager(), PANEL_TAG);
    }

    @Override
    public void onItemClick(ShareItemBean item) {
        final ShareTypes.ShareChannelType type = item.getChannelType();
        // Direct path: on the plain panel every channel, and on the poster panel the save item,
        // share the stored bean as it is. For example, tapping qq on the plain panel calls
        // ShareLauncher.share with QQ and the bean.
        if (!posterPanel || type == ShareTypes.ShareChannelType.POSTER) {
            ShareLauncher.share(this, type, bean, resultListener);
            return;
        }
        // The poster goes out as an image, its QR code carrying the channel's link.
        PosterImageHelper.loadPosterBitmap(this, bean, type, new PosterImageHelper.BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                // A null path means there was no bitmap or the write failed; the failure goes to
                // resultListener, which leaves the panel open.
                String path = writePoster(bitmap);
                if (path == null) {
                    resultListener.share(type, OnShareListener.ShareStatus.FAILED);
                    return;
                }
                // A new bean wraps the written file path, so the channel sends the image file
                // instead of the original bean.
                ShareLauncher.share(ShareActivity.this, type, new ShareBaseBean(path, true), resultListener);
            }
        });
    }

    private String writePoster(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // One fixed cache file, so each poster write overwrites the previous one.
        File file = new File(getCacheDir(), "share_poster.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value; a false return from compress counts
            // as a failure, and try-with-resources closes the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) ? file.getAbsolutePath() : null;
        } catch (Exception e) {
            // Any exception is logged and reported to the caller as no path.
            ShareLogger.log("poster write failed: " + e.getMessage());
            return null;
        }
    }
}
