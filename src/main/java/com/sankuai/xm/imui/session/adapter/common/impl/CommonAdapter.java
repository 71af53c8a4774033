/*
 * Gives the chat session one shared object for message styling, text appearance, long-press menus
 * and image previews. Styling and text queries are passed straight to a CommonStyleAdapter and a
 * CommonTextAdapter created once in the constructor. A long press runs through showLongClickPopup:
 * it filters the message, finds an anchor view, fills the menu from MessageMenuManager, shows the
 * popup and then records a view event. openImagePreviewPage turns the session's image messages
 * into MediaInfo entries, attaching auth headers through setupHeader, and opens the previewer at
 * the tapped image.
 */
package com.sankuai.xm.imui.session.adapter.common.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;
import com.meituan.like.android.common.utils.StatisticsUtils;
import com.meituan.like.android.common.utils.TimeUtils;
import com.meituan.like.android.common.view.popmenu.CommonPopupWindow;
import com.meituan.like.android.common.view.popmenu.MenuEntity;
import com.meituan.like.android.common.view.popmenu.MessageMenuManager;
import com.sankuai.xm.base.util.FileUtils;
import com.sankuai.xm.base.util.StringUtils;
import com.sankuai.xm.file.proxy.FileProxyHelper;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.imui.common.util.IMUIMsgUtils;
import com.sankuai.xm.imui.common.view.LinkTextView;
import com.sankuai.xm.imui.session.SessionContext;
import com.sankuai.xm.imui.session.adapter.common.ICommonAdapter;
import com.sankuai.xm.imui.session.adapter.common.ICommonStyleAdapter;
import com.sankuai.xm.imui.session.adapter.common.ICommonTextAdapter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.integration.mediapreviewer.MediaInfo;
import com.sankuai.xm.integration.mediapreviewer.MediaPreviewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Common Adapter
 */
public class CommonAdapter implements ICommonAdapter {
    @SuppressLint("StaticFieldLeak")
    private static volatile CommonAdapter INSTANCE;
    private final ICommonStyleAdapter commonStyleAdapter;
    private final ICommonTextAdapter mCommonTextAdapter;

    private CommonAdapter() {
        commonStyleAdapter = new CommonStyleAdapter();
        mCommonTextAdapter = new CommonTextAdapter();
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static CommonAdapter getInstance() {
        if (INSTANCE == null) {
            synchronized (CommonAdapter.class) {
                if (INSTANCE == null) {
                    INSTANCE = new CommonAdapter();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public int getBackgroundResource(UIMessage uiMessage) {
        return commonStyleAdapter.getBackgroundResource(uiMessage);
    }

    @Override
    public int getStyle(UIMessage uiMessage) {
        return commonStyleAdapter.getStyle(uiMessage);
    }

    @Override
    public int getLineSpacingExtra(UIMessage uiMessage) {
        return mCommonTextAdapter.getLineSpacingExtra(uiMessage);
    }

    @Override
    public int getLinkColor(Context ctx, UIMessage uiMessage) {
        return mCommonTextAdapter.getLinkColor(ctx, uiMessage);
    }

    @Override
    public int getTextColor(Context ctx, UIMessage uiMessage) {
        return mCommonTextAdapter.getTextColor(ctx, uiMessage);
    }

    @Override
    public int getTextFontSize(Context ctx, UIMessage uiMessage) {
        return mCommonTextAdapter.getTextFontSize(ctx, uiMessage);
    }

    @Override
    public Set<String> getTextLinkSchema() {
        return mCommonTextAdapter.getTextLinkSchema();
    }

    /**
     * Formats the message time through TimeUtils using the given Context; unlike its neighbours it
     * overrides nothing and uses neither delegate.
     */
    public String getTimeStamp(Context ctx, UIMessage uiMessage) {
        return TimeUtils.getDateFormat(ctx, uiMessage.getTimeStamp());
    }

    @Override
    public boolean hasLinkTextUnderLine(UIMessage uiMessage) {
        return mCommonTextAdapter.hasLinkTextUnderLine(uiMessage);
    }

    @Override
    public boolean onClick(View view, UIMessage uiMessage) {
        return false;
    }

    @Override
    public boolean onLongClick(View view, UIMessage uiMessage, SessionContext sessionContext) {
        return showLongClickPopup(view, uiMessage, sessionContext);
    }

    @Override
    public boolean onTextLinkClick(View view, String link) {
        return mCommonTextAdapter.onTextLinkClick(view, link);
    }

    /**
     * messageSender is 1 or 2 as chosen by showLongClickPopup. Nothing is reported when there is
     * no session or Context. A missing AgentInfo sends empty strings for the agent fields rather
     * than skipping the event.
     */
    private static void reportSessionFragmentPopupMenuShow(int messageSender,
                                                           long msgID,
                                                           SessionContext sessionContext) {
        if (sessionContext == null || sessionContext.getContext() == null) return;
        AgentInfo agentInfo = sessionContext.getAgentInfo();
        Map<String, Object> valLab = new HashMap<>(4);
        valLab.put("message_id", msgID);
        valLab.put("agent_id", agentInfo == null ? "" : agentInfo.agentId);
        valLab.put("agent_type", agentInfo == null ? "" : agentInfo.agentType);
        valLab.put("message_type", messageSender);
        StatisticsUtils.viewEvent(
                sessionContext.getContext(),
                "b_smartassistant_pbj6aum8_mv",
                sessionContext.getCid(),
                StatisticsUtils.createValLab(valLab)
        );
    }

    /**
     * 查找锚点view
     */
    public View findAnchorView(View parentView) {
        // Depth-first pre-order search that returns the first LinkTextView below parentView. It
        // returns null when there is none or parentView is not a ViewGroup, and parentView itself
        // is never returned.
        if (parentView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parentView;
            for (int i = 0, count = viewGroup.getChildCount(); i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof LinkTextView) {
                    return child;
                } else if (child instanceof ViewGroup) {
                    // A subtree that finds no LinkTextView returns null, so the loop goes on to
                    // the next sibling instead of stopping.
                    View result = findAnchorView(child);
                    if (result instanceof LinkTextView) {
                        return result;
                    }
                }
            }
        }
        return null;
    }


    public void openImagePreviewPage(Context ctx, ImageMessage imageMessage,
                                     List<UIMessage> data) {
        List<MediaInfo> previews = new ArrayList<>();
        int currentSequence = 0;
        int seq = 0;
        // seq counts only image messages, so it matches each image's position in previews. For
        // data [text, image A, text, image B] with B tapped, currentSequence becomes 1. If no UUID
        // matches, the index stays 0; if several match, the last one wins. data must be non-null
        // for the loop.
        for (UIMessage uiMessage : data) {
            if (uiMessage.getRawMsg() instanceof ImageMessage) {
                ImageMessage msg = (ImageMessage) uiMessage.getRawMsg();
                if (StringUtils.isEqual(msg.getMsgUuid(), imageMessage.getMsgUuid())) {
                    currentSequence = seq;
                }
                MediaInfo preview = new MediaInfo();
                // Local file URIs are set only when the file exists on disk; otherwise they stay
                // null.
                preview.localThumbnailUri = FileUtils.exists(msg.getThumbnailPath())
                        ? com.sankuai.xm.integration.imageloader.utils.ImageUriUtils.fromPath(msg.getThumbnailPath())
                        : null;

                preview.localUri = FileUtils.exists(msg.getPath())
                        ? com.sankuai.xm.integration.imageloader.utils.ImageUriUtils.fromPath(msg.getPath())
                        : null;

                Uri thumbnailUri = StringUtils.isEmpty(msg.getThumbnailUrl()) ? null
                        : com.sankuai.xm.integration.imageloader.utils.ImageUriUtils.fromUrl(msg.getThumbnailUrl());
                preview.thumbnailUri = thumbnailUri;
                // Each remote URI (thumbnail, normal, origin) gets its own header entry, because
                // addHeaders is keyed by URI.
                setupHeader(preview, thumbnailUri, msg);

                Uri normalUri = StringUtils.isEmpty(msg.getNormalUrl()) ? null
                        : com.sankuai.xm.integration.imageloader.utils.ImageUriUtils.fromUrl(msg.getNormalUrl());
                preview.normalUri = normalUri;
                setupHeader(preview, normalUri, msg);

                Uri originUri = StringUtils.isEmpty(msg.getOriginUrl()) ? null
                        : com.sankuai.xm.integration.imageloader.utils.ImageUriUtils.fromUrl(msg.getOriginUrl());
                preview.originUri = originUri;
                setupHeader(preview, originUri, msg);

                previews.add(preview);
                seq++;
            }
        }


        final String uid = "";
        final String cookie = "";
        final int sequenceNum = currentSequence;

        MediaPreviewer.with(ctx).setUid(uid).setCookie(cookie).setCurrentIndex(sequenceNum).show(previews);
    }

    /**
     * 图片文件若需要鉴权，增加鉴权headers
     */
    private static void setupHeader(MediaInfo previewInfo, Uri uri, ImageMessage imageMessage) {
        // Headers are added only for a non-null URI that FileProxyHelper says needs auth. The
        // proxy headers are copied into a new map, and the message token is added under X-Xmftk.
        HashMap<String, String> headers = null;
        if (uri != null && FileProxyHelper.isAuthRequired(uri.toString())) {
            headers = new HashMap<>(FileProxyHelper.getHeaders(uri.toString(),
                    FileProxyHelper.buildAuthInfo(uri.toString(), true)));
            headers.put("X-Xmftk", imageMessage.getToken());
        }
        if (headers != null) {
            previewInfo.addHeaders(uri, headers);
        }
    }

    private boolean showLongClickPopup(View view, UIMessage uiMessage, SessionContext sessionContext) {
        // No menu, and false, for a null message, an agent that hides long-press menus, or a
        // message the user has reported.
        if (uiMessage == null || isHideLongClickMenu(sessionContext) || uiMessage.isUserReported()) {
            return false;
        }
        if (uiMessage.getRawMsg() instanceof TextMessage || uiMessage.getRawMsg() instanceof ImageMessage ||
                uiMessage.isMusicCard() || uiMessage.isPromotionCard()) {
            // The popup anchors to the first LinkTextView inside the bubble when there is one, and
            // otherwise to the pressed view itself.
            View anchorView = findAnchorView(view);
            if (anchorView == null) {
                anchorView = view;
            }
            final CommonPopupWindow popupWindow = new CommonPopupWindow(view.getContext(), anchorView);
            List<MenuEntity> items = new ArrayList<>();
            // Order matters: a voice-call-records message gets the record menu even if it would
            // also pass the later text or call-records checks. Only the first matching branch
            // fills items.
            if (IMUIMsgUtils.isVoiceCallRecordsListMessage(uiMessage.getRawMsg())) {
                MessageMenuManager.getRecordMsgPopupMenuList(uiMessage, items, sessionContext);
            } else if (uiMessage.isTextType()) {
                MessageMenuManager.getTextMsgPopupMenuList(uiMessage, sessionContext, items);
            } else if (uiMessage.isMusicCard()) {
                MessageMenuManager.getMusicMsgPopupMenuList(uiMessage, items, sessionContext);
            } else if (uiMessage.isCallRecordsType()) {
                MessageMenuManager.getCallRecordMsgPopupMenuList(uiMessage, items, sessionContext);
            } else if (uiMessage.getRawMsg() instanceof ImageMessage) {
                MessageMenuManager.getImageMsgPopupMenuList(uiMessage, sessionContext, items);
            } else if (uiMessage.isPromotionCard()) {
                MessageMenuManager.getPromotionMsgPopupMenuList(uiMessage, items, sessionContext);
            }
            // An empty menu shows nothing, reports nothing and returns false.
            if (items.isEmpty()) return false;

            for (int i = 0; i < items.size(); i++) {
                MenuEntity menu = items.get(i);
                // Null entries from the menu builders are skipped, not passed to the popup.
                if (menu != null) {
                    popupWindow.addItem(menu);
                }
            }

            boolean isFromCurrentUser = IMUIMsgUtils.isFromCurrentUser(uiMessage);
            // The show flag is true for messages from other users. The report then sends 1 for the
            // current user's messages and 2 for others.
            popupWindow.show(!IMUIMsgUtils.isFromCurrentUser(uiMessage));
            reportSessionFragmentPopupMenuShow(isFromCurrentUser ? 1 : 2,
                    uiMessage.getMsgID(), sessionContext);
            // True only when a popup was actually shown and reported.
            return true;
        }
        return false;
    }

    private boolean isHideLongClickMenu(SessionContext sessionContext) {
        // Null-tolerant: a missing session or agent means the menu is not hidden.
        return sessionContext != null && sessionContext.getAgentInfo() != null &&
                sessionContext.getAgentInfo().isHideLongClickMenu();
    }

}
