/*
 * Lets the user pick a gender and interest tags, acting as the view half of an MVP pair. initView
 * wires each click to the presenter, and the presenter calls back into updateGenderState,
 * showTags, setTagSelected and setSubmitEnabled to redraw. Each tag is a TextView in a flex
 * layout, kept in tagViews so selection changes can find it by its label. The new-or-returning
 * flag from the launching intent picks the title texts, the submit label and the value sent with
 * the view and submit tracking events.
 */
package com.meituan.like.android.userinterest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.like.android.R;
import com.meituan.like.android.common.mvp.BaseMvpActivity;
import com.meituan.like.android.common.network.modules.userinterest.InterestListResponse;
import com.meituan.like.android.common.network.modules.userinterest.UserGender;
import com.meituan.like.android.common.network.modules.userinterest.UserInterestTag;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户兴趣偏好设置页Activity
 */
public class UserInterestActivity extends BaseMvpActivity<UserInterestView, UserInterestPresenter> implements UserInterestView {
    /**
     * Tag views in the order showTags created them; setTagSelected scans this list, so it has to
     * be rebuilt together with the flex layout's children.
     */
    public final List<TextView> tagViews = new ArrayList<>();
    /**
     * Read from the is_first_open extra in initView; false when the extra or the intent is absent.
     */
    public boolean isNewUser;

    public FrameLayout maleContainer;
    public ImageView maleIcon;
    public TextView tvMale;

    public FrameLayout femaleContainer;
    public ImageView femaleIcon;
    public TextView femaleText;

    public FrameLayout confidentialContainer;
    public ImageView confidentialIcon;
    public TextView confidentialText;

    public LinearLayout tagArea;
    public FlexboxLayout flTagList;
    public TextView submitButton;

    /**
     * Tag size and spacing in pixels, filled at the end of initView from dp values and read by
     * showTags for each tag.
     */
    public int tagWidth;
    public int tagHeight;
    public int tagMarginEnd;
    public int tagMarginBottom;

    /**
     * A null context only logs and returns. The tag list is passed only when non-null; without it
     * the presenter finds no extra and no tags are ever shown.
     */
    public static void start(Activity context, boolean isFirstOpen, InterestListResponse interestListResponse) {
        if (context == null) {
            LogUtil.reportLoganWithTag("UserInterestActivity", "打开失败, context参数为空");
            return;
        }

        Intent intent = new Intent(context, UserInterestActivity.class);
        // The flag key must match the one read in initView, and the tag list key must match the
        // one read by the presenter's attachView.
        intent.putExtra("is_first_open", isFirstOpen);
        if (interestListResponse != null) {
            intent.putExtra("user_interest_tag_list", interestListResponse);
        }

        context.startActivity(intent);
    }

    @Override
    public UserInterestPresenter createPresenter() {
        return new UserInterestPresenterImpl();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_interest;
    }

    @Override
    public int getNavigationBarColor() {
        return Color.parseColor("#2D3037");
    }

    /**
     * The intent flag is read first because the title, subtitle, submit label and trackPageView
     * all depend on it.
     */
    @Override
    public void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            isNewUser = intent.getBooleanExtra("is_first_open", false);
        }

        TextView title = findViewById(R.id.tv_title);
        title.setText(isNewUser ? "欢迎来到Wow" : "欢迎回到Wow");
        TextView subTitle = findViewById(R.id.tv_sub_title);
        subTitle.setText(isNewUser ? "完善信息后，推荐会更加准确哦" : "完善信息后，聊天效果会更好哦");

        // 跳过
        TextView skipButton = findViewById(R.id.tv_skip);
        skipButton.setOnClickListener(v -> getPresenter().onSkip());

        // 性别 - 男
        LinearLayout maleViewGroup = findViewById(R.id.ll_gender_male);
        // Each gender row only reports the choice; the presenter decides which rows to redraw and
        // whether submit is enabled.
        maleViewGroup.setOnClickListener(v -> getPresenter().selectGender(UserGender.MALE));
        maleContainer = findViewById(R.id.fl_gender_male);
        maleIcon = findViewById(R.id.iv_gender_male);
        tvMale = findViewById(R.id.tv_gender_male);

        // 性别 - 女
        LinearLayout femaleLayout = findViewById(R.id.ll_gender_female);
        femaleLayout.setOnClickListener(v -> getPresenter().selectGender(UserGender.FEMALE));
        femaleContainer = findViewById(R.id.fl_gender_female);
        femaleIcon = findViewById(R.id.iv_gender_female);
        femaleText = findViewById(R.id.tv_gender_female);

        // 性别 - 保密
        LinearLayout confidentialLayout = findViewById(R.id.ll_gender_confidential);
        confidentialLayout.setOnClickListener(v -> getPresenter().selectGender(UserGender.CONFIDENTIAL));
        confidentialContainer = findViewById(R.id.fl_gender_confidential);
        confidentialIcon = findViewById(R.id.iv_gender_confidential);
        confidentialText = findViewById(R.id.tv_gender_confidential);

        tagArea = findViewById(R.id.ll_tag_list_area);
        flTagList = findViewById(R.id.fl_tag_list);
        submitButton = findViewById(R.id.tv_submit_button);
        submitButton.setText(isNewUser ? "开启Wow之旅" : "确认");
        // The presenter enables this button through setSubmitEnabled once a gender is chosen.
        submitButton.setOnClickListener(v -> getPresenter().submit());

        // Sent once per initView, after isNewUser is known, so the event carries New or Old.
        trackPageView();


        tagWidth = ViewUtils.dp2px(this, 96.0f);
        tagHeight = ViewUtils.dp2px(this, 49.0f);
        tagMarginEnd = ViewUtils.dp2px(this, 12.0f);
        tagMarginBottom = ViewUtils.dp2px(this, 12.0f);
    }

    /**
     * On each change the presenter passes the previously chosen gender with false; before the
     * first pick that is UNSELECTED, which reaches the default branch and changes nothing.
     */
    @Override
    public void updateGenderState(UserGender gender, boolean isSelected) {
        switch (gender) {
            case MALE:
                updateMaleState(isSelected);
                break;
            case FEMALE:
                updateFemaleState(isSelected);
                break;
            case CONFIDENTIAL:
                updateConfidentialState(isSelected);
                break;
            default:
        }
    }

    @Override
    public void showTags(List<UserInterestTag> tagList) {
        if (tagList != null && !tagList.isEmpty()) {
            // Old views are cleared from both the list and the layout first, so repeated calls
            // replace the tags rather than adding duplicates.
            tagViews.clear();
            flTagList.removeAllViews();

            tagArea.setVisibility(View.VISIBLE);

            for (UserInterestTag interestTag : tagList) {
                TextView tagView = new TextView(this);
                tagView.setText(interestTag.getName());
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
                tagView.setTextColor(Color.parseColor("#FFFFFF"));
                tagView.setMaxLines(1);
                tagView.setGravity(Gravity.CENTER);
                tagView.setIncludeFontPadding(false);
                tagView.setBackground(getDrawable(R.drawable.bg_user_interest_tag));
                // The lambda captures this loop's tag, so each view reports its own tag to the
                // presenter.
                tagView.setOnClickListener(v -> {
                    onTagClicked(interestTag, v);
                });

                // Every tag gets the same fixed 96 by 49 dp box, with 12 dp gaps to its right and
                // below.
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(tagWidth, tagHeight);
                layoutParams.setMargins(0, 0, tagMarginEnd, tagMarginBottom);
                tagView.setLayoutParams(layoutParams);
                flTagList.addView(tagView);
                tagViews.add(tagView);
            }
        } else {
            // Null or empty lists also clear both, then hide the whole tag area.
            tagViews.clear();
            flTagList.removeAllViews();

            tagArea.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTagSelected(UserInterestTag tag, boolean selected) {
        // Does nothing for a null tag or before any tags are shown.
        if (tag == null || tagViews.isEmpty()) {
            return;
        }

        for (TextView tagView : tagViews) {
            // Views are matched by label text, so every tag view whose text equals the tag's name
            // is updated; two tags with the same name change together.
            if (tag.getName().equals(tagView.getText().toString())) {
                tagView.setBackground(getDrawable(selected ? R.drawable.bg_user_interest_tag_selected : R.drawable.bg_user_interest_tag));
            }
        }
    }

    @Override
    public void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
        // The leading hex byte is the alpha: 0xE6 gives nearly opaque text when enabled, 0x4D
        // faded text when disabled.
        submitButton.setTextColor(Color.parseColor(enabled ? "#E6000000" : "#4D000000"));
    }

    public final void trackPageView() {
        Map<String, Object> msMap = new HashMap<>(1);
        msMap.put("button_name", isNewUser ? "New" : "Old");
        StatisticsUtils.viewEvent(this, "b_smartassistant_myejqmok_mv", "c_smartassistant_0j38vt59", StatisticsUtils.createValLab(msMap));
    }

    @Override
    public void trackSubmitClick(UserGender gender, List<String> tagNames) {
        // Only MALE and FEMALE get their own names; CONFIDENTIAL and UNSELECTED both report
        // Unknown.
        String buttonName;
        switch (gender) {
            case MALE:
                buttonName = "Male";
                break;
            case FEMALE:
                buttonName = "Female";
                break;
            default:
                buttonName = "Unknown";
                break;
        }
        StringBuilder builder = new StringBuilder();
        // Joins names with commas and no trailing comma: a, b, c becomes "a,b,c"; a null or empty
        // list gives an empty string.
        if (tagNames != null && !tagNames.isEmpty()) {
            for (int i = 0; i < tagNames.size(); i++) {
                builder.append(tagNames.get(i));
                if (i < tagNames.size() - 1) {
                    builder.append(",");
                }
            }
        }
        String selectedTags = builder.toString();

        Map<String, Object> msMap = new HashMap<>(3);
        msMap.put("button_name", isNewUser ? "New" : "Old");
        msMap.put("gender", buttonName);
        msMap.put("label_name", selectedTags);
        StatisticsUtils.clickEvent(this, "b_smartassistant_myejqmok_mc", "c_smartassistant_0j38vt59", StatisticsUtils.createValLab(msMap));
    }

    /**
     * Not calling super keeps the system back action from finishing this page.
     */
    @Override
    public void onBackPressed() {
        // 空实现
    }

    /**
     * The three state methods differ only in their views and icons: selected swaps in the selected
     * background and icon and an opaque text color; unselected restores the defaults with
     * semi-transparent white text.
     */
    public final void updateMaleState(boolean isSelected) {
        maleContainer.setBackground(getDrawable(isSelected ? R.drawable.bg_user_interest_gender_selected : R.drawable.bg_user_interest_gender));
        maleIcon.setImageResource(isSelected ? R.drawable.icon_male_selected : R.drawable.icon_male);
        tvMale.setTextColor(Color.parseColor(isSelected ? "#FFEBBA" : "#99FFFFFF"));
    }

    public final void updateFemaleState(boolean isSelected) {
        femaleContainer.setBackground(getDrawable(isSelected ? R.drawable.bg_user_interest_gender_selected : R.drawable.bg_user_interest_gender));
        femaleIcon.setImageResource(isSelected ? R.drawable.icon_female_selected : R.drawable.icon_female);
        femaleText.setTextColor(Color.parseColor(isSelected ? "#FFEBBA" : "#99FFFFFF"));
    }

    public final void updateConfidentialState(boolean isSelected) {
        confidentialContainer.setBackground(getDrawable(isSelected ? R.drawable.bg_user_interest_gender_selected : R.drawable.bg_user_interest_gender));
        confidentialIcon.setImageResource(isSelected ? R.drawable.icon_confidential_selected : R.drawable.icon_confidential);
        confidentialText.setTextColor(Color.parseColor(isSelected ? "#FFEBBA" : "#99FFFFFF"));
    }

    /**
     * The clicked view is not used; toggling and redrawing are left to the presenter.
     */
    private void onTagClicked(UserInterestTag tag, View view) {
        getPresenter().toggleTag(tag);
    }
}
