/*
 * Supplies one chat fragment per agent to a ViewPager and remembers which fragment instances are
 * currently attached, keyed by position. instantiateItem stores each fragment the base adapter
 * returns, and destroyItem drops it before the base class removes it, so lookups only see attached
 * pages. getItem builds fragments from the agent list it was given and passes the entry type only
 * to the initial position. The list is held by reference, so items the caller appends appear once
 * it calls notifyDataSetChanged.
 */
package com.meituan.like.android.im.chatviewpager;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.meituan.like.android.common.network.modules.agent.AgentInfo;

import java.util.List;

public class ChatPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Shared with the caller rather than copied; getCount reads its current size on each call.
     */
    public final List<AgentInfo> agentList;
    public final int initialIndex;
    public final String pageSource;
    public final int entryType;

    // 按位置缓存已实例化的 Fragment
    public final SparseArray<ChatViewPagerFragment> fragmentCache = new SparseArray<>();

    public ChatPagerAdapter(@NonNull FragmentManager fm,
                            List<AgentInfo> agentList,
                            int initialIndex,
                            String pageSource,
                            int entryType) {
        super(fm);
        this.agentList = agentList;
        this.initialIndex = initialIndex;
        this.pageSource = pageSource;
        this.entryType = entryType;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed before the base call so a detached position can never return a stale fragment.
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return agentList == null ? 0 : agentList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // With no agents getCount is 0, so the pager never requests an item.
        if (agentList == null || agentList.isEmpty()) {
            return null;
        }
        AgentInfo agentInfo = agentList.get(position);
        // Only the start page receives entryType; for example, with initialIndex 2 and entryType
        // 5, page 2 gets 5 and every other page gets 0.
        return ChatViewPagerFragment.newInstance(
                agentInfo,
                pageSource,
                position == initialIndex ? entryType : 0
        );
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may return a restored fragment instead of calling getItem; the cast
        // relies on every page being a ChatViewPagerFragment.
        ChatViewPagerFragment fragment = (ChatViewPagerFragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    /**
     * 获取所有缓存的 Fragment
     */
    public SparseArray<ChatViewPagerFragment> getFragments() {
        // Returns the live cache itself, so callers see later insertions and removals.
        return fragmentCache;
    }

    /**
     * 获取缓存的 Fragment 实例
     */
    public ChatViewPagerFragment getFragment(int position) {
        return fragmentCache.get(position);
    }
}
