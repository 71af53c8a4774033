/*
 * Builds a session title bar. The constructor inflates the bar's layout into this view, and
 * onFinishInflate then looks up the child views, routes their clicks to listeners that callers set
 * later, and binds the voice-play icon to VoicePlayManager. setAgentInfo sets the name, share
 * icon, identity icon and social-link block from an AgentInfo. The two toggle methods inflate
 * guide bubbles on first use and refuse to show one while another guide is visible. Child fields
 * stay null until onFinishInflate has run, so methods that touch them without checks depend on
 * that order.
 */
package com.meituan.like.android.im.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.like.android.R;
import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.manager.tts.VoicePlayManager;
import com.sankuai.xm.imui.session.SessionContext;

import java.lang.ref.WeakReference;

public class SessionTitleBarView extends RelativeLayout implements SessionTitleBarApi {

    /**
     * Click targets supplied from outside; each stays null until its setter runs, and until then a
     * click on the matching child is ignored.
     */
    public View.OnClickListener backClickListener, shareClickListener, userIdentityClickListener,
            socialLinkClickListener;
    public ConstraintLayout socialLinkLayout;
    public ImageView backIcon, shareIcon, voicePlayIcon, identityIcon, socialLinkIcon;
    public TextView nameText, unreadMsgCountText, socialLinkTitle;
    /**
     * Guide bubbles, null until first shown; the is...Showing checks treat null as hidden.
     */
    public View identityGuideView, sharingGuideView, volumeSwitchGuideView;
    public SessionContext sessionContext;
    public AgentInfo agentInfo;

    public SessionTitleBarView(Context c, AttributeSet attrs) {
        super(c, attrs);
        initView(c);
    }

    public SessionTitleBarView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initView(c);
    }

    public final void initView(Context context) {
        // Attaches the inflated children directly to this view so that findViewById in
        // onFinishInflate can reach them; the bar then spans its parent's width and wraps its
        // content's height.
        LayoutInflater.from(context).inflate(R.layout.layout_session_title_bar, this, true);
        this.setLayoutParams(new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onFinishInflate() {
        // Android calls this after inflating the bar from XML. The constructors have already
        // inflated the children, so the lookups below find them. A bar built in code never gets
        // this call, and its child fields stay null.
        super.onFinishInflate();

        StatusBarUtil.setStatusBarSpace(this);

        backIcon = findViewById(R.id.iv_back_title);
        nameText = findViewById(R.id.tv_name_title);
        shareIcon = findViewById(R.id.iv_share_title);
        voicePlayIcon = findViewById(R.id.iv_voice_play_title);
        identityIcon = findViewById(R.id.iv_user_identity_setting);
        unreadMsgCountText = findViewById(R.id.tv_unread_msg_count);

        backIcon.setOnClickListener(this::handleBackClick);
        shareIcon.setOnClickListener(this::handleShareClick);
        identityIcon.setOnClickListener(this::handleUserIdentityClick);
        // The manager gets the icon only through a weak reference and gets a method reference
        // instead of the context itself, so it reads whatever sessionContext is current when it
        // asks.
        VoicePlayManager.getInstance().bindView(new WeakReference<>(voicePlayIcon),
                this::getSessionContext);

        socialLinkLayout = findViewById(R.id.cl_social_link);
        socialLinkLayout.setOnClickListener(this::handleSocialLinkClick);
        socialLinkIcon = findViewById(R.id.iv_social_link_front_icon);
        socialLinkTitle = findViewById(R.id.tv_social_link_title);
    }

    public void onRelease() {
    }

    /**
     * Each handle...Click forwards to its listener only if one is set, so listeners can be
     * replaced at any time without rewiring the child views.
     */
    private void handleBackClick(View view) {
        if (null != backClickListener) {
            backClickListener.onClick(view);
        }
    }

    private void handleShareClick(View view) {
        if (null != shareClickListener) {
            shareClickListener.onClick(view);
        }
    }

    private void handleUserIdentityClick(View view) {
        if (null != userIdentityClickListener) {
            userIdentityClickListener.onClick(view);
        }
    }

    private void handleSocialLinkClick(View view) {
        if (null != socialLinkClickListener) {
            socialLinkClickListener.onClick(view);
        }
    }

    private Object getSessionContext() {
        return sessionContext;
    }

    /**
     * Null or empty text hides the badge; any other text, such as "3", is shown exactly as given,
     * with no numeric check.
     */
    public void setUnReadMsgCount(String unReadMsgCount) {
        if (null != unreadMsgCountText) {
            if (TextUtils.isEmpty(unReadMsgCount)) {
                unreadMsgCountText.setVisibility(View.GONE);
            } else {
                unreadMsgCountText.setVisibility(View.VISIBLE);
                unreadMsgCountText.setText(unReadMsgCount);
            }
        }
    }

    /**
     * Passes the voice-play icon to VoicePlayManager.postUpdateIcon in a new weak reference;
     * nothing happens before onFinishInflate has set the icon.
     */
    public void unregisterVoicePlay() {
        if (null != voicePlayIcon) {
            VoicePlayManager.getInstance()
                    .postUpdateIcon(new WeakReference<>(voicePlayIcon));
        }
    }

    @Override
    public void setSessionContext(SessionContext sessionContext) {
        this.sessionContext = sessionContext;
    }

    @Override
    public void setAgentInfo(AgentInfo agentInfo) {
        // Stored even when null; a null agent leaves every child view as it was.
        this.agentInfo = agentInfo;

        if (null != agentInfo) {
            // For the agent's creator, the social-link block is hidden on a private or invisible
            // agent, shows an existing link, or else shows a fixed create prompt with the create
            // icon. For anyone else it shows only an existing link. For example, a public agent
            // with no link shows the prompt to its creator but hides the block for other users.
            if (agentInfo.isCreatedByCurrentUser()) {
                if (agentInfo.isPrivateAgent() || agentInfo.isInvisibilityAgent()) {
                    socialLinkLayout.setVisibility(GONE);
                } else if (agentInfo.isSocialLinkExist()) {
                    socialLinkLayout.setVisibility(VISIBLE);
                    socialLinkTitle.setText(agentInfo.socialLink.getLinkTitle());
                    socialLinkIcon.setImageResource(R.drawable.icon_social_link);
                } else {
                    socialLinkLayout.setVisibility(VISIBLE);
                    socialLinkTitle.setText("\u521b\u5efa\u4e13\u5c5e\u8d34\u5b50");
                    socialLinkIcon.setImageResource(R.drawable.icon_create_social_link);
                }
            } else {
                if (agentInfo.isSocialLinkExist()) {
                    socialLinkLayout.setVisibility(VISIBLE);
                    socialLinkTitle.setText(agentInfo.socialLink.getLinkTitle());
                    socialLinkIcon.setImageResource(R.drawable.icon_social_link);
                } else {
                    socialLinkLayout.setVisibility(GONE);
                }
            }

            // An empty name keeps the previous title and leaves the share icon unchanged;
            // otherwise the share icon is hidden only for private agents.
            if (!TextUtils.isEmpty(agentInfo.name)) {
                nameText.setText(agentInfo.name);
                shareIcon.setVisibility(agentInfo.isPrivateAgent() ? GONE : VISIBLE);
            }

            // Shown for any non-null agent; the guide toggles read this visibility to choose their
            // end margin.
            identityIcon.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike the other visibility setters, this has no null check, so onFinishInflate must have
     * run first.
     */
    public void setBackVisible(boolean visible) {
        backIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setShareVisible(boolean visible) {
        if (null != shareIcon) {
            shareIcon.setVisibility(visible ?  View.VISIBLE : View.GONE);
        }
    }

    public void setVoicePlayVisible(boolean visible) {
        if (null != voicePlayIcon) {
            voicePlayIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBackIconClose(boolean isClose) {
        // True shows the close drawable, false the back arrow.
        backIcon.setImageResource(isClose ? R.drawable.ic_close : R.drawable.icon_back);
    }

    @Override
    public boolean toggleSharingGuide(boolean isShow) {
        // Only one guide shows at a time. False means another guide is visible and nothing
        // changed; hiding always returns true.
        if (isShow) {
            if (isIdentityGuideShowing() || isVolumeSwitchGuideShowing()) {
                return false;
            }

            // A ViewStub can be inflated only once and is replaced in the hierarchy, so the
            // inflated view is cached here and the stub is never looked up again.
            if (sharingGuideView == null) {
                ViewStub stub = findViewById(R.id.stub_sharing_guide);
                sharingGuideView = stub.inflate();
            }

            Context context = getContext();
            if (context != null) {
                // The bubble sits 48dp from the end when the identity icon is visible and 8dp when
                // it is not. The cast assumes the inflated bubble's parent uses RelativeLayout
                // parameters.
                boolean isIdentityIconVisible = identityIcon.getVisibility() == VISIBLE;

                LayoutParams layoutParams = (LayoutParams) sharingGuideView.getLayoutParams();
                layoutParams.setMarginEnd(ViewUtils.dp2px(context, (isIdentityIconVisible) ? 48.0f : 8.0f));
                sharingGuideView.setLayoutParams(layoutParams);
            }

            sharingGuideView.setVisibility(VISIBLE);
        } else {
            if (sharingGuideView != null) {
                sharingGuideView.setVisibility(GONE);
            }
        }

        return true;
    }

    @Override
    public boolean toggleVolumeSwitchGuide(boolean isShow) {
        // Same rules as toggleSharingGuide, except that the sharing guide, not the volume guide,
        // is the peer that blocks showing.
        if (isShow) {
            if (isIdentityGuideShowing() || isSharingGuideShowing()) {
                return false;
            }

            if (volumeSwitchGuideView == null) {
                ViewStub stub = findViewById(R.id.stub_volume_switch_guide);
                volumeSwitchGuideView = stub.inflate();
            }

            Context context = getContext();
            if (context != null) {
                boolean isIdentityIconVisible = identityIcon.getVisibility() == VISIBLE;

                LayoutParams layoutParams =
                        (LayoutParams) volumeSwitchGuideView.getLayoutParams();
                layoutParams.setMarginEnd(ViewUtils.dp2px(context, (isIdentityIconVisible) ? 48.0f : 8.0f));
                volumeSwitchGuideView.setLayoutParams(layoutParams);
            }

            volumeSwitchGuideView.setVisibility(VISIBLE);
        } else {
            if (volumeSwitchGuideView != null) {
                volumeSwitchGuideView.setVisibility(GONE);
            }
        }

        return true;
    }

    /**
     * A guide that was never inflated counts as hidden; these three checks drive the
     * one-guide-at-a-time rule in the toggle methods.
     */
    public final boolean isIdentityGuideShowing() {
        if (identityGuideView == null) {
            return false;
        }

        return identityGuideView.getVisibility() == VISIBLE;
    }

    public final boolean isSharingGuideShowing() {
        if (sharingGuideView == null) {
            return false;
        }

        return sharingGuideView.getVisibility() == VISIBLE;
    }

    public final boolean isVolumeSwitchGuideShowing() {
        if (volumeSwitchGuideView == null) {
            return false;
        }

        return volumeSwitchGuideView.getVisibility() == VISIBLE;
    }

    /**
     * The setters only store the reference; the click handlers read it at click time.
     */
    public void setBackClickListener(OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
    }

    public void setShareClickListener(OnClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    public void setUserIdentityClickListener(OnClickListener userIdentityClickListener) {
        this.userIdentityClickListener = userIdentityClickListener;
    }

    public void setSocialLinkClickListener(OnClickListener socialLinkClickListener) {
        this.socialLinkClickListener = socialLinkClickListener;
    }

    public void stopVoiceAnimation() {
        // Acts only when the icon's background is an AnimationDrawable. A running animation is
        // stopped, and in either case the background is reset to the play-enabled icon. A static
        // background is left untouched.
        if (null != voicePlayIcon && voicePlayIcon.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) voicePlayIcon.getBackground();
            if (null != animationDrawable && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
            voicePlayIcon.setBackgroundResource(R.drawable.icon_play_enable);
        }
    }
}
