/*
 * Adds an "inspiration" button to the send panel that opens a 258 dp option view. The option view
 * loads its content each time the panel opens and can close the panel through its own close
 * listener. `isOpened` mirrors the open state so `refreshAfflatusOptionView` can tell the option
 * view whether a new request is needed.
 */
package com.sankuai.xm.imui.common.panel.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.ViewUtils;
import com.sankuai.xm.imui.common.panel.plugin.helper.StatisticsHelper;
import com.sankuai.xm.imui.common.panel.plugin.view.afflatus.AfflatusOptionView;

public class AfflatusPlugin extends Plugin {
    /**
     * Set in `onOpen` and cleared in `onClose`; it is read only by `refreshAfflatusOptionView`.
     */
    private boolean isOpened = false;

    public AfflatusPlugin(Context context) {
        this(context, null);
    }

    public AfflatusPlugin(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AfflatusPlugin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPluginFocusable(true);
        setPluginClickClosable(true);
        setUseKeyboardHeight(false);

        // 扩展面板
        setOnClickListener(v -> {
            if (isOpen()) {
                close();
            } else {
                open();
                // The click is reported only when the panel is being opened, not when it is
                // closed.
                StatisticsHelper.reportAfflatusPluginClick(this, sessionContext, true);
            }
        });

    }

    @Override
    public int getPluginIcon() {
        return R.drawable.icon_afflatus_open;
    }

    @Override
    public String getPluginName() {
        return "灵感";
    }

    @Override
    public int optionViewHeight() {
        return ViewUtils.dp2px(getContext(), 258);
    }

    @Override
    public boolean openStatusResumeInput() {
        return true;
    }

    @Override
    public View onCreateOptionView(LayoutInflater inflater, ViewGroup parent) {
        if (parent == null) {
            return null;
        }

        AfflatusOptionView afflatusOptionView = new AfflatusOptionView(parent.getContext(), sessionContext, optionViewHeight());
        return afflatusOptionView;
    }

    @Override
    public void onOpen() {
        isOpened = true;
        setPluginDefaultIconRes(R.drawable.icon_afflatus_close);
        // Posted so the option view exists before the close listener is attached and the content
        // request starts; if the view is of another type, nothing happens.
        post(() -> {
            if (getOptionView() instanceof AfflatusOptionView) {
                ((AfflatusOptionView) getOptionView()).setOnCloseListener((view) -> {
                    close();
                });
                ((AfflatusOptionView) getOptionView()).startRequestAfflatusContent(false);
            }
        });
    }

    @Override
    public void onClose() {
        super.onClose();
        isOpened = false;
        setPluginDefaultIconRes(R.drawable.icon_afflatus_open);
    }

    /**
     * Passes the current open state so the option view can reset whether it needs to request
     * content again.
     */
    public void refreshAfflatusOptionView() {
        if (getOptionView() instanceof AfflatusOptionView) {
            ((AfflatusOptionView) getOptionView()).resetNeedRequestStatus(isOpened);
        }
    }

}
