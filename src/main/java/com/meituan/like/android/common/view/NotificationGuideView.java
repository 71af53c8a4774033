/*
 * Shows a dismissible banner that asks the user to turn on system notifications, and hides itself
 * whenever PushManager reports them enabled. A host calls setPageCid first, then one of two show
 * methods. showInChatPage shows the banner at most once ever, using a stored flag.
 * updateVisibility shows it again once a configured interval has passed since the close button was
 * last tapped. Both show paths log a view event for the current cid, sent once per cid for each
 * instance, and both buttons log a click event before hiding the banner.
 */
package com.meituan.like.android.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.horn.WowAndroidHornConfigManager;
import com.meituan.like.android.common.push.PushManager;
import com.meituan.like.android.common.utils.CIPStorageUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationGuideView extends LinearLayout {
    private static final String TAG = "NotificationGuideView";
    private static final String KEY_LAST_SHOWN_TIME = "notification_guide_last_shown_time";
    private static final String KEY_SHOWN_IN_CHAT_PAGE = "notification_guide_shown_in_chat_page";
    private static final String HORN_KEY_MIN_INTERVAL = "notification_view_show_interval";
    /**
     * Seven days in milliseconds (7 × 24 × 60 × 60 × 1000 = 604,800,000), used when the config
     * holds no interval.
     */
    private static final long DEFAULT_SHOW_INTERVAL = 7 * 24 * 60 * 60 * 1000L;
    /**
     * Cids whose view event this instance has already sent; entries are never removed, so each cid
     * is reported at most once per view.
     */
    private final List<String> reportedCidList = new ArrayList<>();
    private String cid;
    private TextView tvHint;

    public NotificationGuideView(Context context) {
        this(context, null);
    }

    public NotificationGuideView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationGuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(Context context) {
        // Inflates the layout as children of this view. The touch listener below returns true for
        // every touch that reaches this container, so touches the buttons don't take stop here and
        // never reach views behind it.
        LayoutInflater.from(context).inflate(R.layout.view_notification_guide, this, true);
        // 吃掉触摸事件
        setOnTouchListener((v, event) -> true);
        tvHint = findViewById(R.id.tv_notification_hint);

        TextView tvOpenButton = findViewById(R.id.tv_open_button);
        // Opening settings only hides the banner; only the close button stores
        // KEY_LAST_SHOWN_TIME, so this path leaves updateVisibility's interval check unchanged.
        tvOpenButton.setOnClickListener(v -> {
            // 跳转到通知设置界面
            if (getContext() != null) {
                PushManager.getInstance().jumpToNotificationSettings(getContext().getApplicationContext());
            }
            reportModuleClick("去开启");
            dismiss();
        });

        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> {
            // Stores the close time that updateVisibility measures the interval from.
            setNotificationGuideShown();
            reportModuleClick("关闭");
            dismiss();
        });
    }

    private void reportModuleClick(String buttonName) {
        // With no cid set, no click or view events are sent.
        if (!TextUtils.isEmpty(cid)) {
            Map<String, Object> map = new HashMap<>(1);
            map.put("button_name", buttonName);
            StatisticsUtils.clickEvent(this,
                    "b_smartassistant_4n31b4xf_mc",
                    cid,
                    StatisticsUtils.createValLab(map));
        }
    }

    private void reportModuleView() {
        if (!TextUtils.isEmpty(cid) && !reportedCidList.contains(cid)) {
            StatisticsUtils.viewEvent(this,
                    "b_smartassistant_4n31b4xf_mv",
                    cid);
            reportedCidList.add(cid);
        }
    }

    /**
     * 在聊天页面展示
     */
    public void showInChatPage(Context context) {
        CIPStorageUtil cipStorageUtil = CIPStorageUtil.getInstance();
        if (PushManager.getInstance().isNotificationEnabled(context)) {
            // 通知已开启
            setVisibility(View.GONE);
        } else if (cipStorageUtil.getBoolean(KEY_SHOWN_IN_CHAT_PAGE, false)) {
            // 聊天页面只展示一次
            setVisibility(View.GONE);
        } else {
            // The flag is written before the banner is shown, so every later call on the chat page
            // hides it, even if the first showing was never seen.
            cipStorageUtil.setBoolean(KEY_SHOWN_IN_CHAT_PAGE, true);
            setVisibility(View.VISIBLE);
            reportModuleView();
        }
    }

    public void updateHintText(String text) {
        if (tvHint != null) {
            tvHint.setText(text);
        }
    }

    public void updateVisibility(Context context) {
        if (PushManager.getInstance().isNotificationEnabled(context)) {
            // 通知已开启
            setVisibility(View.GONE);
        } else {
            long lastShownTime = CIPStorageUtil.getInstance().getLong(KEY_LAST_SHOWN_TIME, 0);
            long showInterval = WowAndroidHornConfigManager.getInstance().getLong(HORN_KEY_MIN_INTERVAL, DEFAULT_SHOW_INTERVAL);
            // Example with the default interval: a close three days ago gives less than seven days
            // elapsed, so the banner stays hidden. If close was never tapped, the stored time
            // defaults to 0, the elapsed time is the whole current epoch time, and the banner
            // shows.
            if (System.currentTimeMillis() - lastShownTime < showInterval) {
                // 不满足重新展示条件
                setVisibility(View.GONE);
            } else {
                setVisibility(View.VISIBLE);
                reportModuleView();
            }
        }
    }

    /**
     * Must be set before the show methods run, or their view events are skipped; setting a new cid
     * lets the same view report again.
     */
    public void setPageCid(String cid) {
        this.cid = cid;
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        setVisibility(View.GONE);
    }

    private void setNotificationGuideShown() {
        CIPStorageUtil.getInstance().setLong(KEY_LAST_SHOWN_TIME, System.currentTimeMillis());
    }
}
