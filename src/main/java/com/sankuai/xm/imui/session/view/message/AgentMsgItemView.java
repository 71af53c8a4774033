/*
 * Shows an agent profile card whose description is either collapsed to three lines or expanded in
 * full, with an arrow that switches between the two. bindAgentInfo fills the text once per view.
 * When no shortened text is supplied, requestEllipsisCheck waits for layout and updateDescEllipsis
 * cuts the full text to what fitted, stores it as shrinkDesc and tells the listener whether the
 * text overflowed. A tap on the description container calls toggleExpand, which flips expanded and
 * calls animateDescText. That method animates the text height while a card margin keeps the outer
 * size steady, and a posted updateArrowPosition then moves the arrow.
 */
package com.sankuai.xm.imui.session.view.message;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;

import java.lang.ref.WeakReference;

public class AgentMsgItemView extends FrameLayout {
    /**
     * Kept so that a new toggle can cancel a height animation still running, because two animators
     * writing the same layout params would fight.
     */
    public ValueAnimator heightAnimator;
    public TextView descView;
    /**
     * fullDesc is the trimmed complete text. shrinkDesc is either supplied by the AgentInfo or
     * derived in updateDescEllipsis, and it is what the collapsed state shows.
     */
    public String fullDesc;
    public String shrinkDesc;
    public boolean expanded;
    public ImageView expandArrow;
    /**
     * Set on the first successful bind and never cleared, so later binds refresh only the arrow
     * and keep the text and expand state the user chose.
     */
    public boolean bound;
    /**
     * The listener is held weakly, so the caller must keep its own strong reference or callbacks
     * silently stop once it is collected.
     */
    public WeakReference<OnExpandStatusChangeListener> expandListener;

    public AgentMsgItemView(Context context) {
        this(context, null);
    }



    public interface OnExpandStatusChangeListener {
        void onExpandClick(boolean isExpand);

        void onExpandableStatusChange(boolean isExpandable, String summary);
    }

    public AgentMsgItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgentMsgItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.xm_sdk_chat_agent_profile_msg, this, true);
        // Registering a listener that does nothing still makes the whole item clickable, so taps
        // on it stop here.
        setOnClickListener(AgentMsgItemView::onItemClick);
        // The description container gets a fixed width of screen width minus 88dp, so line breaks,
        // and with them the ellipsis math, depend only on the screen.
        int maxWidth = ViewUtils.getScreenWidth(getContext()) - ViewUtils.dp2px(getContext(), 88);
        descView = findViewById(R.id.tv_desc);
        expandArrow = findViewById(R.id.iv_expand_arrow);
        RelativeLayout descContainer = findViewById(R.id.ll_desc_container);
        ViewGroup.LayoutParams descLp = descContainer.getLayoutParams();
        descLp.width = maxWidth;
        descContainer.setLayoutParams(descLp);
        descContainer.setOnClickListener(this::toggleExpand);
    }

    private void toggleExpand(View v) {
        // An invisible arrow means bindAgentInfo found the text not expandable, so taps on the
        // description are ignored.
        if (expandArrow == null || expandArrow.getVisibility() != View.VISIBLE) {
            return;
        }
        expanded = !expanded;
        expandArrow.setImageDrawable(
                getContext().getDrawable(expanded ? R.drawable.icon_brown_up_arrow : R.drawable.icon_brown_down_arrow));
        if (expandListener != null && expandListener.get() != null) {
            expandListener.get().onExpandClick(expanded);
        }
        animateDescText(expanded);
    }


    @SuppressLint("SetTextI18n")
    public final void animateDescText(boolean isExpand) {
        // Measures at the current width with an UNSPECIFIED height spec (mode 0), which gives the
        // full height of the old text before it is swapped.
        descView.measure(
                View.MeasureSpec.makeMeasureSpec(descView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, 0));
        int start = descView.getMeasuredHeight();
        String text = isExpand ? fullDesc : shrinkDesc;
        descView.setText("简介：" + text);
        descView.setMaxLines(isExpand ? Integer.MAX_VALUE : 3);
        descView.measure(
                View.MeasureSpec.makeMeasureSpec(descView.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, 0));
        // The second measurement uses the new text and line limit, so start and end are the
        // heights before and after the switch. For example, 3 lines at 60px growing to 8 lines at
        // 160px gives deltaV = 100.
        int end = descView.getMeasuredHeight();
        int deltaV = end - start;

        CardView cardView = findViewById(R.id.root_card_view);
        int startMargin = ViewUtils.dp2px(getContext(), 16);
        // When the text grows, the card's bottom margin is first set to the full growth. Then, on
        // each frame, onHeightAnimationUpdate shrinks the margin by as much as the text has grown,
        // so text height plus margin stays at end and the list row does not jump. Collapsing
        // (deltaV <= 0) leaves the margin alone.
        if (deltaV > 0) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) cardView.getLayoutParams();
            layoutParams.setMargins(0, startMargin, 0, deltaV);
            cardView.setLayoutParams(layoutParams);
        }

        // Posted so the arrow is placed against the layout of the new text rather than the old
        // one.
        descView.post(() -> updateArrowPosition(deltaV));

        if (heightAnimator != null && heightAnimator.isRunning()) {
            heightAnimator.cancel();
        }
        // Animates from the measured start height to the measured end height over 250ms, writing
        // the height straight into descView's layout params.
        heightAnimator = ValueAnimator.ofInt(start, end);
        heightAnimator.addUpdateListener(animation -> onHeightAnimationUpdate(deltaV, cardView, startMargin, end, animation));
        heightAnimator.setDuration(250L);
        heightAnimator.start();
    }


    private void onHeightAnimationUpdate(int deltaV, CardView cardView, int startMargin, int end, ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        ViewGroup.LayoutParams descViewLayoutParams = descView.getLayoutParams();
        descViewLayoutParams.height = value;
        descView.setLayoutParams(descViewLayoutParams);

        if (deltaV > 0) {
            LayoutParams layoutParams = (LayoutParams) cardView.getLayoutParams();
            // With value running from start to end, the margin runs from deltaV down to 0. In the
            // example above it is 100px at the first frame and 0 at the last.
            layoutParams.setMargins(0, startMargin, 0, end - value);
            cardView.setLayoutParams(layoutParams);
        }
    }

    private void updateArrowPosition(int deltaV) {
        Layout layout = descView.getLayout();
        if (layout == null) {
            return;
        }

        int lineCount = layout.getLineCount();
        float lastLineWidth = layout.getLineWidth(lineCount - 1);
        int elideSafeMarginPx = ViewUtils.dp2px(getContext(), 14);
        int maxWidth = descView.getWidth() - descView.getPaddingLeft() - descView.getPaddingRight();
        // True when the last line ends within 14dp of the right edge, where an arrow aligned to
        // the text bottom would overlap the final characters.
        boolean nearEllipsis = (maxWidth - lastLineWidth) < elideSafeMarginPx;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expandArrow.getLayoutParams();
        // Only an expansion whose last line is nearly full moves the arrow under the text. In
        // every other case it returns to the text's bottom-right corner with a 2dp bottom margin.
        if (nearEllipsis && deltaV > 0) {
            params.removeRule(RelativeLayout.ALIGN_BOTTOM);
            params.addRule(RelativeLayout.BELOW, R.id.tv_desc);
            params.setMargins(0, 0, 0, 0);
            expandArrow.setLayoutParams(params);
        } else {
            params.removeRule(RelativeLayout.BELOW);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.tv_desc);
            params.setMargins(0, 0, 0, ViewUtils.dp2px(getContext(), 2));
            expandArrow.setLayoutParams(params);
        }
    }

    public static void onItemClick(View view) {
    }

    @SuppressLint("SetTextI18n")
    public void bindAgentInfo(AgentInfo agentInfo) {
        if (agentInfo == null) {
            return;
        }
        // The arrow's visibility and direction follow the AgentInfo on every bind, even though the
        // text itself is set only on the first bind.
        expandArrow.setVisibility(agentInfo.isAgentDescExpandable ? View.VISIBLE : View.INVISIBLE);
        expandArrow.setImageDrawable(getContext().getDrawable(agentInfo.isAgentDescExpanded ? R.drawable.icon_brown_up_arrow : R.drawable.icon_brown_down_arrow));
        if (!bound) {
            bound = true;
            expanded = agentInfo.isAgentDescExpanded;
            fullDesc = agentInfo.description;
            if (!TextUtils.isEmpty(fullDesc)) {
                fullDesc = fullDesc.trim();
            }
            shrinkDesc = agentInfo.shrinkDescription;

            // Without a supplied short text, the full text is shown first and the short version is
            // worked out after layout. With one, the chosen text is shown directly with a
            // three-line limit while collapsed.
            if (TextUtils.isEmpty(shrinkDesc)) {
                descView.setText("简介：" + fullDesc);
                requestEllipsisCheck();
            } else {
                descView.setText("简介：" + (expanded ? fullDesc : shrinkDesc));
                descView.setMaxLines(expanded ? Integer.MAX_VALUE : 3);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public final void requestEllipsisCheck() {
        // Posted because descView has no Layout until it has been laid out, and updateDescEllipsis
        // returns early without one.
        descView.post(() -> {
            updateDescEllipsis();
        });
    }
    private void updateDescEllipsis() {
        Layout layout = descView.getLayout();

        if (layout == null)
            return;

        int lineCount = layout.getLineCount();
        int lastLineEllipsisCount = layout.getEllipsisCount(lineCount - 1);

        // Overflow is counted when the last line has elided characters or when the layout has more
        // than three lines, since either means the collapsed view cannot show everything.
        boolean ellipsized = (lastLineEllipsisCount > 0 || lineCount > 3);
        String textNeedCalculateEllipsis = fullDesc;
        // 如果是展开，并不因为文本过长被折叠，那么就不需要变走后面的逻辑去重新设置shrinkDescription文案
        boolean needShowShrinkText = ellipsized && !expanded;
        if (needShowShrinkText) {
            try {
                int seenCount = 0;

                // endIndex is the number of laid-out characters minus the prefix and those elided on
                // the last line. Example: lines of 20, 20 and 18 with 5 elided gives 50.
                for (int index = 0; index < lineCount; index++) {
                    int firstIndex = layout.getLineStart(index);
                    int lastIndex = layout.getLineEnd(index);
                    int currentOneLineCount = lastIndex - firstIndex;
                    seenCount += currentOneLineCount;
                }
                int endIndex = seenCount - lastLineEllipsisCount - "简介：".length();
                // A non-positive count, for example when the prefix alone fills what was laid out,
                // keeps the full text as the shortened text.
                if (endIndex > 0) {
                    textNeedCalculateEllipsis = fullDesc.substring(0, endIndex);
                }
                // 判断最后一行是否贴近右边界
                float lastLineTextWidth = layout.getLineWidth(lineCount - 1);
                int maxWidthPx = descView.getWidth() - descView.getPaddingLeft() - descView.getPaddingRight();
                int elideSafeMarginPx = ViewUtils.dp2px(getContext(), 20);
                boolean isLastLineNearEllipsis = (maxWidthPx - lastLineTextWidth) < elideSafeMarginPx;
                // 最后一行贴近右边界，则再少取4个字符，给省略号留出位置
                if (isLastLineNearEllipsis && endIndex > 2) {
                    textNeedCalculateEllipsis = fullDesc.substring(0, endIndex - 4);
                }
                // 末尾不是句点或换行符时补充省略号
                if (!textNeedCalculateEllipsis.endsWith(".") && !textNeedCalculateEllipsis.endsWith("\n")) {
                    textNeedCalculateEllipsis += "...";
                }
                descView.setText("简介：" + textNeedCalculateEllipsis);
            } catch (Exception e) {
                LogUtil.reportLoganWithTag("AgentMsgItemView", "calculateDescExpandable error: " + e.getLocalizedMessage());
            }
        }

        // Runs even when no cutting happened, so shrinkDesc then equals fullDesc, and the listener
        // always learns whether the text can expand together with the text to show when collapsed.
        this.shrinkDesc = textNeedCalculateEllipsis;
        if (expandListener != null && expandListener.get() != null) {
            expandListener.get().onExpandableStatusChange(ellipsized, textNeedCalculateEllipsis);
        }
    }

    public void setExpandStatusChangeListener(OnExpandStatusChangeListener listener){
        // A null listener is ignored, so an earlier listener stays registered.
        if (listener != null){
            this.expandListener = new WeakReference<>(listener);
        }
    }

}
