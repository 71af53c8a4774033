/*
 * Shows a lazily loaded list on top of RecyclerView, where a LazyLoadController supplies every
 * item's count, type, size and pending UI operations by position. Item views are built by running
 * the queued UI operations for the item's tag, resolving the view from UIImplementation and
 * measuring it at the size the controller gives. Scrolling refreshes the shared visibilityData,
 * dispatches scroll events and fires the upper and lower threshold events once each until a
 * relayout or a new drag clears them. The view also acts as a vertical nested-scrolling parent for
 * children whose ids are registered, and hands fling velocity back and forth through two
 * FlingScroller trackers: an outer fling that hits the bottom goes on in the last item's inner
 * scroller, and an inner fling that hits an edge goes on in this list.
 */
package com.meituan.msc.mmpviews.lazyload;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingParent2;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.msc.jse.bridge.UiThreadUtil;
import com.meituan.msc.mmpviews.adapter.ViewHolderAdapter;
import com.meituan.msc.mmpviews.image.LazyImageView;
import com.meituan.msc.mmpviews.lazyload.event.LazyLoadEventDispatcher;
import com.meituan.msc.mmpviews.lazyload.item.LazyLoadItemView;
import com.meituan.msc.mmpviews.list.BaseListView;
import com.meituan.msc.mmpviews.list.msclist.data.ListVisibilityData;
import com.meituan.msc.mmpviews.refresh.RefreshHeaderView;
import com.meituan.msc.mmpviews.scroll.FlingScrollView;
import com.meituan.msc.mmpviews.scroll.ScrollContainerView;
import com.meituan.msc.mmpviews.scroll.nested.NestedScrollView;
import com.meituan.msc.mmpviews.scroll.nested.NestedScrollingTarget;
import com.meituan.msc.mmpviews.shell.ViewGroupShellDelegate;
import com.meituan.msc.modules.page.render.MSCRenderConfig;
import com.meituan.msc.uimanager.PixelUtil;
import com.meituan.msc.uimanager.UIImplementation;
import com.meituan.msc.uimanager.UIViewOperationQueue;
import com.meituan.msc.uimanager.UiManagerContext;
import com.meituan.msc.uimanager.util.RenderErrorReporter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LazyLoadScrollView extends BaseListView implements LazyLoadAdapter<LazyLoadScrollView.LazyLoadViewHolder>, NestedScrollingParent2, NestedScrollingTarget {

  /**
   * Read once in the constructor; when true, bindItemViewHolder writes each item's measured size
   * into a new RecyclerView.LayoutParams.
   */
  public final boolean layoutParamsEnabled;
  /**
   * The constructor attaches this view to the controller it fetches; setController only swaps the
   * reference and attaches nothing.
   */
  public LazyLoadController controller;
  /**
   * Last position passed to getItemViewType; createItemViewHolder reads it because its own
   * signature carries no position.
   */
  public int currentPosition;
  public final UIImplementation uiImplementation;
  public final ViewGroupShellDelegate shellDelegate = new ViewGroupShellDelegate(this);
  public final ViewHolderAdapter<LazyLoadViewHolder> adapter = new ViewHolderAdapter<>(this);

  public final LazyLoadEventDispatcher eventDispatcher = new LazyLoadEventDispatcher();
  /**
   * A single instance, updated in place by updateListVisibility and passed to the controller, so
   * callers holding it see later updates.
   */
  public final ListVisibilityData visibilityData = new ListVisibilityData();
  /**
   * 50dp in pixels (150 px at density 3), compared in onScrolled against the scroll Y the
   * controller computes.
   */
  public int upperThreshold = (int) PixelUtil.toPixelFromDIP(50.0F);
  public int lowerThreshold = (int) PixelUtil.toPixelFromDIP(50.0F);
  /**
   * Y of the previous DOWN or MOVE seen by onInterceptTouchEvent; lastTouchY - currY is positive
   * when the finger moves up.
   */
  public float lastTouchY;
  public boolean scrollEnabledFlag = true;

  /**
   * 区分内外层嵌套滚动的标记位
   */
  public boolean isNestedScrolling;
  /**
   * 允许进行嵌套滚动的子view
   */
  public final Set<Integer> nestedScrollChildIds = new HashSet<>();

  /**
   * 外层 fling 的速度，外层滑到底时传给内层
   */
  public FlingScroller outerFlingTracker;
  public OuterOnScrollListener outerScrollListener;
  /**
   * 内层child的滑动，传给外层
   */
  public NestedScrollingParentHelper nestedScrollingHelper;
  /**
   * Reused output buffer for dispatchNestedPreScroll to this view's own ancestors; index 1 holds
   * the y they consumed.
   */
  public int[] nestedScrollConsumed;
  /**
   * 内层 fling 的速度，内层滑到边界时传给外层
   */
  public FlingScroller innerFlingTracker;
  public InnerRecyclerOnScrollListener innerScrollListener;
  /**
   * 复用同一个 FlingListener，不需要进行多次对象的创建
   */
  public InnerOnFlingListener innerFlingListener;


  /**
   * Latches that keep each threshold event to one firing; relayoutRunnable and a drag caught by
   * onInterceptTouchEvent clear them.
   */
  public boolean lowerThresholdReached = false;
  public boolean upperThresholdReached = false;
  /**
   * Chooses between smooth and immediate scrolling in onItemRangeVisible.
   */
  public boolean scrollWithAnimation;

  /**
   * Item prefetch is turned off, so items are created and bound only during layout passes.
   * initHelpers must run here, because the fling listener and the nested-scroll callbacks use the
   * trackers and listeners it creates.
   */
  public LazyLoadScrollView(int viewId, UiManagerContext uiManagerContext, boolean isScrollEnable) {
    super(uiManagerContext);
    setAdapter(adapter);
    uiImplementation = uiManagerContext.getUIImplementation();
    this.controller = uiManagerContext.getUIManagerModule().getLazyLoadManager().getController(viewId);
    this.controller.attachView(this);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(uiManagerContext);
    linearLayoutManager.setItemPrefetchEnabled(false);
    setLayoutManager(linearLayoutManager);
    linearLayoutManager.setAutoMeasureEnabled(true);
    // With no item animator, the notify calls in onItemsVisibilityChanged take effect at the next
    // layout without change animations.
    setItemAnimator(null);

    initHelpers();
    setScrollEnabled(isScrollEnable);
    layoutParamsEnabled = MSCRenderConfig.enableLazyLoadItemLayoutParams();
  }

  public void setController(LazyLoadController controller) {
    this.controller = controller;
  }

  public void setTriggerLoadMoreThreshold(double threshold) {
    controller.setTriggerLoadMoreThreshold(threshold);
  }

  public void setUpperThreshold(int upperThreshold) {
    // Negative values are clamped to 0. The value arrives in pixels (NumberParser.parseDimension).
    this.upperThreshold = Math.max(upperThreshold, 0);
  }

  /**
   * Removing first keeps the listener registered at most once. It is needed on every outer fling
   * because OuterOnScrollListener removes itself once the list reaches the bottom.
   */
  public final void reattachOuterScrollListener() {
    removeOnScrollListener(outerScrollListener);
    addOnScrollListener(outerScrollListener);
  }

  /**
   * Active only during an outer fling: when the list reaches the bottom while moving down, it
   * stops and passes the remaining velocity to the scroller inside the last visible item.
   */
  public class OuterOnScrollListener extends OnScrollListener {
    private OuterOnScrollListener() {}

    /**
     * Acts only when the item is a LazyLoadItemView whose first child has a registered nested id.
     * A ScrollContainerView gets the fling on its first child if that child is a FlingScrollView,
     * and a RecyclerView flings itself; other types are left alone.
     */
    private void scrollLastChildView(View lastVisibleChild, float velocity) {
      if (lastVisibleChild instanceof LazyLoadItemView) {
        View realLastChild = ((LazyLoadItemView) lastVisibleChild).getChildAt(0);
        if (realLastChild == null) {
          return;
        }

        if (nestedScrollChildIds.contains(realLastChild.getId())) {
          if (realLastChild instanceof ScrollContainerView) {
            if (((ScrollContainerView) realLastChild).getChildAt(0) instanceof FlingScrollView) {
              ((FlingScrollView) ((ScrollContainerView) realLastChild).getChildAt(0)).flingVertically((int) velocity);
            }
          } else if (realLastChild instanceof RecyclerView) {
            ((RecyclerView) realLastChild).fling(0, (int) velocity);
          }
        }
      }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      // The list went idle while the tracker still holds a fling, so the recorded velocity no
      // longer applies.
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        if (outerFlingTracker.isFlinging()) {
          // 滚动已停止但 fling 仍在记录中，需要手动结束
          outerFlingTracker.reset();
        }
      }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
      // Only a downward step that leaves no room to go further down counts; upward scrolling never
      // hands anything on.
      if (dy > 0 && !recyclerView.canScrollVertically(dy)) {
          //滑到底后，不再执行这个滑动监听，外层下次 fling 时重新添加
          recyclerView.removeOnScrollListener(this);
          // Ends the outer fling before its velocity is passed to the inner view.
          recyclerView.stopScroll();
          float velocity = outerFlingTracker.getVelocity();
          // A zero distance means the fling is spent, so nothing is forwarded.
          if (outerFlingTracker.getFlingDistance(velocity) > 0) {
            RecyclerView.LayoutManager lm = getLayoutManager();
            if (lm instanceof LinearLayoutManager) {
              int lastVisiblePosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
              View view = lm.findViewByPosition(lastVisiblePosition);
              scrollLastChildView(view, velocity);
            }
          }
          // Cleared whether or not anything was forwarded, so the next fling starts from zero.
          outerFlingTracker.reset();
      }
    }
  }

  /**
   * 内层滑动时，自动传递fling给外层
   * 当内层滑动到边界，由外层接管惯性滑动
   */
  public class InnerRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Added to an inner RecyclerView by InnerOnFlingListener; it checks every scroll step of that
     * view for an edge.
     */
    private InnerRecyclerOnScrollListener() {}

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
      flingParentIfNeeded(dy, recyclerView);
    }
  }

  /**
   * One instance is reused for every target; onNestedScrollAccepted sets the target before
   * installing it.
   */
  public class InnerOnFlingListener extends RecyclerView.OnFlingListener {
    private View mTargetView;

    private InnerOnFlingListener() {}

    @Override
    public boolean onFling(int velocityX, int velocityY) {
      // Each inner fling starts tracking fresh, dropping any velocity left from an earlier one.
      innerFlingTracker.reset();

      if (mTargetView instanceof FlingScrollView) {
        ((FlingScrollView) mTargetView).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
          @Override
          public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            flingParentIfNeeded(scrollY - oldScrollY, v);
          }
        });
      } else if (mTargetView instanceof RecyclerView) {
        // 先remove是为了避免重复添加情况
        ((RecyclerView) mTargetView).removeOnScrollListener(innerScrollListener);
        ((RecyclerView) mTargetView).addOnScrollListener(innerScrollListener);
      }

      innerFlingTracker.fling(velocityY);
      // Returning false lets the target run its own fling; the tracker only follows the same
      // velocity.
      return false;
    }

    public void setTargetView(View target) {
      this.mTargetView = target;
    }
  }

  /**
   * Depth-first, in child order: returns the view itself if it is a NestedScrollingChild other
   * than a RefreshHeaderView, otherwise the first match among its descendants, or null. The
   * children of a RefreshHeaderView that is a ViewGroup are still searched.
   */
  public final View findNestedScrollingChild(View parent) {
    if (parent == null) {
      return null;
    }
    if (parent instanceof NestedScrollingChild && !(parent instanceof RefreshHeaderView)) {
        return parent;
    } else if (parent instanceof ViewGroup) {
      final ViewGroup parenTViewGroup = (ViewGroup) parent;
      final int childCount = parenTViewGroup.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parenTViewGroup.getChildAt(i);
        View result = findNestedScrollingChild(child);
        if (result != null) {
          return result;
        }
      }
    }

    return null;
  }

  /**
   * Returns deltaY unchanged when the controller has offset adjustment off, or when the
   * computation throws (the message is reported). Otherwise it refreshes visibility data before
   * the controller adjusts the offset.
   */
  public final int computeLoadOffset(int targetPosition, int deltaY) {
    if (!controller.adjustOffsetEnabled) {
      return deltaY;
    }
    try {
      ListVisibilityData visibilityData = getListVisibilityData();
      return controller.computeScrollOffset(visibilityData, targetPosition, deltaY);
    } catch (Throwable e) {
      RenderErrorReporter.reportMessage(getContext(), e.getMessage());
      return deltaY;
    }
  }

  /**
   * 内层滑到边界时，把内层剩余的 fling 交给外层
   */
  public final void flingParentIfNeeded(int dy, View child) {
    // A zero delta gives no direction, so it is ignored.
    if (dy != 0) {
      // Hands over only when the inner child cannot move further in the direction of dy but this
      // list can. For example, an inner list scrolling up that reaches its top while the outer
      // list can still move up makes the outer list fling.
      if (!child.canScrollVertically(dy) && canScrollVertically(dy)) {
        float velocity = innerFlingTracker.getVelocity();
        if (innerFlingTracker.getFlingDistance(velocity) > 0) {
          fling(0, (int) velocity);
        }
        // Reset after the check so that one inner fling is handed over at most once.
        innerFlingTracker.reset();
      }
    }
  }

  /**
   * Creates the shared buffer, both trackers and the three reusable listeners, then installs the
   * outer fling listener.
   */
  public final void initHelpers() {
    nestedScrollingHelper = new NestedScrollingParentHelper(this);
    nestedScrollConsumed = new int[2];
    outerFlingTracker = new FlingScroller(getContext());
    innerFlingTracker = new FlingScroller(getContext());
    outerScrollListener = new OuterOnScrollListener();
    innerFlingListener = new InnerOnFlingListener();
    innerScrollListener = new InnerRecyclerOnScrollListener();
    initFlingListener();
    setOverScrollMode(OVER_SCROLL_NEVER);
  }

  /**
   * Every outer fling clears the tracker, re-adds the outer scroll listener, which removes itself
   * at the bottom, and starts tracking; false lets RecyclerView run its normal fling.
   */
  public final void initFlingListener() {
    setOnFlingListener(new RecyclerView.OnFlingListener() {
      @Override
      public boolean onFling(int velocityX, int velocityY) {
        outerFlingTracker.reset();
        reattachOuterScrollListener();
        outerFlingTracker.fling(velocityY);
        return false;
      }
    });
  }

  /**
   * Clears both threshold latches, then forces a measure at the current size and a layout at the
   * current bounds, so pending adapter changes are laid out now instead of at the next frame.
   */
  public final Runnable relayoutRunnable = new Runnable() {
    @Override
    public void run() {
      lowerThresholdReached = false;
      upperThresholdReached = false;
      measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
      layout(getLeft(), getTop(), getRight(), getBottom());
    }
  };

  /**
   * Runs the relayout at once on the UI thread; from other threads it is posted.
   */
  public final void scheduleRelayout() {
    if (UiThreadUtil.isOnUiThread()) {
      relayoutRunnable.run();
    } else {
      post(relayoutRunnable);
    }
  }

  @Override
  public void bindItemViewHolder(LazyLoadViewHolder holder, int position) {
      LazyLoadController.LazyLoadItemInfo ds = controller.getItemInfo(position);
      if (ds == null) {
        throw new RuntimeException("dataSource is null when onBindViewHolder");
      }
      List<UIViewOperationQueue.UIOperation> uiOperationList = controller.getUiOperations(ds.tag);
      if (uiOperationList != null) {
        for (UIViewOperationQueue.UIOperation operation : uiOperationList) {
          operation.execute();
        }
      }

      holder.itemView.measure(
        View.MeasureSpec.makeMeasureSpec(ds.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(ds.height, View.MeasureSpec.EXACTLY));
      // 开关打开时，把测量结果写回 itemView 的 LayoutParams
      if (layoutParamsEnabled) {
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(
          holder.itemView.getMeasuredWidth(),
          holder.itemView.getMeasuredHeight()));
      }
  }

  @Override
  public LazyLoadViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
      LazyLoadController.LazyLoadItemInfo ds = controller.getItemInfo(currentPosition);
      if (ds == null) {
        throw new RuntimeException("dataSource is null when onCreateViewHolder");
      }
      List<UIViewOperationQueue.UIOperation> uiOperationList = controller.getUiOperations(ds.tag);
      if (uiOperationList == null) {
        throw new RuntimeException("uiOperationList is null when onCreateViewHolder");
      }
      for (UIViewOperationQueue.UIOperation operation : uiOperationList) {
        operation.execute();
      }

      View container = uiImplementation.resolveView(ds.tag);
      container.measure(
        View.MeasureSpec.makeMeasureSpec(ds.width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(ds.height, View.MeasureSpec.EXACTLY));
      return new LazyLoadViewHolder(container);
  }

  public static class LazyLoadViewHolder extends RecyclerView.ViewHolder {
    public LazyLoadViewHolder(View containerView) {
      super(containerView);
    }
  }

  @Override
  public int getItemCount() {
    return controller.getItemCount();
  }

  @Override
  public int getItemViewType(int position) {
    currentPosition = position;
    return controller.getItemViewType(position);
  }

  /**
   * Positions come from LinearLayoutManager and are NO_POSITION when nothing is visible;
   * findViewByPosition then returns null and offsets and sizes fall back to 0. Offsets use top or
   * left according to the list orientation.
   */
  public final void updateListVisibility() {
    LayoutManager lm = getLayoutManager();

    // 更新可见元素区间
    View firstChild = null;
    View lastChild = null;
    if (lm instanceof LinearLayoutManager) {
      final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) lm;
      visibilityData.firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
      visibilityData.lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
      firstChild = linearLayoutManager.findViewByPosition(visibilityData.firstVisiblePosition);
      lastChild = linearLayoutManager.findViewByPosition(visibilityData.lastVisiblePosition);
    }

    // 更新首尾可见项的偏移和尺寸
    visibilityData.firstItemOffset = firstChild == null ?
      0 : orientation == VERTICAL ? firstChild.getTop() : firstChild.getLeft();
    visibilityData.lastItemOffset = lastChild == null ?
      0 : orientation == VERTICAL ? lastChild.getTop() : lastChild.getLeft();
    visibilityData.firstItemWidth = firstChild == null ? 0 : firstChild.getWidth();
    visibilityData.firstItemHeight = firstChild == null ? 0 : firstChild.getHeight();
    visibilityData.lastItemWidth = lastChild == null ? 0 : lastChild.getWidth();
    visibilityData.lastItemHeight = lastChild == null ? 0 : lastChild.getHeight();
  }

  /**
   * Walks the whole subtree; a LazyImageView gets the visibility call and its own children are not
   * visited.
   */
  public final void updateImagesVisibility(View child, boolean visible) {
    if (child instanceof LazyImageView) {
      if (visible) {
        ((LazyImageView) child).onVisible();
      } else {
        ((LazyImageView) child).onInvisible();
      }
    } else if (child instanceof ViewGroup) {
      ViewGroup container = (ViewGroup) child;
      for (int i = 0; i < container.getChildCount(); ++i) {
        updateImagesVisibility(container.getChildAt(i), visible);
      }
    }
  }

  @Override
  public ListVisibilityData getListVisibilityData() {
    // Refreshed on each call so the controller never sees stale positions.
    updateListVisibility();
    return this.visibilityData;
  }

  @Override
  public void onItemsVisibilityChanged(List<Integer> remove, List<Integer> add, List<Integer> update) {
    // Lists are handled in the order remove, add, update. A contiguous list becomes a single range
    // starting at its first element, so removing [3,4,5] gives notifyItemsRemoved(3, 3); a gap, as
    // in [3,5], falls back to notifyAllItemsChanged and returns at once, skipping the later lists.
    if (remove.size() > 0) {
        if (!controller.isContinuous(remove)) {
          adapter.notifyAllItemsChanged();
          scheduleRelayout();
          return;
        }
        adapter.notifyItemsRemoved(remove.get(0), remove.size());
      }


    if (add.size() > 0) {
        if (!controller.isContinuous(add)) {
          adapter.notifyAllItemsChanged();
          scheduleRelayout();
          return;
        }
        adapter.notifyItemsInserted(add.get(0), add.size());
      }

    // Updates with gaps are notified one by one rather than as a full refresh.
    if (update.size() > 0) {
        if (controller.isContinuous(update)) {
          adapter.notifyItemsChanged(update.get(0), update.size());
        } else {
          for (Integer updateChild : update) {
            adapter.notifySingleItemChanged(updateChild);
          }
        }
      }
    // Every path ends with a relayout, so the changes appear without waiting for the next frame.
    scheduleRelayout();
  }

  @Override
  public void onItemRangeVisible(int position, int offset) {
    // In both branches the offset is applied along the list's orientation axis only, with the
    // other axis at 0.
    if (scrollWithAnimation) {
      smoothScrollToPosition(position);
      int dxy = computeLoadOffset(position, offset);
      smoothScrollBy(orientation == VERTICAL ? 0 : dxy, orientation == VERTICAL ? dxy : 0);
    } else {
      scrollToPosition(position);
      // The forced layout places the target position before computeLoadOffset reads visibility
      // data and before scrollBy moves it.
      scheduleRelayout();
      int dxy = computeLoadOffset(position, offset);
      scrollBy(orientation == VERTICAL ? 0 : dxy, orientation == VERTICAL ? dxy : 0);
    }
  }

  @Override
  public void onChildAttachedToWindow(@NonNull View child) {
    // Images inside an item start or stop loading as the item enters or leaves the window.
    updateImagesVisibility(child, true);
    super.onChildAttachedToWindow(child);
  }

  @Override
  public void onChildDetachedFromWindow(@NonNull View child) {
    updateImagesVisibility(child, false);
    super.onChildDetachedFromWindow(child);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Never intercepts while scrolling is disabled or while a nested inner scroll is running, so
    // the inner view keeps its touches.
    if (!scrollEnabled) {
      return false;
    }

    // 当前处于内层滑动的状态，消费嵌套滑动逻辑
    if (isNestedScrolling) {
      return false;
    }

    float currY = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchY = currY;
        break;
      case MotionEvent.ACTION_MOVE:
        float dy = lastTouchY - currY;
        lastTouchY = currY;

        // If the item under the finger holds a nested-scrolling view that can still move in the
        // drag direction, the list does not intercept. For example, a move from y=500 to y=480
        // gives dy=20, and the inner view is asked whether it can scroll down.
        View nestedScrollChild = findChildViewUnder(event.getX(), event.getY());
        View numChild = findNestedScrollingChild(nestedScrollChild);
        if (numChild != null) {
          // 嵌套滚动事件消费，以内层滚动优先
          if (numChild.canScrollVertically((int) dy)) {
            return false;
          }
        }
      default:
        break;
    }

    // Every action, including MOVE, reaches super so its drag tracking stays consistent; a drag it
    // starts clears the threshold latches.
    boolean intercepted = super.onInterceptTouchEvent(event);
    if (intercepted) {
      lowerThresholdReached = false;
      upperThresholdReached = false;
      return true;
    }

    return false;
  }

  @Override
  public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
    // The outer list flings when it can move in the fling's direction and either the inner view
    // did not consume the fling or it has already reached that edge.
    if (canScrollVertically((int) velocityY) && (!consumed || velocityY != 0 && !target.canScrollVertically((int) velocityY))) {
      fling(0, (int) velocityY);
      return true;
    }
    return false;
  }

  @Override
  public int getNestedScrollAxes() {
    return nestedScrollingHelper.getNestedScrollAxes();
  }

  @Override
  public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes, int type) {
    int targetId = target.getId();
    // Views with no id report a negative id; the parent's id is then used, so a registered
    // container also covers its unnamed inner scroller.
    if (targetId < 0 && target.getParent() instanceof ViewGroup) {
      targetId = ((ViewGroup)target.getParent()).getId();
    }

    // Accepts only vertical scrolls from registered ids while scrolling is enabled.
    return scrollEnabled && nestedScrollChildIds.contains(targetId) && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
  }

  @Override
  public void onStopNestedScroll(@NonNull View target, int type) {
    // Clearing the flag lets onInterceptTouchEvent act on touches again; the nested scroll with
    // this view's own ancestors is stopped too.
    isNestedScrolling = false;
    nestedScrollingHelper.onStopNestedScroll(target, type);
    stopNestedScroll(type);
  }

  @Override
  public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes, int type) {
    // The flag makes onInterceptTouchEvent stand aside. The fling listener is installed so that an
    // inner fling reaching an edge can be continued by this list.
    isNestedScrolling = true;
    nestedScrollingHelper.onNestedScrollAccepted(child, target, axes, type);
    startNestedScroll(SCROLL_AXIS_VERTICAL, type);
    // 通过 setOnFlingListener 监听内层 fling，记录速度以便内层到边界时交给外层
    if (target instanceof FlingScrollView) {
      innerFlingListener.setTargetView(target);
      ((FlingScrollView) target).setOnFlingListener(innerFlingListener);
    } else if (target instanceof RecyclerView) {
      innerFlingListener.setTargetView(target);
      ((RecyclerView) target).setOnFlingListener(innerFlingListener);
    }
  }

  @Override
  public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
    int change = dy;
    // The delta is first offered to this view's own ancestors; change is what they left.
    if (dispatchNestedPreScroll(dx, dy, nestedScrollConsumed, null, type)) {
      change = dy - nestedScrollConsumed[1];
    }

    // On touch, downward movement goes to the outer list first while it can still move down. For
    // example, dy=30 with no ancestor taking any gives scrollBy(0, 30) and consumed[1]=30. Upward
    // movement (dy=-30) falls to the else branch with consumed[1]=0, so the inner view moves
    // first.
    if (type == ViewCompat.TYPE_TOUCH && change > 0 && canScrollVertically(1)) {
      scrollBy(0, change);
      consumed[1] = change;
    } else {
      consumed[1] = dy - change;
    }
  }

  @Override
  public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    // Only touch leftovers move the outer list, for example the rest of an upward drag after the
    // inner view hits its top; fling leftovers are left to the trackers.
    if (type == ViewCompat.TYPE_TOUCH) {
      scrollBy(0, dyUnconsumed);
    }
  }

  @Override
  public boolean onNestedPreFling(View target, float velocityX, float velocityY) {

    // A downward fling is taken whole by the outer list while it can still move down, matching the
    // downward rule in onNestedPreScroll; returning true stops the inner view from flinging.
    if (velocityY > 0 && canScrollVertically(1)) {
      fling(0, (int) velocityY);
      return true;
    }
    return false;
  }

  @Override
  public void onScrolled(int dx, int dy) {
    super.onScrolled(dx, dy);
    // The dispatcher decides whether this step is reported. Visibility is refreshed first because
    // getComputeScrollY and the controller read visibilityData. The deltas are sent negated.
    if (eventDispatcher.shouldDispatchScroll(dx, dy)) {
      updateListVisibility();
      eventDispatcher.dispatchScroll(this, -dx, -dy);

      int scrollY = getComputeScrollY();
      // With upperThreshold 150 px, scrolling up to Y=120 fires once, and stays latched until a
      // relayout or a new drag.
      if (dy < 0 && scrollY <= upperThreshold && !upperThresholdReached) {
        eventDispatcher.dispatchScrollToUpper(LazyLoadScrollView.this);
        upperThresholdReached = true;
      }
      if (dy > 0 && controller.isReachLowerThreshold(lowerThreshold, scrollY, getHeight()) && !lowerThresholdReached) {
        eventDispatcher.dispatchScrollToLower(LazyLoadScrollView.this);
        lowerThresholdReached = true;
      }
      controller.onVisibleRangeChanged(this.visibilityData);
    }
  }

  /**
   * The scroll Y is derived by the controller from the current visibilityData, not from
   * RecyclerView's own offset, and it does not refresh that data first.
   */
  public int getComputeScrollY() {
    return controller.computeScrollY(this.visibilityData);
  }

  public void setLowerThreshold(int lowerThreshold) {
    // A negative value is reported and stored locally as 0.
    if (lowerThreshold < 0) {
      this.lowerThreshold = 0;
      RenderErrorReporter.reportMessage(getContext(), "[LazyLoadScrollView] lowerThreshold < 0");
    } else {
      // Already in pixels, as in setUpperThreshold.
      this.lowerThreshold = lowerThreshold;
    }
    controller.setLowerThreshold(lowerThreshold);
  }

  public void setScrollLeft(double scrollXDouble) {
    // do nothing
  }

  public void setScrollTop(double scrollYDouble) {
    // A negative value is reported and raised to 0; the cast then drops the fraction, so 12.7
    // becomes 12 before the controller is told.
    if (scrollYDouble < 0) {
      scrollYDouble = 0;
      RenderErrorReporter.reportMessage(getContext(), "[LazyLoadScrollView] scrollTop < 0");
    }
    controller.setScrollTop((int) scrollYDouble);
  }

  public void setScrollWithAnimation(boolean scrollWithAnimation) {
    this.scrollWithAnimation = scrollWithAnimation;
  }

  public void setPreloadContentSizeRatio(double preloadContentSizeRatio) {
    controller.setPreloadContentSizeRatio(preloadContentSizeRatio);
  }

  @Override
  public boolean hasMoreItems() {
    return canScrollVertically(1);
  }

  @Override
  public void removeNestedChildId(int childId) {
    nestedScrollChildIds.remove(childId);
  }

  @Override
  public void addNestedChildId(int childId, int offset) {
    // A set, so registering the same id twice keeps a single entry.
    nestedScrollChildIds.add(childId);
  }

  @Override
  public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, ViewCompat.TYPE_TOUCH);
  }

  @Override
  public void onStopNestedScroll(@NonNull View target) {
    onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
  }

  @Override
  public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int nestedScrollAxes) {
    return onStartNestedScroll(child, target, nestedScrollAxes, ViewCompat.TYPE_TOUCH);
  }

  @Override
  public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed) {
    onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
  }

  @Override
  public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes) {
    onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
  }
}
