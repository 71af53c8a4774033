/*
 * Full-screen dialog that pages through a list of image URLs passed in its arguments, which
 * ImagePreviewBuilder writes and onViewCreated reads back. Each page first fetches the image's
 * size, then scales the image view to fit the screen before loading the picture, and tapping a
 * page closes the dialog. currentIndex follows the visible page, so the optional share and
 * download buttons act on the image being shown. A missing arguments bundle or an empty URL list
 * makes the fragment dismiss itself, and showing falls back to a state-loss commit when the normal
 * show throws.
 */
package com.sankuai.xm.imui.common.preview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.common.view.popmenu.MessageMenuManager;
import com.meituan.like.android.share.SharingActivity;
import com.sankuai.xm.base.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewFragment extends DialogFragment {

    /**
     * Shared state: seeded from the select_index argument, updated by the page listener, and read
     * by shareImage and saveImage to pick the URL.
     */
    public int currentIndex = 0;

    public ImagePreviewFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // A failure in the base restore step is logged with the fragment tag and the dialog is
        // dismissed rather than letting the exception escape.
        try {
            super.onActivityCreated(savedInstanceState);
        } catch (Exception exception) {
            LogUtil.reportLoganWithTag("ImagePreviewFragment", "onActivityCreated tag=" + getTag());
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the full-screen style to apply.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyleHasStatusBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Back dismisses with state loss allowed, and returning false still lets the dialog's
            // own back handling run.
            getDialog().setOnKeyListener((dialog, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissAllowingStateLoss();
                }
                return false;
            });
            // Window features have to be requested before the dialog's content is set, which
            // DialogFragment does after onCreateView returns.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                // A transparent window background lets the inflated layout supply the whole look.
                getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        return inflater.inflate(R.layout.fragment_preview_image, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) { // 填充 Dialog
                // Done in onStart because the dialog window exists by then; both dimensions are
                // stretched to the full screen.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ViewPager viewPager = view.findViewById(R.id.vp_preview_image);
        ImageView previewDownload = view.findViewById(R.id.preview_download);
        ImageView previewShare = view.findViewById(R.id.preview_share);
        // Without arguments nothing is set up; the dialog closes and the case is logged.
        if (getArguments() == null) {
            dismissAllowingStateLoss();
            LogUtil.reportLoganWithTag("ImagePreviewFragment", "getArguments() == null");
        } else {
            ArrayList<String> urlList = getArguments().getStringArrayList("url_list");
            // An empty list dismisses the dialog, but the share and download buttons below are
            // still wired, and both handlers check the list for null and size.
            if (urlList == null || urlList.isEmpty()) {
                dismissAllowingStateLoss();
                LogUtil.reportLoganWithTag("ImagePreviewFragment", "urlList.isEmpty()");
            } else {
                // Defaults to 0 when absent and is stored as given; the share and save handlers
                // compare it against the list size before use.
                this.currentIndex = getArguments().getInt("select_index");
                // Defaults to showing the watermark when the key is missing; the builder always
                // writes it.
                boolean showWaterMark = getArguments().getBoolean("show_water_mark", true);
                viewPager.setAdapter(new PreviewPagerAdapter(urlList, showWaterMark));
                // 当前页两侧各保留 2 页
                viewPager.setOffscreenPageLimit(2);
                // Called before the listener is added, so the first page is not reported through
                // onPageSelected; currentIndex was already set above.
                viewPager.setCurrentItem(currentIndex);


                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps currentIndex on the visible page so share and save act on it.
                        currentIndex = position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }

            AgentInfo agentInfo = getArguments().getParcelable("agent_info");
            boolean isDownload = getArguments().getBoolean("is_download", false);
            boolean isShare = getArguments().getBoolean("is_share", false);
            // Falls back to a fixed value when no cid was given; the builder omits empty cids, so
            // they also get this default.
            String cid = getArguments().getString("cid", "c_smartassistant_w5ho3tjk");
            // Sharing needs both the flag and agent info; without agent info the button stays
            // hidden even when sharing is requested.
            if(isShare && agentInfo!=null){
                previewShare.setVisibility(View.VISIBLE);
                previewShare.setOnClickListener(v->shareImage(urlList, agentInfo, cid, v));
            }else{
                previewShare.setVisibility(View.GONE);
            }
            // Read with a default of false here, while the builder defaults both flags to true and
            // always writes them.
            if(isDownload){
                previewDownload.setVisibility(View.VISIBLE);
                previewDownload.setOnClickListener(v->saveImage(urlList, v));
            }else{
                previewDownload.setVisibility(View.GONE);
            }
        }
    }

    private void shareImage(List<String> urlList, AgentInfo agentInfo, String cid, View view) {
        // The size check keeps an index past the end from reaching get; an empty URL at that index
        // is skipped.
        if (urlList != null && urlList.size() > currentIndex) {
            String imgUrl = urlList.get(currentIndex);
            if (!TextUtils.isEmpty(imgUrl)) {
                SharingActivity.sharePhoto(getActivity(), agentInfo, imgUrl, cid);
            }
        }
    }

    private void saveImage(List<String> urlList, View view) {
        if (urlList != null && urlList.size() > currentIndex) {
            String imgUrl = urlList.get(currentIndex);
            if (!TextUtils.isEmpty(imgUrl)) {
                MessageMenuManager.toSaveImage(getContext(), imgUrl, "image");
            }
        }
    }

    /**
     * Returns false when the activity is not valid or showing throws, and true once show has been
     * called.
     */
    public boolean show(FragmentActivity activity, String tag) {
        if (!ActivityUtils.isActivityValid(activity)) return false;
        try {
            show(activity.getSupportFragmentManager(), tag);
            return true;
        } catch (Exception e) {
            LogUtil.reportLoganWithTag("ImagePreviewFragment", "showFragmentActivity " + e.getMessage());
        }
        return false;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception exception) {
            FragmentTransaction lTransaction = manager.beginTransaction();
            lTransaction.add(this, tag);
            lTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Collects options through chained setters; build turns them into the argument keys that
     * onViewCreated reads.
     */
    public static class ImagePreviewBuilder {
        public AgentInfo agentInfo;
        public ArrayList<String> urlList;
        public int selectIndex = 0;
        public boolean isDownload = true;
        public boolean isShare = true;

        public String cid;

        public boolean showWaterMark = true;

        public ImagePreviewBuilder() {
        }

        public ImagePreviewBuilder setAgentInfo(AgentInfo agentInfo) {
            this.agentInfo = agentInfo;
            return this;
        }

        public ImagePreviewBuilder setCid(String cid){
            this.cid = cid;
            return this;
        }

        public ImagePreviewBuilder setDownload(boolean download) {
            isDownload = download;
            return this;
        }

        public ImagePreviewBuilder setUrlList(List<String> urlList) {
            // Copies the caller's list, so later changes to it do not reach the fragment.
            this.urlList = urlList == null ? null : new ArrayList<>(urlList);
            return this;
        }

        public ImagePreviewBuilder setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public ImagePreviewBuilder setShare(boolean share) {
            isShare = share;
            return this;
        }

        public ImagePreviewBuilder setShowWaterMark(boolean showWaterMark) {
            this.showWaterMark = showWaterMark;
            return this;
        }

        public ImagePreviewFragment build() {
            ImagePreviewFragment fragment = new ImagePreviewFragment();
            Bundle args = new Bundle();
            if (agentInfo != null) {
                args.putParcelable("agent_info", agentInfo);
            }
            // A null or empty list is left out, so the built fragment dismisses itself when its
            // view is created.
            if(urlList!=null && !urlList.isEmpty()){
                args.putStringArrayList("url_list", urlList);
            }
            args.putBoolean("is_download", isDownload);
            args.putBoolean("is_share", isShare);
            args.putBoolean("show_water_mark", showWaterMark);
            // An empty cid is left out so the fragment's default cid applies.
            if(!TextUtils.isEmpty(cid)){
                args.putString("cid", cid);
            }
            // Written even when it is 0, which matches the reader's default.
            args.putInt("select_index", selectIndex);
            fragment.setArguments(args);
            return fragment;
        }

        public static ImagePreviewBuilder create() {
            return new ImagePreviewBuilder();
        }
    }

    /**
     * An inner class so that pages can reach the fragment's context and dismiss the dialog.
     */
    public class PreviewPagerAdapter extends PagerAdapter {
        public final List<String> urls;
        public final boolean showWaterMark;
        public final ImageLoader imageLoader;

        public PreviewPagerAdapter(List<String> urls, boolean showWaterMark) {
            this.urls = urls;
            this.showWaterMark = showWaterMark;
            // One loader per adapter, shared by every page for size fetches and loads.
            this.imageLoader = new ImageLoader();
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            //不要复用View， 每次重新inflate
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.fragment_preview_item_image, container, false);
            // Tapping the image closes the whole preview.
            ImageView previewImage = view.findViewById(R.id.preview_image);
            previewImage.setOnClickListener(v -> onImageClick());
            String url = urls.get(position);
            // The image is loaded only after its size is known; the callback may come after the
            // fragment has detached, which loadImage guards by checking the context.
            imageLoader.preFetchImageSize(getContext(), url, (width, height) -> onImageSizeReady(previewImage, url, width, height));
            TextView waterMarkTV = view.findViewById(R.id.tv_water_mark);
            // Each page shows or hides its own watermark from the adapter-wide flag.
            waterMarkTV.setVisibility(showWaterMark ? View.VISIBLE: View.GONE);
            // The page view itself is returned as the key, which isViewFromObject matches by
            // identity.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Pages beyond the offscreen limit are dropped here, and a new view is inflated if the
            // user comes back to them.
            container.removeView((View) object);
        }

        private void onImageClick() {
            dismissAllowingStateLoss();
        }

        private void onImageSizeReady(ImageView imageView, String url, int width, int height) {
            loadImage(imageView, url, width, height);
        }

        public final void loadImage(ImageView imageView, String url, int width, int height) {
            try {
                Context context = getContext();
                // Zero or negative sizes bail out, which also keeps the divisions below from
                // dividing by zero.
                if (context == null || imageView == null || width <= 0 || height <= 0) {
                    return;
                }
                int maxWidth = ViewUtils.getScreenWidth(context),
                        maxHeight = ViewUtils.getScreenHeight(context);
                if (maxWidth <= 0 || maxHeight <= 0) {
                    return;
                }
                int adjustWidth = width, adjustHeight = height;
                // Fits the image inside the screen while keeping its aspect ratio. For a 1080x2340
                // screen, a 1000x3000 image (ratio 3.0 > about 2.17) becomes 780x2340, and a
                // 2000x1000 image (ratio 0.5) becomes 1080x540.
                if ((double) adjustHeight / adjustWidth > (double) maxHeight / maxWidth) {
                    adjustWidth = maxHeight * adjustWidth / adjustHeight;
                    adjustHeight = maxHeight;
                } else {
                    adjustHeight = maxWidth * adjustHeight / adjustWidth;
                    adjustWidth = maxWidth;
                }
                // The existing layout params are changed in place and a layout is requested; any
                // failure, such as missing params, is caught and logged below.
                imageView.getLayoutParams().width = adjustWidth;
                imageView.getLayoutParams().height = adjustHeight;
                imageView.requestLayout();
                // Loading starts only after the view is sized, so the picture is drawn into its
                // final bounds.
                imageLoader.load(context, url, imageView);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("ImagePreviewFragment", "adjustImageView error = " + e);
            }
        }
    }
}
