/*
 * Shows an incoming-call notification as a banner that slides down inside a parent view and later
 * removes itself. show stores the entity, then on the UI thread fills the icon, title and content,
 * drops any child tagged "CallNotificationView", animates the banner in and reports an exposure;
 * it also schedules an animated dismissal after a configured number of seconds. Tapping the banner
 * or the open button follows the entity's URL, the close button removes it at once, and a fling
 * longer than 100 px removes it with animation. Clicks and rejects go to statistics, and display
 * and click also go to the push channel.
 */
package com.meituan.like.android.common.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.push.pushservice.PushChannelManager;
import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.WowCommonHornConfigManager;
import com.meituan.like.android.common.lifecycle.AppLifecycle;
import com.meituan.like.android.common.network.modules.notification.PassThroughNotificationEntity;
import com.meituan.like.android.common.utils.JumpUtils;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.voicecall.VoiceCallActivity;
import com.sankuai.xm.base.util.ActivityUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.integration.imageloader.ImageLoader;
import com.sankuai.xm.integration.imageloader.shape.ImageShape;

import java.util.HashMap;
import java.util.Map;

public class CallNotificationView extends FrameLayout {

    private static final String TAG = "CallNotificationView";

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvContent;

    /**
     * Notification being displayed, set by show. The open-click and report paths do nothing while
     * it is null.
     */
    private PassThroughNotificationEntity entity;

    private GestureDetector gestureDetector;

    public CallNotificationView(Context context) {
        this(context, null);
    }

    public CallNotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the layout is inflated and the listeners are wired on
     * creation.
     */
    public CallNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void addToParent(ViewGroup parent) {
        try {
            // The banner starts 147 dp above its final place and slides to 0 in 300 ms. At density
            // 3 that start is -441 px.
            float startY = -ViewUtils.dp2px(getContext(), 147);
            this.setTranslationY(startY);
            parent.addView(this);
            // The cast needs the parent to supply MarginLayoutParams. If it fails, the exception
            // is caught and logged, and the banner stays added but shifted up, with no slide-in.
            ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
            lp.topMargin = (int) getResources().getDimension(R.dimen.dimen_54dp);
            setLayoutParams(lp);
            // 在手机屏幕上方创建一个消息盒子，消息盒子沿着屏幕上方弹出，让用户看到消息
            ObjectAnimator.ofFloat(this, "translationY", startY, 0).setDuration(300).start();
            // Needs entity to be set already, which show does before posting this work.
            PushChannelManager.onMessageShown(getContext(), entity.getOriginalMessage());
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "addToParent failed, error = " + e.getMessage());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_call_notification, this, true);
        View clRootContainer = findViewById(R.id.cl_call_notification_root_container);
        // Tapping the root does the same as the open button.
        clRootContainer.setOnClickListener(v -> onRootContainerClick());
        // 创建手势监听器，处理滑动
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            // 最小滑动距离
            private static final int SWIPE_THRESHOLD = 100;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Movement beyond 100 px on either axis counts as a swipe: 30 px right and 120 px
                // up dismisses the banner. Shorter flings leave the event unconsumed.
                if (Math.abs(diffX) > SWIPE_THRESHOLD || Math.abs(diffY) > SWIPE_THRESHOLD) {
                    // 滑动时直接消失，不上报已点击状态
                    removeFromParent(true);
                    return true;
                }
                return false;
            }
        });
        // Root touches go to the gesture detector, and its result decides whether the touch is
        // consumed.
        clRootContainer.setOnTouchListener((v, event) -> gestureDetector.onTouchEvent(event));

        ivIcon = findViewById(R.id.iv_icon);
        tvTitle = findViewById(R.id.tv_title);
        tvContent = findViewById(R.id.tv_content);
        View ivOpen = findViewById(R.id.iv_open);
        ivOpen.setOnClickListener(v -> {
            onRootContainerClick();
        });
        View ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> {
            // 点击关闭按钮直接消失
            removeFromParent(false);
            // Reports "reject" with the stored entity. Nothing is reported while entity is null.
            reportModuleClick(entity, "reject");
        });
    }

    private void onRootContainerClick() {
        if (entity == null) {
            return;
        }
        Activity currentActivity = AppLifecycle.getInstance().getTopActivity();
        // Navigation is skipped when there is no valid top activity or when VoiceCallActivity is
        // on top, but the click is still sent to the push channel, the banner still goes and the
        // click is still reported.
        if (ActivityUtils.isActivityValid(currentActivity)) {
            if (!(currentActivity instanceof VoiceCallActivity)) {
                JumpUtils.jumpAnywhere(getContext(), entity.getUrl());
            }
        }
        PushChannelManager.onMessageClicked(getContext(), entity.getOriginalMessage());
        // Removal waits one second and runs without animation.
        UIHandlerUtils.runOnUiThreadDelayed(() -> {
            removeFromParent(false);
        }, 1000L);
        reportModuleClick(entity, "receive");
    }

    /**
     * withAnim true slides the banner up by 147 dp over 300 ms and detaches it when the animation
     * ends; false hides and detaches it at once. Because of the getParent checks, a later call
     * from the timer, a fling or the close button only hides a banner that is already detached.
     */
    private void removeFromParent(boolean withAnim) {
        if (withAnim) {
            try {
                float startY = -ViewUtils.dp2px(getContext(), 147);
                setTranslationY(startY);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, startY);
                objectAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        setVisibility(GONE);
                        if (getParent() instanceof ViewGroup) {
                            ((ViewGroup) getParent()).removeView(CallNotificationView.this);
                        }
                    }
                });
                objectAnimator.setDuration(300);
                objectAnimator.start();
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "removeFromParent failed, error = " + e.getMessage());
            }
        } else {
            setVisibility(GONE);
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
        }
    }

    private void reportModuleClick(PassThroughNotificationEntity entity, String clickType) {
        if (entity == null) {
            return;
        }
        Map<String, Object> labMap = new HashMap<>(3);
        labMap.put("push_type", "call_push");
        labMap.put("action_type", clickType);
        // An empty strategy type is reported as "-1".
        labMap.put("push_strategy_type", StringUtils.isEmpty(entity.getPushStrategyType()) ? "-1" : entity.getPushStrategyType());
        StatisticsUtils.clickEvent(this, "b_smartassistant_na6dxukw_mc", "c_smartassistant_mv7zzlk6", StatisticsUtils.createValLab(labMap));
    }

    private void reportModuleView(PassThroughNotificationEntity entity) {
        if (entity == null) {
            return;
        }
        Map<String, Object> labMap = new HashMap<>(2);
        labMap.put("push_type", "call_push");
        labMap.put("push_strategy_type", StringUtils.isEmpty(entity.getPushStrategyType()) ? "-1" : entity.getPushStrategyType());
        StatisticsUtils.viewEvent(this, "b_smartassistant_na6dxukw_mv", "c_smartassistant_mv7zzlk6", StatisticsUtils.createValLab(labMap));
    }

    /**
     * A null parent or entity is logged, and nothing is shown or scheduled. The view work is
     * posted to the UI thread, while the dismissal timer starts counting right away.
     */
    public void show(ViewGroup parent, PassThroughNotificationEntity entity) {
        if (parent == null || entity == null) {
            LogUtil.reportLoganWithTag(TAG, "show 异常, 入参为空");
            return;
        }
        this.entity = entity;
        UIHandlerUtils.runOnUiThread(() -> {
            ImageShape imageShape = new ImageShape();
            ImageLoader.load(entity.getImageUrl()).scaleType(1).shape(imageShape).placeholder(R.drawable.icon_protrait_default).error(R.drawable.icon_protrait_default).into(ivIcon);
            tvTitle.setText(entity.getTitle());
            tvContent.setText(entity.getContent());
            // Any child carrying this tag is removed before the new banner is added, and a failure
            // there is only logged.
            View oldView = parent.findViewWithTag("CallNotificationView");
            if (oldView != null) {
                try {
                    parent.removeView(oldView);
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag(TAG, "remove old View 失败, error = " + e.getMessage());
                }
            }
            addToParent(parent);
            reportModuleView(entity);
        });
        // Display time in seconds from the config manager, defaulting to 9, so the banner slides
        // away after 9000 ms unless it was dismissed sooner.
        int time = WowCommonHornConfigManager.getInstance().getInt("call_push_display_duration", 9);
        UIHandlerUtils.runOnUiThreadDelayed(() -> {
            removeFromParent(true);
        }, time * 1000L);
    }
}
