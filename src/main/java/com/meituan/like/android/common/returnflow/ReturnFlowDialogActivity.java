/*
 * Shows a dialog-style screen that promotes one agent, built from an AgentInfo passed in the
 * launching Intent. start packs the AgentInfo as a Parcelable extra. onCreate unpacks it and
 * closes at once if it is missing; otherwise it fills in the background image, name and
 * description. The background is loaded only after layout, because its target height is derived
 * from the measured width. The chat button reports a click tagged with the agent id, opens the
 * agent's chat page and closes this screen; the close icon just finishes.
 */
package com.meituan.like.android.common.returnflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.base.BaseActivity;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.ImageLoader;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.im.ChatPageActivity;
import com.sankuai.xm.base.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class ReturnFlowDialogActivity extends BaseActivity {
    private static final String TAG = "ReturnFlowDialogActivity";
    private static final String PARAM_AGENT_INFO = "agent_info";
    /**
     * Set once in onCreate from the Intent extra; the click listeners, the background loader and
     * getPageViewCustomData all read it afterwards.
     */
    private AgentInfo agentInfo;
    private final ImageLoader imageLoader = new ImageLoader();

    public static void start(Context context,
                             AgentInfo agentInfo) {
        // The context is needed to launch the screen and the AgentInfo is the only data it shows,
        // so a null for either just logs and starts nothing.
        if (context == null || agentInfo == null) {
            LogUtil.reportLoganWithTag(TAG, "start 失败, 入参不合法");
            return;
        }

        Intent intent = new Intent(context, ReturnFlowDialogActivity.class);
        intent.putExtra(PARAM_AGENT_INFO, agentInfo);
        context.startActivity(intent);
    }

    @Override
    public Map<String, Object> getPageViewCustomData() {
        Map<String, Object> customData = new HashMap<>();
        // Tags the page-view data with the agent id, so it relies on onCreate having already set
        // agentInfo.
        customData.put("agent_id", agentInfo.agentId);
        return customData;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_flow);
        agentInfo = getIntent().getParcelableExtra(PARAM_AGENT_INFO);
        // Without the extra there is nothing to show, so the screen closes instead of rendering
        // empty views.
        if (agentInfo == null) {
            LogUtil.reportLoganWithTag(TAG, "onCreate, agentInfo为空, 关闭页面");
            finish();
            return;
        }
        // 背景图
        ImageView ivAgentBg = findViewById(R.id.iv_agent_bg);
        // 作为背景图时, 根据其宽度获取按比例缩放的高度
        ivAgentBg.post(() -> {
            // Runs inside post so the view has been laid out; read any earlier, getWidth would
            // return 0. The height scales the width by 364/312 and adds 1 before the int cast
            // truncates. For example, width 624 gives 2 × 364 + 1 = 729.
            int width = ivAgentBg.getWidth();
            // 原图比例为 w/h = 312/364
            int destHeight = (int) (((float) width / (float) 312) * 364 + 1);
            if (!StringUtils.isNotEmpty(agentInfo.backGroundImgUrl)
                    && ImageLoader.isVenusUrl(agentInfo.backGroundImgUrl)) {
                // venus 图片按宽度缩放并裁剪到目标高度
                String cropSuffix = "@" + width + "w" + "|0_0_" + width + "_" + destHeight + "a";
                // Appends a suffix built from the measured width and destHeight; for width 624 it
                // reads "@624w|0_0_624_729a".
                String venusUrl = agentInfo.backGroundImgUrl + cropSuffix;
                imageLoader.load(this, venusUrl, ivAgentBg);
            } else {
                // In this branch the URL is loaded exactly as stored in agentInfo.
                imageLoader.load(this, agentInfo.backGroundImgUrl, ivAgentBg);
            }
        });
        // 智能体名称
        TextView tvAgentName = findViewById(R.id.tv_agent_name);
        tvAgentName.setText(agentInfo.name);
        // 智能体描述
        TextView tvAgentDesc = findViewById(R.id.tv_agent_desc);
        tvAgentDesc.setText(agentInfo.description);
        // 前往对话
        TextView tvGotoChat = findViewById(R.id.tv_goto_chat);
        tvGotoChat.setOnClickListener(view -> {
            Map<String, Object> valLab = new HashMap<>(1);
            valLab.put("agent_id", agentInfo.agentId);
            // The click is reported before navigating and carries the same agent id as the
            // page-view data.
            StatisticsUtils.clickEvent(this,
                    "b_smartassistant_h689xftm_mc",
                    getPageCid(), StatisticsUtils.createValLab(valLab));
            // 打开智能体对话页
            ChatPageActivity.open(this, agentInfo, "Password");
            // Finishing after opening chat removes this dialog, so going back from the chat page
            // does not return to it.
            finish();
        });
        // 关闭返流提示弹窗
        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(view -> finish());
    }

    @Override
    public String getPageCid() {
        // This page id is sent as the cid of the chat-button click.
        return "c_smartassistant_egkv9pnp";
    }
}
