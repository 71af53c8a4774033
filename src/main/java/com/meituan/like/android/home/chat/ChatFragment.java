/*
 * Shows the home chat session list. onViewCreated binds the views, creates a ChatListViewModel and
 * a ChatListAdapter built on the view model's session list, adds scroll paging and starts
 * loadSessions. The fragment passes itself to the view model as the ChatStateListener, so onRetry,
 * onEditModeChanged and onLoadingChanged are callbacks from it. IM changes arrive through
 * refreshSessions. The removal listener, refreshSessions, onRetry and onEditModeChanged each end
 * in updateEmptyState, which shows either the list or the empty view.
 */
package com.meituan.like.android.home.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.view.LoadEmptyLayout;
import com.meituan.like.android.common.view.LoadingLayout;
import com.meituan.like.android.home.chat.interfaces.ChatStateListener;
import com.sankuai.xm.im.session.entry.SessionEntry;
import com.sankuai.xm.imui.base.BaseFragment;
import com.sankuai.xm.imui.session.entity.UISession;

import java.util.List;

/**
 * 首页会话列表：IM sessions merged with the server's pinned list, 50 per page, loading the next page at the end
 * of the list. Long press on an item deletes, pins or resets it (ChatItemView and ChatListAdapter).
 */
public class ChatFragment extends BaseFragment implements ChatStateListener {

    private static final String TAG = "ChatFragment";

    /**
     * These are set in onViewCreated and are null before it, which is why the public entry points
     * check them first.
     */
    public RecyclerView recyclerView;
    public LoadEmptyLayout emptyLayout;
    public LoadingLayout loadingLayout;
    public ChatListViewModel viewModel;
    public ChatListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_session_list);
        emptyLayout = view.findViewById(R.id.view_session_empty);
        loadingLayout = view.findViewById(R.id.view_session_loading);
        emptyLayout.tvEmpty.setText("还没有聊天，去发现页找个Agent聊聊吧");

        viewModel = new ChatListViewModel();
        adapter = new ChatListAdapter(getActivity(), viewModel, viewModel.getSessions());
        // Deleting an item through the adapter re-checks the empty state, so removing the last
        // session brings up the empty view.
        adapter.setRemovalListener(session -> updateEmptyState());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Near the end of the list the next page of agents is fetched.
                if (dy > 0 && !rv.canScrollVertically(1) && viewModel.canLoadMore()) {
                    viewModel.loadNextPage(ChatFragment.this);
                }
            }
        });
        loadSessions();
    }

    /**
     * The loading indicator shown here is hidden by onRetry or onEditModeChanged. The pinned-list
     * wait is registered before the session load starts.
     */
    public final void loadSessions() {
        loadingLayout.showLoading();
        viewModel.waitForPinnedData(this);
        viewModel.loadOriginalSessions(this);
    }

    /**
     * Sessions changed by IM are merged in; new ones get their agent info from the server.
     */
    public void refreshSessions(List<SessionEntry> sessions) {
        if (viewModel == null || adapter == null) {
            return;
        }
        // The list is redrawn and the empty state re-checked before the agent-info request. That
        // request is skipped when nothing new was added.
        List<UISession> newSessions = viewModel.addOrUpdateSessions(sessions);
        adapter.refresh();
        updateEmptyState();
        if (!newSessions.isEmpty()) {
            viewModel.updateAgentInfoForSessions(newSessions, this);
        }
    }

    /**
     * A double tap on the tab goes back to the top of the list.
     */
    public void onTabDoubleClick() {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    public final void updateEmptyState() {
        if (emptyLayout == null || viewModel == null) {
            return;
        }
        // An empty session list shows the empty view and hides the list; otherwise the reverse.
        // recyclerView is not checked because it is bound together with emptyLayout.
        boolean empty = viewModel.getSessions().isEmpty();
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLoadingChanged(boolean loading) {
        // This only logs the flag; no view is changed here.
        LogUtil.reportLoganWithTag(TAG, "hasMore = " + loading);
    }

    @Override
    public void onRetry() {
        if (loadingLayout != null) {
            // Loading is dismissed before the re-check, so after this callback the screen shows
            // either the list or the empty view rather than the spinner.
            loadingLayout.dismissLoading();
        }
        updateEmptyState();
    }

    @Override
    public void onEditModeChanged(boolean isEditMode) {
        if (loadingLayout != null) {
            loadingLayout.dismissLoading();
        }
        if (adapter != null) {
            // The adapter is refreshed so its items are redrawn for the new mode, and then the
            // empty state is re-checked.
            adapter.refresh();
        }
        updateEmptyState();
    }
}
