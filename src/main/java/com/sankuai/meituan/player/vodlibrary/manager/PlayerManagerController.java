/*
 * Per-player helper that ties one MTVodPlayer to the global pool and tracks whether the pool
 * released it internally. innerRelease saves the current position, sets innerReleased and calls
 * startPlayback(false, true). resumeFromInner then re-prepares the player when that flag is set.
 * Otherwise it puts the player back in the pool as a started player. Every public method except
 * resetInnerReleased does nothing when the manager was disabled at construction.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import android.util.Log;

import com.sankuai.meituan.player.report.api.ReportLogger;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MediaType;
import com.sankuai.meituan.player.vodlibrary.PlayerSelector;

public class PlayerManagerController {

  private static final String TAG = "MTPlayerManagerControll";
  public final String playerKey;

  public final MTVodPlayer mtVodPlayer;

  public boolean enabled = true;

  public PlayerManagerController(String mPlayerKey, MTVodPlayer mtVodPlayer) {
    this.playerKey = mPlayerKey;
    this.mtVodPlayer = mtVodPlayer;
    // Read once here, so later changes to the global switch don't affect this controller.
    this.enabled = PlayerSelector.getInstance().isPlayerManagerEnabled();
  }

  public int savedPosition;
  public long resumeTime;
  public boolean innerReleased;

  public void addToGlobalManager(boolean isStart) {
    if (!enabled) {
      return;
    }
    Log.i(TAG, "MTPlayerManager addToGlobalPlayerManager: ");
    if (this.innerReleased) {
      this.mtVodPlayer.setSpeed(this.savedPosition);

      this.innerReleased = false;
    }
    GlobalPlayerManager.getInstance().addPlayer(this.playerKey, this.mtVodPlayer, isStart);
  }

  public void removeFromGlobalManager() {
    if (!enabled) {
      return;
    }
    Log.i(TAG, "MTPlayerManager removeGlobalPlayerManager: ");
    GlobalPlayerManager.getInstance().removePlayer(this.playerKey, this.mtVodPlayer);
  }

  public void innerRelease() {
    if (!enabled) {
      return;
    }
    Log.i(TAG, "MTPlayerManager innerRelease: ");
    // The position is read before startPlayback(false, true) so it reflects where playback stood
    // before the inner release.
    this.savedPosition = this.mtVodPlayer.getCurrentPosition();
    this.innerReleased = true;
    this.mtVodPlayer.startPlayback(false, true);
  }

  public void resumeFromInner(String url, MediaType mediaType) {

    if (!enabled) {
      return;
    }
    // After an inner release the player is re-prepared with the given URL and media type, and
    // resumeTime records when; otherwise it goes to the pool head.
    if (this.innerReleased) {

      Log.i(TAG, "MTPlayerManager resumeFromInner: ");
      ReportLogger.log(this.mtVodPlayer, "MTVOD_P_A_PLAY_MANAGER_RESUME");
      this.resumeTime = System.currentTimeMillis();
      this.mtVodPlayer.prepare(url, mediaType);
    } else {
      addToGlobalManager(true);
    }
  }

  /**
   * Clears only the flag; the pool and savedPosition are left untouched.
   */
  public void resetInnerReleased() {
    this.innerReleased = false;
  }
}
