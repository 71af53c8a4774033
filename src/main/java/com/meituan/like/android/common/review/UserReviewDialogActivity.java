/*
 * Shows a rating prompt with three exits: close it, open the feedback page, or open an app store.
 * The store Intent and an optional source page cid arrive as extras from start. onCreate closes at
 * once if the store Intent is missing; otherwise it wires up the buttons and reports one exposure.
 * Both the exposure and the button clicks are reported under the source page cid, so nothing is
 * reported when that cid is absent. Each button finishes the screen whether or not its target
 * opened.
 */
package com.meituan.like.android.common.review;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.msc.MSCHelper;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;

import java.util.HashMap;
import java.util.Map;

public class UserReviewDialogActivity extends BaseActivity {
    private static final String TAG = "UserReviewDialogActivity";
    private static final String PARAM_ORIG_PAGE_CID = "orig_page_cid";
    private static final String PARAM_APP_MARKET_INTENT = "app_market_intent";

    /**
     * Store Intent chosen by the caller; startActivity receives it as it is when the review button
     * is tapped.
     */
    private Intent appMarketIntent;
    /**
     * Null or empty when the launcher gave no cid, which turns both report methods into log-only
     * returns.
     */
    private String origPageCid;

    @Override
    public boolean disableAutoPV() {
        // Returns true here; this screen reports its own exposure through reportDialogShow, under
        // the source page's cid.
        return true;
    }

    /**
     * 触发点击事件的打点
     */
    private void reportDialogButtonClick(String buttonName) {
        // Clicks are attributed to the page that opened the dialog, so without its cid nothing is
        // sent.
        if (TextUtils.isEmpty(origPageCid)) {
            LogUtil.reportLoganWithTag(TAG, "reportDialogShow, origPageCid为空, 不上报");
            return;
        }
        Map<String, Object> valLab = new HashMap<>(1);
        // buttonName is the label passed by the caller, either "反馈问题" or "好评鼓励".
        valLab.put("button_name", buttonName);
        StatisticsUtils.clickEvent(this,
                "b_smartassistant_43o3z4d6_mc", origPageCid,
                StatisticsUtils.createValLab(valLab));
    }

    /**
     * 触发曝光事件的打点
     */
    private void reportDialogShow() {
        if (TextUtils.isEmpty(origPageCid)) {
            LogUtil.reportLoganWithTag(TAG, "reportDialogShow, origPageCid为空, 不上报");
            return;
        }
        StatisticsUtils.viewEvent(this,
                "b_smartassistant_43o3z4d6_mv", origPageCid);
    }

    /**
     * @param context       宿主界面
     * @param appMarketIntent 应用商店的 Intent
     * @param fromPageCid   来源页面
     */
    public static void start(Context context, Intent appMarketIntent, String fromPageCid) {
        // Without a context nothing can be started, and without a store Intent the review button
        // would have no target, so either being null aborts.
        if (context == null || appMarketIntent == null) {
            LogUtil.reportLoganWithTag(TAG, "start 失败, 入参不合法");
            return;
        }

        Intent intent = new Intent(context, UserReviewDialogActivity.class);
        intent.putExtra(PARAM_APP_MARKET_INTENT, appMarketIntent);
        // An empty cid is not put into the Intent, so getStringExtra in onCreate returns null for
        // it.
        if (!TextUtils.isEmpty(fromPageCid)) {
            intent.putExtra(PARAM_ORIG_PAGE_CID, fromPageCid);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_review);
        appMarketIntent = getIntent().getParcelableExtra(PARAM_APP_MARKET_INTENT);
        if (appMarketIntent == null) {
            LogUtil.reportLoganWithTag(TAG, "onCreate, appMarketIntent 为空, 关闭页面");
            finish();
            return;
        }
        origPageCid = getIntent().getStringExtra(PARAM_ORIG_PAGE_CID);
        // 关闭按钮
        ImageView ivClose = findViewById(R.id.iv_dialog_close);
        ivClose.setOnClickListener(view -> finish());
        // 意见反馈
        TextView btnFeedBack = findViewById(R.id.btn_feed_back);
        btnFeedBack.setOnClickListener(view -> {
            // The feedback address comes from MSCHelper and is opened with a generic view Intent.
            Intent feedbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(MSCHelper.buildFeedbackUrl()));
            // startActivity throws when no app handles the Intent; the catch logs it, and the
            // click is reported only when the start succeeded.
            try {
                startActivity(feedbackIntent);
                reportDialogButtonClick("反馈问题");
            } catch (Exception e) {
                LogUtil.reportLoganWithTag(TAG, "打开意见反馈页失败, error = " + e.getLocalizedMessage());
            }
            // Sits after the try, so the dialog closes even when the feedback page failed to open.
            finish();
        });
        // 提交评价
        TextView btnSubmitReview = findViewById(R.id.btn_submit_review);
        btnSubmitReview.setOnClickListener(view -> {
            if (appMarketIntent != null) {
                try {
                    // Same pattern as feedback: the store is started first, and the click is
                    // reported only if that did not throw.
                    startActivity(appMarketIntent);
                    reportDialogButtonClick("好评鼓励");
                } catch (Exception e) {
                    LogUtil.reportLoganWithTag(TAG, "跳转应用商店失败, error = " + e.getLocalizedMessage());
                }
            }
            // Closes the dialog whether or not the store opened.
            finish();
        });

        // The exposure is reported once per onCreate, after the views are wired up, and only when
        // the store Intent was present.
        reportDialogShow();
    }
}
