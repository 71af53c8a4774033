// Stand-in for the maker's live/VOD player core (com.sankuai.meituan.mtlive.core): the base of the player selectors.
// A subclass fills the class names per player type and resolves a biz to a type; this base creates the player, engine
// or preload object of a class name by its (Context, String) constructor.
package com.sankuai.meituan.mtlive.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public abstract class BasePlayerSelector {
    public int txPlayerType = PlayerTypes.TX;
    public int onePlayerType = PlayerTypes.ONE_PLAYER;

    protected BasePlayerSelector() {
        initPlayerClasses();
    }

    public void initPlayerClasses() {
        txPlayerType = PlayerTypes.TX;
        onePlayerType = PlayerTypes.ONE_PLAYER;
    }

    public abstract Map<Integer, String> getEngineClasses();

    public abstract Map<Integer, String> getPlayerClasses();

    public abstract int resolvePlayerType(String biz, int defaultType);

    /**
     * The type a biz resolves to, or -1 when no player class is known for it.
     */
    public int getPlayerTypeByBiz(String biz) {
        int type = resolvePlayerType(biz, -1);
        Map<Integer, String> classes = getPlayerClasses();
        return classes != null && classes.containsKey(type) ? type : -1;
    }

    /**
     * True when the biz resolves to a known player other than the default type.
     */
    public boolean isBizPlayerConfigured(String biz, int defaultType) {
        int type = getPlayerTypeByBiz(biz);
        return type != -1 && type != defaultType;
    }

    public String getPlayerClassByBiz(String biz) {
        int type = getPlayerTypeByBiz(biz);
        return type == -1 ? null : getPlayerClasses().get(type);
    }

    /**
     * A new instance of the class through its (Context, String) constructor, or null when the class is absent or
     * fails to build.
     */
    public Object createInstance(Context context, String biz, String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            return Class.forName(className).getConstructor(Context.class, String.class).newInstance(context, biz);
        } catch (Throwable e) {
            Log.i("BasePlayerSelector", "createInstance " + className + " failed: " + e);
            return null;
        }
    }
}
