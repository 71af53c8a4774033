/*
 * Gson-mapped pool settings: active cache size, plus blacklist and whitelist maps keyed by player
 * key.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class PlayerManagerConfig {

  /**
   * Gson builds this class through its no-arg constructor, so a JSON without this key keeps the
   * default of 11.
   */
  @SerializedName("activeCacheSize")
  private int activeCacheSize = 11;

  @SerializedName(value = "blacklist")
  private HashMap<String, Integer> blacklist;

  @SerializedName(value = "whitelistEnable")
  private boolean whitelistEnable;

  @SerializedName(value = "whitelist")
  private HashMap<String, Integer> whitelist;

  public int getActiveCacheSize() {
    return activeCacheSize;
  }

  public HashMap<String, Integer> getBlacklist() {
    return blacklist;
  }

  public HashMap<String, Integer> getWhitelist() {
    return whitelist;
  }

  public boolean isWhitelistEnable() {
    return whitelistEnable;
  }
}
