/*
 * A horizontally scrolling strip of video thumbnails built on a RecyclerView inside a
 * RelativeLayout. The constructor inflates the layout and sets up a horizontal list with
 * zero-length item animations. loadVideoFrames or loadTemplateFrames set the mode and frame
 * interval, then call setupFrameList. That method releases the old adapter, builds a frame
 * provider and a FrameAdapter that has one blank padding item at each end, and routes provider
 * callbacks back into the adapter on the view's thread. Scroll distances in pixels become a
 * millisecond position in scrollOffset, which is reported through OnScrollListener. Frame size,
 * fill width and placeholder are read when a load or style call runs, so set them first.
 */
package com.dianping.video.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.dianping.peacock.video.VideoIdRes;
import com.dianping.peacock.video.VideoLayoutRes;
import com.dianping.video.template.model.TemplateModel;
import com.dianping.video.template.utils.VideoTemplateUtils;
import com.dianping.video.util.DeviceUtil;
import com.dianping.video.util.DisplayUtils;
import com.dianping.video.util.TemplateFrameProvider;
import com.dianping.video.util.VideoFrameProvider;
import com.dianping.video.util.VideoThumbnailProvider;

/**
 * easy-use component to show thumbnails of a video, in Horizontal scrolling
 */
public class VideoFrameListView extends RelativeLayout {
    public NoFlingRecyclerView recyclerView;
    public FrameLayoutManager layoutManager;
    public int frameWidth;
    public int frameHeight;
    /**
     * Starts at -1, which matches neither mode, so setupFrameList builds no adapter until a load
     * method has set MODE_VIDEO or MODE_TEMPLATE.
     */
    public int mode = -1;
    public OnFrameFetchListener frameFetchListener;
    public String videoPath;
    public OnScrollListener scrollListener;
    /**
     * Milliseconds of video covered by one thumbnail. Each load call overwrites it, and it sets
     * both the frame count and the pixel-to-time scale.
     */
    public int frameInterval = 1000;
    public FrameAdapter adapter;
    /**
     * Handed to the adapter as its placeholder only if it is non-null and not recycled at the
     * moment setupFrameList runs. Setting it later does not affect the current adapter.
     */
    public Bitmap holderBitmap;
    /**
     * Current position in milliseconds. Scroll deltas are added to it and the result is clamped to
     * the range 0 to startTime + duration. Each setupFrameList call resets it to initialPosition.
     */
    public int scrollOffset = 0;
    /**
     * Width in pixels of the blank item at each end of the list. applySegmentStyle also uses it as
     * the inset of the selection overlay.
     */
    public int thumbFillWidth = 0;
    /**
     * Kept so that the next setupFrameList call can remove it. Without it, old listeners would
     * keep adding to scrollOffset with a stale scale.
     */
    private RecyclerView.OnScrollListener frameScrollListener;

    public static final int MODE_VIDEO = 1;
    public static final int MODE_TEMPLATE = 2;

    /**
     * setStyle acts only on the two selection styles. STYLE_NORMAL adds no overlay.
     */
    public static final int STYLE_NORMAL = 1;
    public static final int STYLE_SELECT_FRAME = 2;
    public static final int STYLE_SELECT_SEGMENT = 3;
    public int style = STYLE_NORMAL;

    public VideoFrameListView(Context context) {
        this(context, null, 0);
    }

    public VideoFrameListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFrameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the single-frame selection overlay and moves the strip down 5dp, presumably to
     * leave room for the overlay's border.
     */
    public final void applyFrameStyle() {
        setOverlayView(VideoLayoutRes.video_frame_list_select_frame);
        this.setTopMargin(DisplayUtils.dp2px(getContext(), 5.0f));
    }

    /**
     * Sizes the segment overlay from frameHeight and thumbFillWidth as they are at call time, so
     * set both before calling setStyle. Every edge is inset by thumbFillWidth minus a 2dp line
     * width. For example, with a fill width of 100px and a density of 3, the line is 6px and the
     * insets are 94px, so each border line overlaps the first and last thumbnails by its own
     * width.
     */
    public final void applySegmentStyle() {
        int lineWidth = DisplayUtils.dp2px(getContext(), 2.0f);
        setOverlayView(VideoLayoutRes.video_frame_list_select_segment);
        this.setTopMargin(DisplayUtils.dp2px(getContext(), 5.0f));
        View unselectedOverlay = findViewById(VideoIdRes.video_select_segment_overlay);
        ViewGroup.LayoutParams unselectedOverlayParams = unselectedOverlay.getLayoutParams();
        // The overlay is 10dp taller than the thumbnails, so it extends past them vertically.
        unselectedOverlayParams.height = frameHeight + DisplayUtils.dp2px(getContext(), 10.0f);
        unselectedOverlay.setLayoutParams(unselectedOverlayParams);

        View leftMargin = findViewById(VideoIdRes.video_select_left_margin);
        // These casts require the inflated overlay views to sit in a RelativeLayout.
        RelativeLayout.LayoutParams leftMarginParams = (LayoutParams) leftMargin.getLayoutParams();
        leftMarginParams.width = thumbFillWidth - lineWidth;
        leftMargin.setLayoutParams(leftMarginParams);

        View rightMargin = findViewById(VideoIdRes.video_select_right_margin);
        RelativeLayout.LayoutParams rightMarginParams = (LayoutParams) rightMargin.getLayoutParams();
        rightMarginParams.width = thumbFillWidth - lineWidth;
        rightMargin.setLayoutParams(rightMarginParams);

        View leftHandle = findViewById(VideoIdRes.video_segment_left);
        LayoutParams leftHandleParams = (LayoutParams) leftHandle.getLayoutParams();
        leftHandleParams.leftMargin = thumbFillWidth - lineWidth;
        leftHandle.setLayoutParams(leftHandleParams);

        View rightHandle = findViewById(VideoIdRes.video_segment_right);
        LayoutParams rightHandleParams = (LayoutParams) rightHandle.getLayoutParams();
        rightHandleParams.rightMargin = thumbFillWidth - lineWidth;
        rightHandle.setLayoutParams(rightHandleParams);

        View topLine = findViewById(VideoIdRes.video_select_top_line);
        LayoutParams topLineParams = (LayoutParams) topLine.getLayoutParams();
        topLineParams.leftMargin = thumbFillWidth - lineWidth;
        topLineParams.rightMargin = thumbFillWidth - lineWidth;
        topLine.setLayoutParams(topLineParams);

        View bottomLine = findViewById(VideoIdRes.video_select_bottom_line);
        LayoutParams bottomLineParams = (LayoutParams) bottomLine.getLayoutParams();
        bottomLineParams.leftMargin = thumbFillWidth - lineWidth;
        bottomLineParams.rightMargin = thumbFillWidth - lineWidth;
        bottomLine.setLayoutParams(bottomLineParams);
    }

    /**
     * Runs from every constructor. It sets the default 40x55dp frame size and sizes the list to
     * the frame height.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(VideoLayoutRes.video_frame_list_view, this);
        recyclerView = (NoFlingRecyclerView) findViewById(VideoIdRes.ugc_select_frame_thumb_list);
        layoutManager = new FrameLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        frameWidth = DisplayUtils.dp2px(getContext(), 40.0f);
        frameHeight = DisplayUtils.dp2px(getContext(), 55.0f);
        RelativeLayout.LayoutParams lp = (LayoutParams) recyclerView.getLayoutParams();
        lp.height = frameHeight;
        recyclerView.setLayoutParams(lp);

        // With zero durations, a thumbnail rebound by notifyFrameChanged swaps in place instead of
        // animating, and the cast on the next statement assumes the default SimpleItemAnimator.
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Height comes before width. Only the list height changes now; the width takes effect when the
     * next adapter and provider are built.
     */
    public void setFrameSize(int h, int w) {
        frameHeight = h;
        frameWidth = w;
        RelativeLayout.LayoutParams lp = (LayoutParams) recyclerView.getLayoutParams();
        lp.height = frameHeight;
        recyclerView.setLayoutParams(lp);
    }

    /**
     * The last argument reaches setupFrameList as its templateKey, which the TemplateFrameProvider
     * receives.
     */
    public void loadTemplateFrames(TemplateModel model, int initialPosition, int startTime, int duration, int frameInterval, String videoPath) {
        mode = MODE_TEMPLATE;
        this.frameInterval = frameInterval;
        setupFrameList(initialPosition, startTime, duration, videoPath);
    }

    /**
     * If DeviceUtil.isVideoValid rejects the path, the method returns with no change, so any
     * previous adapter, mode and path stay in place.
     */
    public void loadVideoFrames(String videoPath, int initialPosition, int startTime, int duration, int frameInterval, String templateKey) {
        if (!DeviceUtil.isVideoValid(getContext(), videoPath, templateKey)) {
            return;
        }
        this.videoPath = videoPath;
        mode = MODE_VIDEO;
        this.frameInterval = frameInterval;
        setupFrameList(initialPosition, startTime, duration, templateKey);
    }

    public final void setupFrameList(int initialPosition, final int startTime, final int duration, String templateKey) {
        // The old provider is released before a new one replaces it, so that two providers do not
        // fetch at once.
        if (adapter != null) {
            adapter.release();
        }
        if (mode == MODE_VIDEO) {
            // Integer division rounds down. A duration of 10500ms at 1000ms per frame gives 10
            // thumbnails, and the last 500ms get none.
            int actualFrameCount = duration / this.frameInterval;
            // The provider starts at startTime, so frame index 0 is the frame at startTime and not
            // at the start of the video.
            final VideoFrameProvider frameProvider = new VideoThumbnailProvider(getContext(), videoPath, this.frameInterval, frameHeight, frameWidth, startTime, actualFrameCount);
            adapter = new FrameAdapter(frameProvider, actualFrameCount, frameWidth, frameHeight, thumbFillWidth);
            if (holderBitmap != null && !holderBitmap.isRecycled()) {
                adapter.setPlaceholder(holderBitmap);
            }
            recyclerView.setAdapter(adapter);
            frameProvider.setOnFetchFrameCompleteListener(new VideoFrameProvider.OnFetchFrameCompleteListener() {
                @Override
                public void onFetchThumbnailComplete(final int i, final Bitmap bitmap) {
                    // Frame results are handed to the view's thread before notifying the adapter.
                    // The bitmap argument is not used, because the rebind reads the frame back
                    // from the provider. The field adapter is read when the runnable runs, and it
                    // is notified only while it still uses this provider.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.thumbnailProvider == frameProvider) {
                                adapter.notifyFrameChanged(i);
                            }
                        }
                    });
                }

                @Override
                public void onFetchThumbnailListComplete() {
                    // Forwarded on whatever thread the provider calls back on. Only per-frame
                    // results are posted to the view.
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchThumbnailListComplete();
                    }
                }

                @Override
                public void onFetchThumbnailFailed(int i) {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchThumbnailFailed(i);
                    }
                }
            });
        } else if (mode == MODE_TEMPLATE) {
            // Initialised before the template provider is created, which starts at time 0.
            VideoTemplateUtils.init(getContext());
            final VideoFrameProvider frameProvider = new TemplateFrameProvider(null, this.frameInterval, frameHeight, frameWidth, 0, templateKey);
            // Here the count is rounded instead of floored. 10500ms at 1000ms per frame gives
            // Math.round(10.5f) = 11 thumbnails.
            adapter = new FrameAdapter(frameProvider, (int) Math.round(duration * 1.0f / this.frameInterval), frameWidth, frameHeight, thumbFillWidth);
            if (holderBitmap != null && !holderBitmap.isRecycled()) {
                adapter.setPlaceholder(holderBitmap);
            }
            recyclerView.setAdapter(adapter);
            frameProvider.setOnFetchFrameCompleteListener(new VideoFrameProvider.OnFetchFrameCompleteListener() {
                @Override
                public void onFetchThumbnailComplete(final int i, final Bitmap bitmap) {
                    // Uses the same hand-off to the view thread and the same stale-provider check
                    // as the video branch.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.thumbnailProvider == frameProvider) {
                                adapter.notifyFrameChanged(i);
                            }
                        }
                    });
                }

                @Override
                public void onFetchThumbnailListComplete() {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchThumbnailListComplete();
                    }
                }

                @Override
                public void onFetchThumbnailFailed(int i) {
                    if (frameFetchListener != null) {
                        frameFetchListener.onFetchThumbnailFailed(i);
                    }
                }
            });
        }
        // Milliseconds per pixel of scroll. An interval of 1000ms with 100px frames gives 10ms per
        // pixel.
        final double millsPerPixel = this.frameInterval / (frameWidth * 1.0);
        // Every call replaces the scroll listener and the touch listener of the previous call.
        if (frameScrollListener != null) {
            recyclerView.removeOnScrollListener(frameScrollListener);
        }
        frameScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast truncates toward zero on each scroll event. For example, dx = -3 at
                // 10ms per pixel moves the position back by 30ms.
                scrollOffset = (int) (scrollOffset + dx * millsPerPixel);
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
                // The upper bound adds startTime, while the list itself spans only duration.
                if (scrollOffset > startTime + duration) {
                    scrollOffset = startTime + duration;
                }
                if (scrollListener != null) {
                    scrollListener.onScrollTo(scrollOffset);
                }
            }
        };
        recyclerView.addOnScrollListener(frameScrollListener);
        // Returning false lets the RecyclerView keep handling the touch, so scrolling still works.
        // The listener only reports when a gesture starts and ends.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (scrollListener != null) {
                        scrollListener.onScrollEnd();
                    }
                }
                return false;
            }
        });
        scrollOffset = initialPosition;
        // Example with 10ms per pixel, 100px frames and initialPosition 2500: pixelOffset is 250,
        // scrollFrameNum is 2 and offsetInItem is thumbFillWidth - 50. The third thumbnail
        // therefore starts 50px left of the fill edge, so the 2500ms point lines up with x =
        // thumbFillWidth.
        int pixelOffset = (int) (initialPosition / millsPerPixel);
        int scrollFrameNum = pixelOffset / frameWidth;
        int offsetInItem = thumbFillWidth - pixelOffset % frameWidth;
        //+1是为了抵消填充部分的距离
        layoutManager.scrollToPositionWithOffset(scrollFrameNum + 1, offsetInItem);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the provider but leaves the adapter attached. A later bind then gets frames
        // from a released provider.
        if (adapter != null) {
            adapter.release();
        }
    }

    /**
     * Fills the overlay stub with the given layout. A ViewStub can be inflated only once, because
     * inflating replaces the stub in the hierarchy.
     */
    public void setOverlayView(@LayoutRes int resource) {
        ViewStub viewStub = (ViewStub) findViewById(VideoIdRes.ugc_select_frame_overlay);
        viewStub.setLayoutResource(resource);
        viewStub.inflate();
    }

    public void setFrameFetchListener(OnFrameFetchListener frameFetchListener) {
        this.frameFetchListener = frameFetchListener;
    }

    public void setHolderImageBitmap(Bitmap bitmap) {
        this.holderBitmap = bitmap;
    }

    public void setOnScrollListener(OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * 设置圆角
     */
    public void setRadius(final int radius) {
        // A radius of zero or less leaves any existing outline and clipping unchanged.
        if (radius > 0) {
            recyclerView.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The rectangle is read from the list's current size each time the outline is
                    // computed, so it follows resizes.
                    outline.setRoundRect(0, 0, recyclerView.getWidth(), recyclerView.getHeight(), radius);
                }
            });
            recyclerView.setClipToOutline(true);
        }
    }

    /**
     * 设置选择框样式
     *
     * @param style STYLE_SELECT_FRAME 等
     */
    public void setStyle(int style) {
        this.style = style;
        // STYLE_SELECT_SEGMENT has no break and falls into default, which does nothing more. Any
        // other value only stores the style.
        switch (this.style) {
            case STYLE_SELECT_FRAME:
                applyFrameStyle();
                break;
            case STYLE_SELECT_SEGMENT:
                applySegmentStyle();
            default:
                break;

        }
    }

    /**
     * 缩略图距顶边的距离
     */
    public void setTopMargin(int topMargin) {
        RelativeLayout.LayoutParams lp = (LayoutParams) recyclerView.getLayoutParams();
        lp.topMargin = topMargin;
        recyclerView.setLayoutParams(lp);
    }

    /**
     * Read by setupFrameList and applySegmentStyle when they run, so it must be set before them to
     * take effect.
     */
    public void setThumbFillWidth(int thumbFillWidth) {
        this.thumbFillWidth = thumbFillWidth;
    }

    /**
     * onScrollTo receives the clamped position in milliseconds, not in pixels.
     */
    public static interface OnScrollListener {
        void onScrollStart();

        void onScrollTo(int position);

        void onScrollEnd();
    }

    public static class ThumbViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        public ThumbViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Lays out frameCount + 2 items. Positions 0 and frameCount + 1 are transparent padding items
     * fillWidth wide, and positions 1 to frameCount show frames 0 to frameCount - 1. With 10
     * frames there are 12 items, and item 5 shows frame 4.
     */
    public static class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_THUMB = 1;
        private static final int TYPE_DEFAULT = 0;

        public Bitmap placeholderBitmap;

        /**
         * Fixed when the adapter is built. A new frame count needs a new adapter from
         * setupFrameList.
         */
        public final int frameCount;
        public final int frameWidth;
        public final int frameHeight;
        /**
         * Compared by identity in the posted callbacks, so notifications from a provider that has
         * been replaced are dropped.
         */
        public VideoFrameProvider thumbnailProvider;
        public int fillWidth;

        public FrameAdapter(VideoFrameProvider thumbnailProvider, int actualFrameCount, int frameWidth, int frameHeight, int fillWidth) {
            this.frameCount = actualFrameCount;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.thumbnailProvider = thumbnailProvider;
            this.fillWidth = fillWidth;
        }

        public void release() {
            if (thumbnailProvider != null) {
                thumbnailProvider.release();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == TYPE_THUMB) {
                ImageView thumbView = new ImageView(parent.getContext());
                thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // A new thumbnail shows the placeholder, which may be null, until it is bound.
                thumbView.setImageBitmap(placeholderBitmap);
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(frameWidth, frameHeight);
                thumbView.setLayoutParams(params);
                holder = new ThumbViewHolder(thumbView);
                ((ThumbViewHolder) holder).thumbView = thumbView;
            } else {
                View emptyView = new View(parent.getContext());
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(fillWidth, frameHeight);
                emptyView.setLayoutParams(params);
                emptyView.setBackgroundColor(Color.TRANSPARENT);
                holder = new EmptyViewHolder(emptyView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ThumbViewHolder) {
                // Subtracting one maps the list position past the leading padding item. A null
                // frame, meaning one not fetched yet, falls back to the placeholder.
                Bitmap bitmap = thumbnailProvider != null ? thumbnailProvider.getFrame(position - 1) : null;
                if (bitmap != null) {
                    ((ThumbViewHolder) holder).thumbView.setImageBitmap(bitmap);
                } else {
                    ((ThumbViewHolder) holder).thumbView.setImageBitmap(placeholderBitmap);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Example with frameCount 3: positions 1 to 3 are thumbnails, and positions 0 and 4
            // are padding.
            if (position >= 1 && position < 1 + frameCount) {
                return TYPE_THUMB;
            }
            return TYPE_DEFAULT;
        }

        @Override
        public int getItemCount() {
            return frameCount + 2;
        }

        public void notifyFrameChanged(int index) {
            // Converts a provider frame index into a list position by skipping the leading padding
            // item, so frame 0 refreshes item 1.
            notifyItemChanged(index + 1);
        }

        public void setPlaceholder(Bitmap bitmap) {
            this.placeholderBitmap = bitmap;
        }
    }

    /**
     * Inner, non-static class. Setting scrollEnabled to false makes canScrollHorizontally return
     * false, which stops both dragging and horizontal scroll calls.
     */
    public class FrameLayoutManager extends LinearLayoutManager {
        public boolean scrollEnabled = true;

        public FrameLayoutManager(Context context) {
            super(context);
        }

        @Override
        public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler,
                                        RecyclerView.State state) {
            // Passes through to LinearLayoutManager without change.
            return super.scrollHorizontallyBy(dx, recycler, state);
        }

        @Override
        public boolean canScrollHorizontally() {
            return scrollEnabled && super.canScrollHorizontally();
        }
    }

    /**
     * Receives the provider's list-complete and per-index failure callbacks directly, without
     * posting them to the view's thread.
     */
    public static interface OnFrameFetchListener {
        void onFetchThumbnailListComplete();

        void onFetchThumbnailFailed(int index);
    }
}
