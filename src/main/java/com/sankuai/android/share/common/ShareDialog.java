/*
 * Shows a bottom share sheet as a DialogFragment: a five-column grid of channels fed by an
 * adapter, an optional title, an optional preview image and optional panel text. Each setter
 * stores its value in a field and applies it to the view only when the view exists, and
 * onViewCreated applies the stored values, so setters may run before or after the view is created.
 * Every dismissal goes through dismissWithAnimation, which slides the sheet down and fades the
 * background over 200 ms and then calls dismissAndFinish. cancelled tells the OnDismissListener
 * whether the dismissal counts as a cancel, and finishOnDismiss decides whether the host activity
 * is finished as well.
 */
package com.sankuai.android.share.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dianping.util.ScreenUtils;
import com.sankuai.android.share.ShareIdRes;
import com.sankuai.android.share.ShareLayoutRes;
import com.sankuai.android.share.ShareResourceIds;
import com.sankuai.android.share.ShareStyleRes;
import com.sankuai.android.share.bean.PanelTextConfig;
import com.sankuai.android.share.common.util.CommonUtils;
import com.sankuai.android.share.common.util.DimenUtils;
import com.sankuai.android.share.interfaces.OnShareListener;
import com.sankuai.android.share.interfaces.ShareChannelListener;
import com.sankuai.android.share.interfaces.ShareTypes;
import com.sankuai.android.share.util.ShareVisibilityState;

public class ShareDialog extends DialogFragment {
    /**
     * Number of grid columns used for the channel RecyclerView.
     */
    public static final int CHANNEL_COL_COUNT = 5;
    public RecyclerView.Adapter adapter;
    public TextView titleView;
    public Bitmap bitmap;
    public ImageView imageView;
    public RecyclerView recyclerView;
    public View rootView;
    public OnDismissListener dismissListener;
    public String title;
    public PanelTextConfig panelTextConfig = null;
    /**
     * True after dismissAllowingStateLoss or the dialog cancel path, false after dismiss or
     * finishWithAnimation. onDismiss passes it to dismissListener.
     */
    public boolean cancelled;
    public boolean isPoster;
    /**
     * When true, dismissAndFinish also finishes the host activity.
     */
    public boolean finishOnDismiss;
    public ExtraImageListener extraImageListener;
    public ShareChannelListener channelListener;

    /**
     * Acts only when the context is a FragmentActivity. Any other context is ignored.
     */
    public static void dismissPermissionDialog(Context context) {
        if (context instanceof FragmentActivity) {
            ShareFragmentUtils.dismissPermissionDialog(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * Acts only when the context is a FragmentActivity. Any other context is ignored.
     */
    public static void showPermissionDialog(Context context) {
        if (context instanceof FragmentActivity) {
            ShareFragmentUtils.showPermissionDialog(((FragmentActivity) context).getSupportFragmentManager());
        }
    }

    /**
     * When the root view, share_layout or share_bg is missing, this does nothing and the dialog
     * stays open. The sheet slides down by its own height, and dismissal happens only when that
     * slide ends.
     */
    public void dismissWithAnimation() {
        if (rootView != null && rootView.findViewById(ShareIdRes.share_layout) != null && rootView.findViewById(ShareIdRes.share_bg) != null) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            animation.setDuration(200);
            // fillAfter holds the sheet at its final offset, so it does not jump back into place
            // before the dialog is removed.
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            rootView.findViewById(ShareIdRes.share_layout).startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    dismissAndFinish();
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {
                }
            });
            animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            rootView.findViewById(ShareIdRes.share_bg).startAnimation(animation);
            // The shared visibility flag is cleared when the exit animation starts, not when it
            // ends.
            ShareVisibilityState.isShowing = false;
        }
    }

    /**
     * 自动复制panel上的文案
     */
    public void copyText(CommonUtils.IAutoCopyResultListener listener) {
        // Callers must ensure panelTextConfig is non-null. When auto-copy is off or the content is
        // empty, nothing is copied and the listener is never called. An empty success text falls
        // back to the share_copy_success string resource.
        String contentText = panelTextConfig.getContent();

        String copySuccesstext = panelTextConfig.getCopySuccessText();

        if (!panelTextConfig.isAutoCopy() || TextUtils.isEmpty(contentText)) {
            return;
        }

        CommonUtils.autoCopyText(rootView, contentText, TextUtils.isEmpty(copySuccesstext) ?
                getContext().getText(ShareResourceIds.share_copy_success).toString() : copySuccesstext, listener);
    }

    /**
     * Shows the content block only when it exists and the content is non-empty. When the title
     * view is missing or left empty, the block's top margin is set to 0 so no gap remains above
     * it.
     */
    public void fillPanelText(View rootView) {
        TextView poster_panel_title = rootView.findViewById(ShareIdRes.poster_panel_title);
        TextView poster_panel_desc = rootView.findViewById(ShareIdRes.poster_panel_desc);
        TextView poster_panel_content = rootView.findViewById(ShareIdRes.poster_panel_content);
        LinearLayout panelContentLL = rootView.findViewById(ShareIdRes.content_ll);
        bindText(panelTextConfig.getTitle(), poster_panel_title);
        bindText(panelTextConfig.getDesc(), poster_panel_desc);
        bindText(panelTextConfig.getContent(), poster_panel_content);

        if (panelContentLL == null || TextUtils.isEmpty(panelTextConfig.getContent())) return;

        panelContentLL.setVisibility(View.VISIBLE);
        if (poster_panel_title == null || TextUtils.isEmpty(poster_panel_title.getText())) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) panelContentLL.getLayoutParams();
            layoutParams.topMargin = 0;
        }
    }

    /**
     * The dialog's cancel is routed to this listener instead of closing the window at once, so
     * back presses and outside taps also animate out, count as a cancel and finish the host
     * activity.
     */
    @NonNull
    @Override
    public ShareBaseDialog onCreateDialog(Bundle savedInstanceState) {
        DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cancelled = true;
                finishOnDismiss = true;
                dismissWithAnimation();
            }
        };
        return new ShareBaseDialog(getContext(), getTheme(), dialogDismissListener, channelListener);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * When the view does not exist yet, the bitmap and flag are only stored, and onViewCreated
     * applies them later.
     */
    public void setBitmap(Bitmap bitmap, boolean isPoster) {
        this.bitmap = bitmap;
        this.isPoster = isPoster;
        if (imageView == null) {
            return;
        }
        updateImage(bitmap);
    }

    // 根据不同的类型进行不同的更新展示
    public final void updateImage(Bitmap bitmap) {
        // Ignored while the fragment is detached, because the image view and context may be
        // unusable then.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // A null bitmap just hides the image.
        if (bitmap == null) { //表示无数据,没有异常不管
            imageView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // With layout params other than FrameLayout's, the image is left as it was.
            if (!(params instanceof FrameLayout.LayoutParams)) {
                return;
            }
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            if (isPoster) {
                // poster
                Bitmap posterBitmap = scaleAndCrop(bitmap);
                if (posterBitmap == null) {
                    return;
                }
                if (extraImageListener != null) {
                    extraImageListener.onShow();
                }
                lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
                lp.height = posterBitmap.getHeight();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                lp.leftMargin = 0;
                lp.rightMargin = 0;
                imageView.setImageBitmap(posterBitmap);
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (extraImageListener != null) {
                            extraImageListener.onClick();
                        }
                    }
                });
            } else {
                // A non-poster image wraps its content and is centered, with 8dp margins on the
                // top and sides and 10dp at the bottom.
                lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                lp.topMargin = DimenUtils.dp2px(getContext(), 8);
                lp.bottomMargin = DimenUtils.dp2px(getContext(), 10);
                lp.leftMargin = DimenUtils.dp2px(getContext(), 8);
                lp.rightMargin = DimenUtils.dp2px(getContext(), 8);
                imageView.setImageBitmap(bitmap);
                imageView.setLayoutParams(lp);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }

    public final void setupPanel(View root) {
        // Handles panel type 1 with no copy listener. Type 0 is left to PosterShareDialog.
        if (panelTextConfig != null && panelTextConfig.getPanelType() == 1) {
            fillPanelText(root);
            copyText(null);
        }
    }

    /**
     * Clears any click listener. Empty text hides the view, and other text is shown as HTML
     * filtered by parseHtml.
     */
    public final void bindText(String text, TextView view) {
        if (view == null) return;

        view.setOnClickListener(null);
        if (!TextUtils.isEmpty(text)) {
            view.setVisibility(View.VISIBLE);
            view.setText(parseHtml(text));
        } else {
            view.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleView == null) {
            return;
        }
        bindText(title, titleView);
    }

    /**
     * Called from onCreateView: the sheet slides up from one own-height below and the background
     * fades in, both over 200 ms.
     */
    public void showEnterAnimation() {
        if (rootView != null && rootView.findViewById(ShareIdRes.share_image) != null && rootView.findViewById(ShareIdRes.share_bg) != null) {
            Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            animation.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
            rootView.findViewById(ShareIdRes.share_layout).startAnimation(animation);
            animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            animation.setFillAfter(true);
            animation.setFillEnabled(true);
            rootView.findViewById(ShareIdRes.share_bg).startAnimation(animation);
            ShareVisibilityState.isShowing = true;
        }
    }

    /**
     * Calls the superclass dismissal directly. Calling this class's dismissAllowingStateLoss would
     * start dismissWithAnimation again and never end.
     */
    public void dismissAndFinish() {
        super.dismissAllowingStateLoss();
        if (finishOnDismiss && getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Animates out first. This path is not a cancel.
     */
    @Override
    public void dismiss() {
        cancelled = false;
        dismissWithAnimation();
    }

    /**
     * Animates out first. This path counts as a cancel.
     */
    @Override
    public void dismissAllowingStateLoss() {
        cancelled = true;
        dismissWithAnimation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, ShareStyleRes.share_ShareDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(ShareLayoutRes.share_dialog_fragment, container, false);
        showEnterAnimation();
        return rootView;
    }

    /**
     * The listener receives the cancelled flag before the base class runs its own dismissal
     * handling.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (dismissListener != null) {
            dismissListener.onDismissWithCancel(dialog, cancelled);
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An adapter passed to setAdapter before the view existed is attached here.
        recyclerView = view.findViewById(ShareIdRes.share_recycle);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), CHANNEL_COL_COUNT));
        if (adapter != null) {
            recyclerView.setAdapter(adapter);
        }

        imageView = view.findViewById(ShareIdRes.share_image);
        // The empty listener makes the image consume taps, so they do not fall through to views
        // beneath it.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //nothing
            }
        });

        if (bitmap != null) {
            updateImage(bitmap);
        }
        // A tap on the background and a tap on the cancel button both report an INVALID channel
        // with CANCEL status, then dismiss as a cancel.
        view.findViewById(ShareIdRes.share_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelListener != null) {
                    channelListener.share(ShareTypes.ShareChannelType.INVALID, OnShareListener.ShareStatus.CANCEL);
                }
                ShareDialog.this.dismissAllowingStateLoss();
            }
        });
        view.findViewById(ShareIdRes.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelListener != null) {
                    channelListener.share(ShareTypes.ShareChannelType.INVALID, OnShareListener.ShareStatus.CANCEL);
                }
                ShareDialog.this.dismissAllowingStateLoss();
            }
        });

        titleView = view.findViewById(ShareIdRes.share_title);
        bindText(title, titleView);
        setupPanel(view);
    }

    /**
     * Closes without counting as a cancel and still finishes the host activity.
     */
    public void finishWithAnimation() {
        cancelled = false;
        finishOnDismiss = true;
        dismissWithAnimation();
    }


    /**
     * 对Bitmap进行缩放和裁剪
     */
    public final Bitmap scaleAndCrop(Bitmap bitmap) {
        // Scales the bitmap to the screen width and then keeps its bottom 96dp. For example, with
        // a 1080 px screen, density 3 and a 540x600 bitmap, finalHeight is 288 and scale is 2.
        // That gives 1080x1200, startY is 912 and the result is 1080x288. A scaled height of 96dp
        // or less is returned uncropped.
        if (getContext() == null || bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            return null;
        }
        Bitmap scaledBitmap = bitmap;
        int finalHeight = DimenUtils.dp2px(getContext(), 96);
        float scale = ScreenUtils.getScreenWidth(getContext()) / (float) bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, false);
        if (scaledBitmap != null && scaledBitmap.getHeight() > finalHeight) {
            int startY = (scaledBitmap.getHeight() - finalHeight);
            Bitmap tmp = Bitmap.createBitmap(scaledBitmap, 0, startY, scaledBitmap.getWidth(), finalHeight, null, false);
            // createBitmap may return its source unchanged, so the intermediate bitmap is recycled
            // only when it is neither the crop result nor the caller's bitmap.
            if (scaledBitmap != tmp && scaledBitmap != bitmap) {
                scaledBitmap.recycle();
            }
            scaledBitmap = tmp;
        }
        return scaledBitmap;
    }

    /**
     * Returns null for empty input. When the result is a SpannableStringBuilder, every span except
     * ForegroundColorSpan is removed, so text colors survive and other formatting spans do not.
     */
    public final Spanned parseHtml(String content) {
        if (TextUtils.isEmpty(content)) return null;

        Spanned spanned = Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY);
        if (spanned instanceof SpannableStringBuilder) {
            Object[] spans = spanned.getSpans(0, content.length(), Object.class);
            if (spans != null) {
                for (Object span : spans) {
                    if (!(span instanceof ForegroundColorSpan)) {
                        ((SpannableStringBuilder) spanned).removeSpan(span);
                    }
                }
            }
        }
        return spanned;
    }

    public void setExtraImageListener(ExtraImageListener extraImageListener) {
        this.extraImageListener = extraImageListener;
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setPanelTextConfig(PanelTextConfig panelTextConfig) {
        this.panelTextConfig = panelTextConfig;
    }

    /**
     * A null argument is ignored and the previous listener is kept.
     */
    public void setChannelListener(ShareChannelListener channelListener) {
        if (channelListener != null) {
            this.channelListener = channelListener;
        }
    }

    public interface OnDismissListener {
        void onDismissWithCancel(DialogInterface dialog, boolean isCancel);
    }

    public interface ExtraImageListener {
        void onClick();

        void onShow();
    }

    /**
     * Holds the fragment's dismiss listener and the channel listener, so back presses and cancels
     * go back into the fragment's animated close.
     */
    public static class ShareBaseDialog extends Dialog {
        public DialogInterface.OnDismissListener dismissListener;
        public ShareChannelListener channelListener;

        public ShareBaseDialog(@NonNull Context context, @StyleRes int themeResId, DialogInterface.OnDismissListener listener, ShareChannelListener shareChannelListener) {
            super(context, themeResId);
            this.dismissListener = listener;
            this.channelListener = shareChannelListener;
        }

        /**
         * With a listener, the window is not cancelled here. The listener starts the fragment's
         * animated dismissal instead.
         */
        @Override
        public void cancel() {
            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            } else {
                super.cancel();
            }
        }

        /**
         * Reports a cancel to the channel listener, then the default handling, which cancels a
         * cancelable dialog and so reaches cancel() above.
         */
        @Override
        public void onBackPressed() {
            if (channelListener != null) {
                channelListener.share(ShareTypes.ShareChannelType.INVALID, OnShareListener.ShareStatus.CANCEL);
            }
            super.onBackPressed();
        }
    }
}
