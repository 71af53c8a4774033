/*
 * Holds the string keys used to look up two configuration entries.
 */
package com.sankuai.xm.login;

public class ConfigKeys {
     public static String linkSpeedLimitKey  = "link_speed_limit";
     public static String dbCleanConfigKey = "db_clean_config";
}
