/*
 * Declares an empty public class that has no fields or methods.
 */
package com.sankuai.meituan.animplayer;

public class AnimPlayerConfig {

}
