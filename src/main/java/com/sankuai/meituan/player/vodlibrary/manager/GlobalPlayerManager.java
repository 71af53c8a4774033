/*
 * Process-wide singleton that routes players into one shared PlayerManagerPool, built from a JSON
 * config string. getInstance creates the instance with double-checked locking and then calls
 * initPools, which parses the config with Gson and builds the pool once. Until that succeeds, pool
 * stays null and addPlayer and removePlayer do nothing. Both go through findPool, which checks the
 * global enable switch, the player, the blacklist and the optional whitelist.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.PlayerProviderConfig;
import com.sankuai.meituan.player.vodlibrary.PlayerSelector;

public class GlobalPlayerManager {
  /**
   * volatile so the double-checked locking in getInstance publishes a fully built instance to
   * other threads.
   */
  public static volatile GlobalPlayerManager instance;

  public final Gson gson = new Gson();

  public PlayerManagerConfig config;

  public static GlobalPlayerManager getInstance() {
    if (instance == null) {
      synchronized (GlobalPlayerManager.class) {
        if (instance == null) {
          instance = new GlobalPlayerManager();
        }
      }
    }
    // Runs on every call, not only the first; initPools is synchronized and returns early once
    // pool exists, so an empty or unparsable config is retried later.
    instance.initPools();
    return instance;
  }

  public void addPlayer(String playerKey, MTVodPlayer player, boolean isStart) {
    PlayerManagerPool pool = findPool(playerKey, player);
    if (pool == null) {
      return;
    }
    pool.add(player, isStart);
  }

  public void removePlayer(String playerKey, MTVodPlayer player) {
    PlayerManagerPool pool = findPool(playerKey, player);
    if (pool == null) {
      return;
    }
    pool.remove(player);
  }

  public PlayerManagerPool pool;

  /**
   * Every accepted key gets the same single pool, so the key only decides admission and only map
   * keys matter, not values. The blacklist is checked first, so a key on both lists is rejected.
   * The whitelist applies only when whitelistEnable is true, and then a missing whitelist rejects
   * every key.
   */
  public final PlayerManagerPool findPool(String playerKey, MTVodPlayer player) {
    if (!PlayerSelector.getInstance().isPlayerManagerEnabled()) {
      return null;
    }
    if (player == null) {
      return null;
    }

    if (config == null) {
      return null;
    }

    if (config.getBlacklist() != null && config.getBlacklist().containsKey(playerKey)) {
      return null;
    }

    if (config.isWhitelistEnable()) {
      if (config.getWhitelist() == null || !config.getWhitelist().containsKey(playerKey)) {
        return null;
      }
    }

    return pool;
  }

  public final synchronized void initPools() {
    if (pool != null) {
      return;
    }
    String configStr = PlayerProviderConfig.getPlayerManagerConfig();
    if (TextUtils.isEmpty(configStr)) {
      return;
    }
    Log.i("GlobalMTPlayerManager", "initPlayerManagerPools: " + configStr);

    try {
      // If parsing throws, config is left as it was (null on first run) and the null check below
      // stops pool creation.
      config = gson.fromJson(configStr, PlayerManagerConfig.class);
    } catch (Exception e) {
      Log.i("GlobalMTPlayerManager", "initPlayerManagerPools: " + e.getMessage());
    }
    if (config == null) {
      Log.i("GlobalMTPlayerManager", "initPlayerManagerPools: playerManagerConfig ==null");
      return;
    }
    pool = new PlayerManagerPool(config.getActiveCacheSize());

    Log.i("GlobalMTPlayerManager", "initPlayerManagerPools: playerManagerPools success");
  }
}
