/*
 * Shows a music card with cover, title and author, and drives playback through the shared
 * ExoPlayerManager singleton, keyed by the bound message's UUID. A main-looper handler ticks once
 * a second while that UUID is playing and moves the progress bar forward. When the player stops
 * playing it, the tick switches to the paused UI, which clears the queued ticks and ends the loop.
 * updateContentData chooses between auto-start, resume UI and paused UI from flags stored on the
 * UIMessage, so the state survives view reuse. Progress and its maximum are both whole seconds
 * derived from milliseconds.
 */
package com.sankuai.xm.imui.session.view.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.ViewUtils;
import com.meituan.like.android.im.manager.exo.ExoPlayerManager;
import com.meituan.like.android.im.manager.tts.TtsPlayManager;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.imui.base.IMBaseMsgItemView;
import com.sankuai.xm.imui.session.AgentStatisticsReporter;
import com.sankuai.xm.imui.session.entity.UIMessage;
import com.sankuai.xm.imui.session.entity.msg.MusicMsgEntity;

import com.bumptech.glide.Glide;

public class MusicMsgItemView extends IMBaseMsgItemView<GeneralMessage> {

  /**
   * 更新进度的间隔时间，单位毫秒
   */
  private static final long updateProgressIntervals = 1000L;

  /**
   * Handler to update the current time.
   */
  public final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    // Returning false lets Handler.handleMessage run as well. The tick loop continues only through
    // postProgressTick in this branch.
    @Override public boolean handleMessage(@NonNull Message message) {
      //循环定时更新进度条
      if (progressBar != null && isMusicPlaying()) {
        updateProgressBar();
        // Passing false does not clear the queue, so exactly one follow-up tick is added per tick.
        postProgressTick(false);
      } else {
        updatePausePlayUI(0);
      }
      return false;
    }
  });

  /**
   * 音乐图标加载View
   */
  public ImageView iconView;
  /**
   * 音乐名称View
   */
  public TextView nameView;
  /**
   * 音乐作者View
   */
  public TextView authorView;
  /**
   * 音乐播放进度
   */
  public ProgressBar progressBar;
  /**
   * 音乐缓冲进度
   */
  public ProgressBar loadingBar;
  /**
   * 播放暂停的按钮
   */
  public ImageView playPauseButton;

  /**
   * 音乐的播放地址
   */
  public String musicFileUrl;

  public MusicMsgItemView(@NonNull Context context, float itemZoomRatio) {
    super(context, itemZoomRatio);
  }

  public MusicMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public MusicMsgItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * This is the key the player uses to tell which message's track it holds. It needs a bound
   * uiMessage.
   */
  private String getMusicUniqueID() {
    return uiMessage.getMsgUuid();
  }

  @Override
  public int getContentLayoutId() {
    return R.layout.im_msg_music_item_view;
  }

  @Override public void initContentView(View view) {
    iconView = view.findViewById(R.id.music_icon);
    nameView = view.findViewById(R.id.music_name);
    authorView = view.findViewById(R.id.music_author);
    loadingBar = view.findViewById(R.id.music_loading);
    progressBar = view.findViewById(R.id.music_progress);

    playPauseButton = view.findViewById(R.id.start_pause_button);
    playPauseButton.setOnClickListener(this::onPlayButtonClick);

    // Scaling is applied only when the ratio is not 1; otherwise the layout's own sizes are kept.
    // A ratio of 0.8 turns the 245x64dp root into about 196x51dp, and the icon container becomes a
    // square with the root's height.
    if (itemZoomRatio != 1.0f) {
      View musicRoot = view.findViewById(R.id.music_root);
      int rootWidth = (int) (ViewUtils.dp2px(getContext(), 245) * itemZoomRatio);
      int rootHeight = (int) (ViewUtils.dp2px(getContext(), 64) * itemZoomRatio);
      musicRoot.setLayoutParams(new FrameLayout.LayoutParams(rootWidth, rootHeight));

      View iconContainer = view.findViewById(R.id.music_icon_container);
      iconContainer.setLayoutParams(new FrameLayout.LayoutParams(rootHeight, rootHeight));

      View musicInfo = view.findViewById(R.id.music_info);
      int infoLeftMargin = (int) (ViewUtils.dp2px(getContext(), 80) * itemZoomRatio);
      // The info block is pushed right with left padding, 80dp scaled, so the text clears the icon
      // area.
      musicInfo.setPadding(infoLeftMargin, 0, 0, 0);

      View playContainer = view.findViewById(R.id.music_play_container);
      int playW = (int) (ViewUtils.dp2px(getContext(), 39) * itemZoomRatio);
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playW, playW);
      params.rightMargin = (int) (ViewUtils.dp2px(getContext(), 14) * itemZoomRatio);
      params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
      playContainer.setLayoutParams(params);

      // Text sizes are scaled in DIP units, so the scale comes on top of density conversion.
      nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15 * itemZoomRatio);
      authorView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * itemZoomRatio);
    }
  }

  @Override public void onContentClick(View v) {
    super.onContentClick(v);
    // A tap on the content area only changes selection. Playback is controlled from the button
    // listener.
    onMsgSelectStatusChange();
  }

  private void onPlayButtonClick(View view) {
    if (sessionContext == null) return;
    // The toggle follows the message's playing flag, not a query to the player. Pausing updates
    // the UI first and then pauses the player.
    if (!uiMessage.isPlayingMusic()) {
      startPlayMusic();
    } else {
      updatePausePlayUI(1);
      ExoPlayerManager.getInstance().reportAndPause();
    }
    AgentStatisticsReporter.reportMusicMsgItemClick(this, sessionContext,
        String.valueOf(uiMessage.getRawMsg().getMsgId()));
  }

  public final void startPlayMusic(){
    // The loading spinner is shown at once, and any TTS playback is stopped before music starts.
    showLoadingState();
    TtsPlayManager.getInstance().stopPlay("MusicMsgItemView startPlayMusic");
    // When no agent info is available, an empty agent id is reported.
    String agentId = sessionContext != null && sessionContext.getAgentInfo() != null
        ? sessionContext.getAgentInfo().agentId : "";
    if (uiMessage.getRawMsg() != null) {
      ExoPlayerManager.getInstance().setReportInfo(agentId, uiMessage.getRawMsg().getMsgId());
    }

    // If the player already holds this message's track, playback resumes from the current position
    // instead of starting again from the URL.
    if (ExoPlayerManager.getInstance().isCurrent(getMusicUniqueID())) {
      ExoPlayerManager.getInstance().resume();
    } else {
      // With no URL, the spinner is replaced by the controls and the failure is only logged, so no
      // playback starts.
      if (TextUtils.isEmpty(musicFileUrl)) {
        showProgressControls();
        LogUtil.reportLoganWithTag("ExoPlayerManager", "startPlayMusic musicFileUrl==null");
      } else {
        ExoPlayerManager.getInstance().play(getContext(), musicFileUrl, getMusicUniqueID());
      }
    }
  }

  @Override public void reportShowStatistics(UIMessage<?> message) {
    // The exposure is marked and reported once, and only when a raw message exists.
    if (!message.isExposed()) {
      if (message.getRawMsg() != null) {
        message.setExposed(true);
        AgentStatisticsReporter.reportMusicMsgItemShow(this, sessionContext,
            String.valueOf(message.getRawMsg().getMsgId()));
      }
    }
  }

  /**
   * 显示播放进度和暂停按钮等
   */
  public final void showProgressControls() {
    loadingBar.setVisibility(GONE);
    progressBar.setVisibility(VISIBLE);
    playPauseButton.setVisibility(VISIBLE);
  }

  /**
   * 显示缓冲的loading
   */
  public final void showLoadingState() {
    // Before initContentView runs, progressBar is null and this call does nothing.
    if (progressBar != null){
      loadingBar.setVisibility(VISIBLE);
      progressBar.setVisibility(GONE);
      playPauseButton.setVisibility(GONE);
    }
  }

  /**
   * 更新进度条的最大值
   */
  public final void updateMaxProgress() {
    // Milliseconds are truncated to seconds, so 215500 ms gives a maximum of 215, matching the
    // units used by updateProgressBar.
    long musicLength = uiMessage.getMusicDuration();
    progressBar.setMax((int) ((musicLength)/1000));
  }

  @Override public void updateContentData(UIMessage<GeneralMessage> uiMessage) {
    if (uiMessage.getExtensionObj() instanceof MusicMsgEntity) {
      MusicMsgEntity musicMsgEntity = (MusicMsgEntity) uiMessage.getExtensionObj();
      musicFileUrl = musicMsgEntity.getMusicFileUrl();
      nameView.setText(musicMsgEntity.getMusicTitle());
      authorView.setText(musicMsgEntity.getMusicCreator());
      Glide.with(getContext())
          .load(musicMsgEntity.getMusicCoverImg())
          .into(iconView);
      // When the auto-play UUID matches, playback starts and the UUID is cleared to "", so a later
      // rebind will not start it again.
      if (uiMessage.isMusicPlayNow(getMusicUniqueID())) {
        startPlayMusic();
        uiMessage.setMusicAutoPlayUUID("");
      } else if (uiMessage.isPlayingMusic()) {
        // The message is flagged as playing, so the playing UI is restored and ticking resumes.
        updateResumePlayUI();
      } else {
        updatePausePlayUI(2);
      }
    } else {
      uiMessage.setMusicAutoPlayUUID("");// 解析音乐失败时，如果包含自动播放uid，恢复成""，避免撞上
      // The launcher icon stands in for a cover image that could not be parsed.
      iconView.setImageResource(R.mipmap.ic_launcher);
      updatePausePlayUI(3);
      nameView.setText("音乐获取失败");
      authorView.setText("再试试其它的吧~");
      LogUtil.reportLoganWithTag("IMBaseMsgItemView", "MusicMsgItemView getExtensionObj 强转失败：" + uiMessage.getRawMsg()
          .getExtension());
    }
  }

  public final void updateResumePlayUI() {
    updatePlayingUI();
    updateMaxProgress();
    updateProgressBar();
    // A forced post clears earlier ticks, so a rebind does not run two tick chains at once.
    postProgressTick(true);
    LogUtil.logDebug("updateResumePlayUI" + "： position：" + position
        + " uuid：" + getMusicUniqueID());
  }

  public final void updatePlayingUI() {
    showProgressControls();
    // The playing flag lives on the message, not the view, and onPlayButtonClick reads it to
    // choose between play and pause.
    uiMessage.setPlayingMusic(true);
    playPauseButton.setImageResource(R.drawable.icon_music_pause);
  }

  /**
   * 播放暂停标准流程,播放暂停按钮点击也走这个
   */
  public final void updatePausePlayUI(int tag) {
    // The bar is refreshed and the queued ticks are removed, which stops the tick loop. The tag is
    // used only in the debug log.
    showProgressControls();
    updateProgressBar();
    updateMaxProgress();
    uiMessage.setPlayingMusic(false);
    handler.removeCallbacksAndMessages(null);
    playPauseButton.setImageResource(R.drawable.icon_music_start);
    LogUtil.logDebug("updatePausePlayUI" + " tag："+ tag +" position：" + position
        + " uuid：" + getMusicUniqueID());
  }

  /**
   * 延时发送进度刷新消息，isForcedPost为true时先清除已有的消息
   */
  public final void postProgressTick(boolean isForcedPost) {
    // Without this clear, each call adds one more pending tick to the queue.
    if (isForcedPost) {
      handler.removeCallbacksAndMessages(null);
    }
    handler.sendMessageDelayed(Message.obtain(), updateProgressIntervals);
  }

  /**
   * 播放器是否处于播放状态
   *
   * @return true 处于播放状态，false 不在播放状态
   */
  public final boolean isMusicPlaying() {
    return ExoPlayerManager.getInstance().isPlaying(getMusicUniqueID());
  }

  /**
   * 获取播放器的位置
   *
   * @return 返回播放位置
   */
  public final long getPlayerPosition() {
    return ExoPlayerManager.getInstance().getPlaybackPosition(getMusicUniqueID());
  }

  /**
   * 更新进度条的位置
   */
  public final void updateProgressBar() {
    // The position is truncated from milliseconds to seconds, so 61999 gives 61.
    progressBar.setProgress((int) ((getPlayerPosition())/1000));
  }
}
