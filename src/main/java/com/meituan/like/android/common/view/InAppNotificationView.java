/*
 * Shows a short-lived banner for a pass-through push message inside a given parent and then takes
 * it down again. show stores the entity, then on the UI thread binds the image, title, content and
 * optional button text, removes any earlier banner found by the shared tag, slides this one in and
 * reports its exposure. A removal is scheduled five seconds later. A tap opens the entity URL with
 * tracking parameters, reports the click and detaches the banner one second later without
 * animation. A fling of over 100 pixels in any direction slides it back up and detaches it.
 */
package com.meituan.like.android.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.notification.PassThroughNotificationEntity;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.StringUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.imageloader.shape.ImageShape;

import java.util.HashMap;
import java.util.Map;

public class InAppNotificationView extends ConstraintLayout {

    private ImageView ivIcon;

    private TextView tvTitle;

    private TextView tvContent;

    private TextView tvButton;

    /**
     * Set by show before the UI work is posted, and read by addToParent and the click handler. It
     * is null until the first valid show.
     */
    private PassThroughNotificationEntity entity;

    private static final String TAG = "InAppNotificationView";

    private GestureDetector gestureDetector;

    public InAppNotificationView(Context context) {
        this(context, null);
    }

    /**
     * Places the banner 147 dp above its final position before adding it, then sets a 54 dp top
     * margin and animates translationY to 0 over 300 ms. The cast needs a parent whose layout
     * params carry margins. Any exception, including a failed cast, is logged and the push shown
     * report is skipped.
     */
    private void addToParent(ViewGroup parent) {
        try {
            float height = ViewUtils.dp2px(getContext(), 147f);
            float startY = -height;
            setTranslationY(startY);
            parent.addView(this);
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
            layoutParams.topMargin = (int) getResources().getDimension(R.dimen.dimen_54dp);
            setLayoutParams(layoutParams);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", startY, 0);
            animator.setDuration(300);
            animator.start();
            PushChannelManager.onMessageShown(getContext(), entity.getOriginalMessage());
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "addToParent failed, error = " + e.getMessage());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_in_app_notification, this, true);
        ConstraintLayout clRootContainer = findViewById(R.id.cl_in_app_notification_root_container);
        // Taps anywhere on the root container open the notification target.
        clRootContainer.setOnClickListener(v -> onRootContainerClick());
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            // Distance in pixels, compared against the raw difference between the initial down
            // event and the current move event.
            private static final int SWIPE_THRESHOLD = 100;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // 判断滑动方向
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // 任意方向滑动都视为移除
                if (Math.abs(diffX) > SWIPE_THRESHOLD || Math.abs(diffY) > SWIPE_THRESHOLD) {
                    removeFromParent(true);
                    return true;
                }
                return false;
            }
        });
        // Returning the detector's result lets the container's own click handling run unless a
        // fling has consumed the event.
        clRootContainer.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));
        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        tvButton = findViewById(R.id.tv_goto_btn);
    }

    /**
     * Ignored until show has set an entity. Before the jump, the URL gains the lxEventReported and
     * pageSource parameters and has its utm_source replaced.
     */
    private void onRootContainerClick() {
        if (entity == null) {
            return;
        }
        String url = entity.getUrl();
        url = StringUtil.addQueryParam(url, "lxEventReported", "true");
        url = StringUtil.addQueryParam(url, "pageSource", "In-Push");
        url = StringUtil.replaceQueryParam(url, "utm_source", "in-push");
        JumpUtils.jumpAnywhere(getContext(), url);
        // 执行passthrough消息点击上报
        PushChannelManager.onMessageClicked(getContext(), entity.getOriginalMessage());
        // 延时1s后移除View
        UIHandlerUtils.runOnUiThreadDelayed(() -> removeFromParent(false), 1000);
        reportModuleClick(entity);
    }

    /**
     * With animation, the banner slides from 0 to 147 dp above and is detached only in
     * onAnimationEnd. Without animation, it is hidden and detached at once. The instanceof check
     * skips removal when the banner is already detached, so a later call from the five-second
     * timer after an earlier removal does not remove anything from the parent.
     */
    private void removeFromParent(boolean animated) {
        if (animated) {
            try {
                float height = ViewUtils.dp2px(getContext(), 147f);
                float endY = -height;
                setTranslationY(endY);
                ObjectAnimator animator = ObjectAnimator.ofFloat(this, "translationY", 0, endY);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(InAppNotificationView.this);
                        }
                    }
                });
                animator.setDuration(300);
                animator.start();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "removeFromParent failed, error = " + e.getMessage());
            }
        } else {
            setVisibility(GONE);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(InAppNotificationView.this);
            }
        }
    }

    /**
     * Sends the click analytics event with a fixed push type and the entity's strategy type. A
     * null entity sends nothing.
     */
    private void reportModuleClick(PassThroughNotificationEntity entity) {
        if (entity != null) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("push_type", "auto_ai_push");
            map.put("push_strategy_type", entity.getPushStrategyType());
            StatisticsUtils.clickEvent(this, "b_smartassistant_na6dxukw_mc",
                                       "c_smartassistant_mv7zzlk6",
                                       StatisticsUtils.createValLab(map));
        }
    }

    /**
     * Same payload as reportModuleClick, sent as a view event after addToParent returns.
     */
    private void reportModuleView(PassThroughNotificationEntity entity) {
        if (entity != null) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("push_type", "auto_ai_push");
            map.put("push_strategy_type", entity.getPushStrategyType());
            StatisticsUtils.viewEvent(this, "b_smartassistant_na6dxukw_mv",
                                      "c_smartassistant_mv7zzlk6",
                                      StatisticsUtils.createValLab(map));
        }
    }


    public InAppNotificationView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InAppNotificationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        // The tag lets a later show call find and replace this banner through findViewWithTag.
        setTag(TAG);
    }

    /**
     * Needs a non-null parent and entity, and otherwise only logs. The entity is assigned on the
     * calling thread, and the binding and adding are posted to the UI thread. The 5000 ms animated
     * removal is scheduled at call time, whether or not adding succeeds.
     */
    public void show(ViewGroup parent, PassThroughNotificationEntity entity) {
        if (parent != null && entity != null) {
            this.entity = entity;
            // 切主线程
            UIHandlerUtils.runOnUiThread(() -> {
                ImageShape imageShape = new ImageShape();
                ImageLoader.load(entity.getImageUrl())
                        .scaleType(1)
                        .shape(imageShape)
                        .placeholder(R.drawable.icon_protrait_default)
                        .error(R.drawable.icon_protrait_default)
                        .into(ivIcon);
                tvTitle.setText(entity.getTitle());
                tvContent.setText(entity.getContent());
                String buttonText = entity.getButtonText();
                if (TextUtils.isEmpty(buttonText)) {
                    tvButton.setVisibility(GONE);
                } else {
                    tvButton.setVisibility(VISIBLE);
                    tvButton.setText(buttonText);
                }
                // When this same instance is shown again, it is the view found here, so it is
                // removed and then re-added by addToParent.
                View oldView = parent.findViewWithTag(TAG);
                if (oldView != null) {
                    // 先移除之前的View
                    try {
                        parent.removeView(oldView);
                    } catch (Exception e) {
                        LogUtil.reportLoganWithTag(TAG, "remove old View 失败, error = " + e.getMessage());
                    }
                }
                addToParent(parent);
                reportModuleView(entity);
            });
            // 5s后开始动画移除当前View
            UIHandlerUtils.runOnUiThreadDelayed(() -> removeFromParent(true), 5000);
        } else {
            LogUtil.reportLoganWithTag(TAG, "show 异常, 入参为空");
        }
    }
}
