/*
 * Keeps the SDK's listeners in one list per listener type, with each entry tagged by an optional
 * key, a priority and an optional context. Callers get a Listeners view from getListeners or edit,
 * narrow it with forKey, set withContext and priority, and then add or remove. All views of one
 * type share the same list, which add keeps sorted by descending priority. list() builds the
 * matching listeners at call time and drops entries whose context is gone.
 */
package com.sankuai.xm.base.service;

import android.app.Activity;
import android.content.Context;

import com.sankuai.xm.base.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the SDK's listeners by type. A listener may be filed under a key (a channel, a session); a
 * listener without key hears everything of its type. Listeners bound to an Activity are dropped once it
 * finishes. Higher priority listeners are called first.
 */
public class ListenerService {
    private final Map<Class<?>, List<Entry>> mListeners = new ConcurrentHashMap<>();

    public <T> Listeners<T> getListeners(Class<T> type) {
        return new Listeners<>(this, type, null, null);
    }

    public <T> Listeners<T> edit(Class<T> type) {
        return getListeners(type);
    }

    /**
     * Creates each type's list only once: the second lookup under the lock keeps two threads from
     * putting different lists in for the same type.
     */
    private List<Entry> entries(Class<?> type) {
        List<Entry> list = mListeners.get(type);
        if (list == null) {
            synchronized (mListeners) {
                list = mListeners.get(type);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    mListeners.put(type, list);
                }
            }
        }
        return list;
    }

    private static final class Entry {
        final Object listener;
        final String key;
        final int priority;
        final WeakReference<Context> context;

        Entry(Object listener, String key, int priority, Context context) {
            this.listener = listener;
            this.key = key;
            this.priority = priority;
            this.context = context == null ? null : new WeakReference<>(context);
        }

        boolean dead() {
            if (context == null) {
                return false;
            }
            Context c = context.get();
            // An entry without a context never dies; one with a context dies once the context has
            // been collected or its activity is finishing or destroyed.
            return c == null || (c instanceof Activity && (((Activity) c).isFinishing() || ((Activity) c).isDestroyed()));
        }
    }

    /**
     * The listeners of one type, narrowed to a key.
     */
    public static class Listeners<T> {
        private final ListenerService mService;
        private final Class<T> mType;
        private final String mKey;
        private final List<T> mFixed;
        private Context mContext;
        private int mPriority;

        Listeners(ListenerService service, Class<T> type, String key, List<T> fixed) {
            mService = service;
            mType = type;
            mKey = key;
            mFixed = fixed;
        }

        /**
         * Returns a new view with no context and priority 0, so forKey must come before
         * withContext and priority. The key is turned into a string, so 5 and "5" name the same
         * key.
         */
        public Listeners<T> forKey(Object key) {
            return new Listeners<>(mService, mType, key == null ? null : String.valueOf(key), null);
        }

        public Listeners<T> withContext(Context context) {
            mContext = context;
            return this;
        }

        public Listeners<T> priority(int priority) {
            mPriority = priority;
            return this;
        }

        public boolean add(T listener) {
            if (listener == null) {
                return false;
            }
            // The duplicate check runs under the list's lock, so two adds of the same listener
            // cannot both pass it; the same listener under another key becomes a separate entry.
            List<Entry> list = mService.entries(mType);
            synchronized (list) {
                for (Entry e : list) {
                    if (e.listener == listener && eq(e.key, mKey)) {
                        return false;
                    }
                }
                // Inserts after every entry of equal or higher priority, so listeners of equal
                // priority keep the order in which they were added. Example: with priorities 5, 0,
                // 0, a new 3 goes to index 1 and a new 0 to index 3.
                int i = 0;
                while (i < list.size() && list.get(i).priority >= mPriority) {
                    i++;
                }
                list.add(i, new Entry(listener, mKey, mPriority, mContext));
            }
            return true;
        }

        public boolean remove(T listener) {
            List<Entry> list = mService.entries(mType);
            boolean removed = false;
            synchronized (list) {
                for (Entry e : list) {
                    // A view without a key removes the listener under every key.
                    if (e.listener == listener && (mKey == null || eq(e.key, mKey))) {
                        list.remove(e);
                        removed = true;
                    }
                }
            }
            return removed;
        }

        /**
         * The listeners this view covers: without a key all of them; with a key those of the key and
         * those filed under no key or the wildcard key "-1".
         */
        @SuppressWarnings("unchecked")
        public List<T> list() {
            if (mFixed != null) {
                return mFixed;
            }
            List<T> result = new ArrayList<>();
            List<Entry> list = mService.entries(mType);
            // The copy-on-write list iterates over its elements as they were when the loop began,
            // so removing dead entries inside the loop does not disturb it.
            for (Entry e : list) {
                if (e.dead()) {
                    list.remove(e);
                    continue;
                }
                if (mKey == null || e.key == null || eq(e.key, mKey) || "-1".equals(e.key)) {
                    result.add((T) e.listener);
                }
            }
            return result;
        }

        /**
         * Fixes the current matching listeners, so later adds and removes do not show in the
         * returned view; calling forKey on it builds a live view again.
         */
        public Listeners<T> snapshot() {
            return new Listeners<>(mService, mType, mKey, list());
        }

        public void each(CollectionUtils.Predicate<T> predicate) {
            for (T t : list()) {
                if (CollectionUtils.testSafely(predicate, t)) {
                    break;
                }
            }
        }

        /**
         * A visitor that throws is logged and the walk goes on; returning true stops it, just as a
         * true predicate does in each.
         */
        public void traverse(CollectionUtils.Visitor<T> visitor) {
            for (T t : list()) {
                try {
                    if (visitor.visit(t)) {
                        break;
                    }
                } catch (Throwable e) {
                    com.sankuai.xm.log.LogUtil.e(e);
                }
            }
        }

        public boolean isEmpty() {
            return list().isEmpty();
        }

        private static boolean eq(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }
}
