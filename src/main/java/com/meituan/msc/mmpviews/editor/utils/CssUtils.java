/*
 * Small CSS helpers for the editor: camelCase to kebab-case conversion, fixed sets of style, tag
 * and size attribute names, and null-tolerant map equality.
 */
package com.meituan.msc.mmpviews.editor.utils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CssUtils {
  /**
   * Each uppercase letter becomes "-" plus its lowercase form, so "textAlign" becomes "text-align"
   * and "Bold" becomes "-bold".
   */
  public static String toKebabCase(String s) {
    StringBuilder sb = new StringBuilder();

    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (Character.isUpperCase(c)) {
        sb.append('-').append(Character.toLowerCase(c));
      } else {
        sb.append(c);
      }
    }

    return sb.toString();
  }

  public static class PropConfig {
    public static final Set<String> styleProps = new HashSet<String>() {{
      add("lineHeight");
      add("textIndent");
      add("align");
      add("textAlign");
    }};

    /**
     * The LinkedHashMap keeps insertion order, so iteration over the format-to-tag pairs is
     * deterministic.
     */
    public static final Map<String, String> htmlTags = new LinkedHashMap<String, String>() {{
      put("bold", "b");
      put("italic", "em");
      put("strike", "s");
      put("underline", "u");
      put("ins", "ins");
      put("link", "a");
    }};

    public static final Set<String> sizeProps = new HashSet<String>() {{
      add("width");
      add("height");
      add("alt");
      add("noWrap");
    }};
  }

  public static boolean mapsEqual(final Map map1, final Map map2) {
    // Two nulls are equal, but a null and an empty map are not.
    return (map1 == null && map2 == null) || (map1 != null && map1.equals(map2));
  }
}
