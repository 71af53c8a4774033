/*
 * Turns Android resource ids into file names, file extensions and validated ids, and parses an
 * emotion XML resource into Emotion groups with their items. parserEmotion walks a pull parser,
 * recursing into a list's parent resource, and uses getResFileExtName, through getResFileName, to
 * record each group icon's extension. Most of the get…Res helpers check a resource by loading it
 * and fall back to the default id on any exception. isColorType relies on getType to test whether
 * a styled attribute holds a color literal.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.TypedValue;

import com.meituan.like.android.common.utils.LogUtil;
import com.sankuai.xm.base.util.CollectionUtils;
import com.sankuai.xm.im.utils.ImLog;
import com.sankuai.xm.imui.common.entity.Emotion;
import com.sankuai.xm.monitor.statistics.StatisticsReporter;

import java.util.ArrayList;
import java.util.List;

public class ResourcesParseUtils {

    private static final String TAG = "ResourcesParseUtils";

    /**
     * Returns the text after the last dot of the resource's file name. For example,
     * "res/drawable/a.png" gives "png". A name ending in a dot, a name with no dot, or an
     * unresolvable id gives null.
     */
    public static String getResFileExtName(Context context, int resId) {
        String resFileName = getResFileName(context, resId);
        if (resFileName != null) {
            int extPos = resFileName.lastIndexOf('.');
            if (extPos > -1 && extPos + 1 < resFileName.length()) {
                return resFileName.substring(extPos + 1);
            }
        }
        return null;
    }

    public static String getResFileName(Context context, int resId) {
        TypedValue value = new TypedValue();
        try {
            // Passing true resolves references to the final value. If the lookup throws,
            // value.string stays null and the method returns null.
            context.getResources().getValue(resId, value, true);
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "getResFileName", e);
        }
        CharSequence csFileName = value.string;
        return csFileName == null ? null : csFileName.toString();
    }

    /**
     * Returns null for a zero id or a null context, and also when an <emotion> appears before any
     * <list>. A new <list> starts a fresh result, copying the groups of the resource named by its
     * parent attribute first. An <item> outside a group ends parsing early and returns the groups
     * built so far. A parse error is logged and reported, and the partial result is returned.
     */
    public static List<Emotion> parserEmotion(Context context, int id) {
        if (id == 0 || context == null) {
            return null;
        }
        List<Emotion> emoticonGroups = null;
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            Emotion emoticonGroup = null;
            for (int type = parser.getEventType(); type != XmlResourceParser.END_DOCUMENT; type = parser.next()) {
                String name = parser.getName();
                switch (type) {
                    case XmlResourceParser.START_TAG:
                        // A second <list> in the same file replaces the earlier result, so only
                        // the last list and its parent's groups are kept.
                        if ("list".equalsIgnoreCase(name)) {
                            emoticonGroups = new ArrayList<>();
                            // a list may inherit the emotions of a parent xml resource
                            int includeId = parser.getAttributeResourceValue(null, "parent", 0);
                            if (includeId != 0) {
                                List<Emotion> include = parserEmotion(context, includeId);
                                if (!CollectionUtils.isEmpty(include)) {
                                    emoticonGroups.addAll(include);
                                }
                            }
                        } else if ("emotion".equalsIgnoreCase(name)) {
                            if (emoticonGroups == null)
                                return null;
                            emoticonGroup = new Emotion();
                            emoticonGroup.icon = parser.getAttributeResourceValue(null, "icon", 0);
                            emoticonGroup.type = parser.getAttributeIntValue(null, "type", 0);
                            emoticonGroup.showName = parser.getAttributeBooleanValue(null, "show_name", false);
                            int nameId = parser.getAttributeResourceValue(null, "name", 0);
                            if (nameId != 0) {
                                emoticonGroup.name = context.getString(nameId);
                            } else {
                                emoticonGroup.name = parser.getAttributeValue(null, "name");
                            }
                            // The icon's file extension is stored on the group; it stays null when
                            // the icon attribute is missing or cannot be resolved.
                            emoticonGroup.extend = getResFileExtName(context, emoticonGroup.icon);
                            emoticonGroups.add(emoticonGroup);
                        } else if ("item".equalsIgnoreCase(name)) {
                            if (emoticonGroup == null)
                                return emoticonGroups;
                            Emotion.EmotionItem item = new Emotion.EmotionItem();
                            emoticonGroup.items.add(item);
                            item.icon = parser.getAttributeResourceValue(null, "icon", 0);
                            // nextText leaves the parser on the item's own END_TAG, and the loop's
                            // next() then skips past it. So the END_TAG case below is reached by
                            // the enclosing emotion's end tag and clears the current group there,
                            // not after each item.
                            item.name = parser.nextText();
                        }
                        break;
                    case XmlResourceParser.END_TAG:
                        // Clearing the group here makes any item that follows a closed emotion hit
                        // the early return above.
                        emoticonGroup = null;
                        break;
                    case XmlResourceParser.START_DOCUMENT:
                        ImLog.log("ResourceUtils", "Start document");
                        break;
                }
            }
        } catch (Exception e) {
            LogUtil.reportLoganWithTag(TAG, "parserEmotion", e);
            StatisticsReporter.reportException("imui", "ResourcesParseUtils::parserEmotion", e);
        }
        return emoticonGroups;
    }

    /**
     * Checks the id by loading the drawable and returns defaultRes if that throws, for example for
     * 0 or an id that does not resolve. The loaded drawable is thrown away.
     */
    public static int getDrawableRes(Context context, int res, int defaultRes) {
        try {
            context.getResources().getDrawable(res);
        } catch (Exception e) {
            res = defaultRes;
        }

        return res;
    }

    public static int getLayoutRes(Context context, int res, int defaultRes) {
        // Zero is rejected up front and is never passed to the resource lookup.
        if (res == 0) {
            return defaultRes;
        }

        try {
            context.getResources().getLayout(res);
        } catch (Exception e) {
            res = defaultRes;
        }

        return res;
    }

    /**
     * Only negative sizes count as undefined: -1 gives undefinedDefaultSize, while 0 is returned
     * unchanged.
     */
    public static int getPositiveSize(int size, int undefinedDefaultSize) {
        return size < 0 ? undefinedDefaultSize : size;
    }

    public static int getResId(Context context, String target, String defType) {
        // Looks the name up in the application's own package; the platform returns 0 when no such
        // resource exists.
        return context.getResources().getIdentifier(target, defType, context.getPackageName());
    }

    public static int getType(TypedArray typedArray, int id) {
        // id is the attribute index inside the TypedArray, not a resource id.
        return typedArray.getType(id);
    }

    public static int getXmlRes(Context context, int res, int defaultRes) {
        // Opening the parser inside try-with-resources closes it at once; any failure to open it,
        // including an invalid id, falls back to defaultRes.
        try (XmlResourceParser parser = context.getResources().getXml(res)) {
            // Opening the parser only probes that the id resolves.
        } catch (Exception e) {
            res = defaultRes;
        }

        return res;
    }

    public static boolean isColorType(TypedArray typedArray, int id) {
        int type = getType(typedArray, id);
        // Matches any of the platform's color literal types, from the first to the last color type
        // inclusive. References and other value types return false.
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }
}
