/*
 * Bounded, recency-ordered player pool. activeList holds live players with the newest at the
 * front. Players pushed past maxActiveSize are released internally and kept in innerReleaseSet.
 * add first takes the player out of whichever collection holds it, then inserts it at the head or
 * just behind it, then trims the tail. remove drops the player from innerReleaseSet if it is
 * there, otherwise from activeList. No method is synchronized.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import android.util.Log;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.player.report.api.ReportLogger;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;

import java.util.LinkedHashSet;
import java.util.LinkedList;

public class PlayerManagerPool {
  public final LinkedList<MTVodPlayer> activeList = new LinkedList();
  public final LinkedHashSet<MTVodPlayer> innerReleaseSet = new LinkedHashSet();

  private static final String TAG = "MTPlayerManagerPool";

  public int maxCacheSize = 15;

  public int maxActiveSize = 11;

  public PlayerManagerPool(int activeCacheSize) {
    // Sizes below 2 are raised to 2: activeCacheSize 0 gives 2, while 11 stays 11.
    this.maxActiveSize = activeCacheSize < 2 ? 2 : activeCacheSize;
    log("MTPlayerManagerPool name =    activeCacheSize = " + this.maxActiveSize);
  }

  public void add(MTVodPlayer player, boolean isDirectStart) {

    log("增加到缓存池 add: " + player.hashCode());
    // Taking the player out first keeps it from appearing twice in activeList and lifts a released
    // player out of innerReleaseSet.
    removeFromCache(player);
    addPlayerToPosition(player, isDirectStart);
    trimActiveSize();
  }

  public final void addPlayerToPosition(MTVodPlayer player, boolean isDirectStart) {
    // 非直接播放时插入到第二个位置，否则插入到头
    if (!isDirectStart && !this.activeList.isEmpty()) {
      log(
          "addPlayerToPosition: 插入第一个 player = "
              + player.hashCode()
              + " -- isStart = "
              + isDirectStart);
      // Puts the player behind the current head, so [A, B] becomes [A, P, B]; an empty list goes
      // to offerFirst instead, since index 1 would throw.
      this.activeList.add(1, player);
    } else {
      log(
          "addPlayerToPosition: 插入到头 player = "
              + player.hashCode()
              + " -- isStart = "
              + isDirectStart);

      this.activeList.offerFirst(player);
    }
  }

  public final void trimActiveSize() {
    // 超过LRU缓存的最大数量
    log(
        "尝试内部销毁 innerOverActiveSizeRelease: current size = "
            + this.activeList.size()
            + "  max_size = "
            + this.maxActiveSize);

    // Evicts from the tail, the oldest end: with maxActiveSize 2 and [P, A, B], B is removed and
    // its monitor's innerRelease is called. B then moves to innerReleaseSet.
    while (this.activeList.size() > this.maxActiveSize) {
      MTVodPlayer mtVodPlayer = this.activeList.removeLast();

      log("innerOverActiveSizeRelease: 触发内部销毁 mtVodPlayer = " + mtVodPlayer.hashCode());
      ReportLogger.log(mtVodPlayer, "MTVOD_P_A_PLAY_MANAGER_INTER_RELEASE");
      mtVodPlayer.monitor.innerRelease();
      this.innerReleaseSet.add(mtVodPlayer);
    }
  }

  public final void log(String msg) {
    // Goes to both Logcat and Logan, tagged with this pool's identity hash so messages from
    // different pools can be told apart.
    String logMsg = "MTPlayerManagerPool" + "msg: " + msg + "  hashCode" + hashCode();
    Log.i(TAG, logMsg);
    Logan.w(logMsg, 3);
  }

  public void remove(MTVodPlayer player) {
    // 先判断是否存在 InnerReleaseSet
    boolean remove = this.innerReleaseSet.remove(player);
    if (!remove) {

      // 存在 mActiveList 中那么就删除
      boolean removed = this.activeList.remove(player);
      if (removed) {
        // The report event is sent only for players taken from activeList, not for ones found in
        // innerReleaseSet.
        ReportLogger.log(player, "MTVOD_P_A_PLAY_MANAGER_REMOVE");
        log("remove: 业务调用release 从缓存mActiveList中移除  player = " + player.hashCode());
      }
    } else {
      log("remove: 业务调用release 从缓存mInnerReleaseSet中移除  player = " + player.hashCode());
      // 已经被内部回收了，那么什么都不需要做了
    }
  }

  /**
   * Sends a report event naming the collection the player was found in; a player in neither, such
   * as a new one, is left alone.
   */
  public final void removeFromCache(MTVodPlayer player) {
    if (this.innerReleaseSet.contains(player)) {
      ReportLogger.log(player, "MTVOD_P_A_PLAY_MANAGER_GET_FROM_DESTROY");
      log("从removeFromCache查询: 在被销毁的队列中 = " + player.hashCode());
      this.innerReleaseSet.remove(player);
    } else if (this.activeList.contains(player)) {
      ReportLogger.log(player, "MTVOD_P_A_PLAY_MANAGER_GET_FROM_ACTIVE");
      log("从removeFromCache查询:在活跃的队列中 " + player.hashCode());
      this.activeList.remove(player);
    }
  }
}
