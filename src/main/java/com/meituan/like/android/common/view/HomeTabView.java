/*
 * Renders one tab of the home tab bar from a server tab configuration and exposes the routing data
 * derived from it. setHomePageTabConfig stores the config, turns its page key into a numeric tab
 * code and a fragment tag, and chooses between the text label and the icon. The red dot and the
 * tag badge exclude each other, because each setter hides the other's view. Selection only
 * recolours the label between two colours that are resolved once during construction.
 */
package com.meituan.like.android.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.tabconfig.HomePageTabConfig;

public class HomeTabView extends ConstraintLayout {

    private TextView tvTabName;

    private ImageView ivTabIcon;

    private ImageView ivTabRedDot;

    private TextView tvTag;

    /**
     * Label colour when selected. It is resolved together with unSelectColor in initView and read
     * only by setTabSelected.
     */
    private int selectColor;

    private int unSelectColor;

    /**
     * Stays empty until a known page key is mapped, and the create-agent tab also leaves it empty.
     */
    private String fragmentTag = "";

    /**
     * Zero until a known page key is mapped. An unrecognised or empty key leaves both this and
     * fragmentTag at their previous values.
     */
    private int tabCode;

    public HomePageTabConfig.TabConfig homePageTabConfig;

    public HomeTabView(Context context) {
        this(context, null);
    }

    /**
     * Every constructor reaches this through the three-argument one, so the child views and
     * colours exist before any setter is called.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_home_tab, this, true);
        tvTabName = findViewById(R.id.tv_tab_name);
        ivTabIcon = findViewById(R.id.iv_tab_icon);
        ivTabRedDot = findViewById(R.id.iv_tab_red_dot);
        tvTag = findViewById(R.id.tv_tag);
        selectColor = ContextCompat.getColor(context, R.color.white);
        unSelectColor = ContextCompat.getColor(context, R.color.white_66);
    }


    public boolean isDefaultSelected() {
        if (homePageTabConfig != null) {
            return homePageTabConfig.isDefaultSelected();
        }
        return false;
    }

    /**
     * Visibility is first reset to label shown and icon hidden, so a config that replaces a
     * create-agent one brings the label back. For example "user_center" yields tab code 3 and tag
     * "mine_fragment". A null config only resets visibility.
     */
    public void setHomePageTabConfig(HomePageTabConfig.TabConfig homePageTabConfig) {
        this.homePageTabConfig = homePageTabConfig;
        if (ivTabIcon != null) {
            ivTabIcon.setVisibility(GONE);
        }
        if (tvTabName != null) {
            tvTabName.setVisibility(VISIBLE);
        }
        if (homePageTabConfig != null && !TextUtils.isEmpty(homePageTabConfig.getTabPage())) {
            switch (homePageTabConfig.getTabPage()) {
                case "discover":
                    tabCode = 2;
                    fragmentTag = "surprise_fragment";
                    break;
                case "feed_stream":
                    tabCode = 5;
                    fragmentTag = "feed_stream_fragment";
                    break;
                case "session_list":
                    tabCode = 1;
                    fragmentTag = "chat_fragment";
                    break;
                case "user_center":
                    tabCode = 3;
                    fragmentTag = "mine_fragment";
                    break;
                // Shows only the icon and leaves no fragment tag for this tab.
                case "create_agent":
                    tabCode = 4;
                    fragmentTag = "";
                    if (tvTabName != null) {
                        tvTabName.setVisibility(GONE);
                    }
                    if (ivTabIcon != null) {
                        ivTabIcon.setVisibility(VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
        // The name is set even when the create-agent branch has hidden the label.
        if (tvTabName != null && homePageTabConfig != null) {
            tvTabName.setText(homePageTabConfig.getTabName());
        }
    }

    /**
     * Showing or hiding the dot always hides the tag badge.
     */
    public void setTabRedDotVisible(boolean visible) {
        if (ivTabRedDot != null) {
            ivTabRedDot.setVisibility(visible ? VISIBLE : GONE);
        }
        if (tvTag != null) {
            tvTag.setVisibility(GONE);
        }
    }

    public void setTabSelected(boolean selected) {
        if (tvTabName != null) {
            tvTabName.setTextColor(selected ? selectColor : unSelectColor);
        }
    }

    /**
     * Empty or null text hides the badge. In every case the red dot is hidden.
     */
    public void setTabTagText(String aiName) {
        if (tvTag != null) {
            if (TextUtils.isEmpty(aiName)) {
                tvTag.setVisibility(GONE);
            } else {
                tvTag.setVisibility(VISIBLE);
                tvTag.setText(aiName);
            }
        }
        if (ivTabRedDot != null) {
            ivTabRedDot.setVisibility(GONE);
        }
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public int getTabCode() {
        return tabCode;
    }

    /**
     * Returns true for every configuration, including the create-agent tab.
     */
    public boolean isFragmentPage() {
        return true;
    }

    public HomePageTabConfig.TabConfig getTabConfig() {
        return homePageTabConfig;
    }
}
