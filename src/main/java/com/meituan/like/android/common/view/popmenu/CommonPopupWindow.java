/*
 * Builds and positions a menu popup beside an anchor view. Items added through addItem are held in
 * two index-aligned lists, and a grid RecyclerView inside an inner PopupWindow shows them through
 * PopWindowRecycleAdapter. Construction inflates the layout and wires the adapter once. Each show
 * or showBottom call refreshes the adapter, sizes the popup from the item count, picks above or
 * below the anchor, clamps it to the screen and shows it. A tap runs the item's listener, then
 * dismisses the popup at once or after the item's close delay.
 */
package com.meituan.like.android.common.view.popmenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meituan.like.android.R;
import com.meituan.like.android.common.utils.CommonUtil;
import com.meituan.like.android.common.utils.LogUtil;
import com.meituan.like.android.common.utils.StatusBarUtil;
import com.meituan.like.android.common.utils.UIHandlerUtils;
import com.meituan.like.android.common.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

public class CommonPopupWindow extends PopupWindow {

    /**
     * Items per grid row; above this count the popup switches to a fixed-width grid of several
     * rows.
     */
    private static final int MAX_COUNT_LINE = 5;
    public final View msgView;
    public final Context context;
    public PopupWindow popupWindow;
    public PopWindowRecycleAdapter listAdapter;
    public RecyclerView rvContent;
    public ImageView ivArrow;
    public ImageView ivArrowUp;

    /**
     * Shared by reference with the adapter, so items added after init appear once updateListView
     * notifies it.
     */
    public final List<MenuEntity> itemEntityList = new LinkedList<>();

    /**
     * Kept index-aligned with itemEntityList by addItem, since a click looks up both lists by the
     * same position.
     */
    public final List<OnMenuClickListener> itemListenerList = new LinkedList<>();

    public CommonPopupWindow(Context context, View msgView) {
        this.context = context;
        this.msgView = msgView;
        init();
    }

    public void addItem(MenuEntity menuEntity) {
        itemEntityList.add(menuEntity);
        itemListenerList.add(menuEntity.getMenuClickListener());
    }

    /**
     * Closes only the inner popupWindow, and only while CommonUtil.isValidActivityContext accepts
     * the context.
     */
    @Override
    public void dismiss(){
        if(popupWindow != null && CommonUtil.isValidActivityContext(context)){
            popupWindow.dismiss();
        }
    }

    public void init() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_common_pop_window, null);
        listAdapter = new PopWindowRecycleAdapter(context, itemEntityList);
        // The item's listener runs before dismissal; a close delay of 0 or less closes at once,
        // otherwise dismiss is posted to the main handler, e.g. 300 ms later for a delay of 300.
        listAdapter.setOnClickItemListener(position -> {
            itemListenerList.get(position).onClick();
            long closeDelay = itemEntityList.get(position).getCloseDelay();
            if(closeDelay <= 0){
                dismiss();
            }else {
                UIHandlerUtils.getMainHandler().postDelayed(this::dismiss, closeDelay);
            }
        });
        rvContent = contentView.findViewById(R.id.rv_content);
        ivArrowUp = contentView.findViewById(R.id.iv_arrow_up);
        ivArrow = contentView.findViewById(R.id.iv_arrow);
        // Not focusable, and sized to wrap its content.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        // 设置点击除了 window 其他地方事件可以响应
        popupWindow.setClippingEnabled(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void show(boolean left) {
        // Nothing is shown for an empty list, which also keeps the grid span count in
        // updateListView at least 1 on this path.
        if (itemEntityList.isEmpty()) {
            return;
        }
        updateListView(false, left);
    }

    public void showBottom(){
        if (itemEntityList.isEmpty()) {
            return;
        }
        updateListView(true, true);
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateListView(boolean toBottom, boolean left) {
        // Refreshes the data, then reattaches the adapter so the RecyclerView uses the current
        // items.
        listAdapter.notifyDataSetChanged();
        if (rvContent != null) {
            rvContent.setAdapter(listAdapter);
        }
        int count = itemEntityList.size();
        //固定屏幕宽度；
        int width = getDisplayWidth();
        int height = getDisplayHeight();
        int statusHeight = StatusBarUtil.getStatusBarHeight(context);

        //锚点在屏幕中间的x轴坐标，popup在左右偏移的参考线；
        int[] location = new int[2];
        msgView.getLocationOnScreen(location);
        int viewWidth = msgView.getWidth();
        int viewHeight = msgView.getHeight();
        int anchorXCenter = location[0] + viewWidth / 2;

        int popWidth;
        int popHeight;
        // Sizes in dp: more than 5 items give 288 wide and 18 plus 52 per row, with rows rounded
        // up, so 7 items give (7+4)/5 = 2 rows and 122 high; 3 items give 28 + 156 = 184 wide and
        // 70 high.
        if (count > MAX_COUNT_LINE) {
            popWidth = dp2px(288);
            popHeight = dp2px(18 + (52 * ((count + MAX_COUNT_LINE -1) / MAX_COUNT_LINE)));
        } else {
            popWidth = dp2px(28 + 52 * count) ;
            popHeight = dp2px(70);
        }
        //控制popup的上下偏移，并获取上下偏移量。
        boolean showUp;
        // Opens above when the anchor's top lies lower than the status bar plus the popup height.
        if (location[1] > statusHeight + popHeight) {
            showUp = true;
        } else {
            showUp = false;
        }
        // For showBottom the first choice is replaced: the popup opens above only when the space
        // under the anchor, less a 100 dp reserve, is no larger than the popup height.
        if(toBottom){
            int bottomMargin = (height - location[1] - dp2px(100) - viewHeight);
            showUp = bottomMargin <= popHeight;
        }
        // ivArrow is used when the popup sits above the anchor, ivArrowUp when it sits below.
        if (showUp) {
            ivArrow.setVisibility(View.VISIBLE);
            ivArrowUp.setVisibility(View.GONE);
        } else {
            ivArrowUp.setVisibility(View.VISIBLE);
            ivArrow.setVisibility(View.GONE);
        }

        //定位popup的x轴位置。
        int finalX = anchorXCenter - (popWidth / 2);
        // Centers the popup on the anchor's middle, then clamps it: a 100 px center with a 400 px
        // popup gives -100, which is pulled to 0, and a right overflow pins the popup's right edge
        // to the screen width.
        if (finalX < 0) {
            finalX = 0;
        } else if (anchorXCenter + (popWidth / 2) > width) {
            finalX = width - popWidth;
        }
        // Above means the popup's bottom meets the anchor's top; below means its top meets the
        // anchor's bottom.
        int finalY = showUp ? location[1] - popHeight : location[1] + viewHeight;
        // When placed below and the anchor's bottom comes within 164 dp of the screen bottom, the
        // popup is fixed at three quarters of the screen height instead.
        if(!showUp && location[1] + msgView.getHeight() > height - dp2px(164)){
            finalY = height * 3 / 4;
        }

        // The span count equals the items per row, so up to 5 items fill exactly one row.
        if (count > MAX_COUNT_LINE) {
            rvContent.setLayoutManager(new GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false));
        } else {
            rvContent.setLayoutManager(new GridLayoutManager(context, count, GridLayoutManager.VERTICAL, false));
        }
        // If showing fails, the error is logged and the arrow offset is skipped.
        try {
            popupWindow.showAtLocation(msgView, Gravity.NO_GRAVITY, finalX, finalY);
            //调整箭头位置
            if(popWidth/2 > viewWidth){
                ImageView view = showUp ? ivArrow : ivArrowUp;
                float translationX = left ? - ((float) popWidth/2) + dp2px(32) : (float) popWidth/2 - dp2px(32);
                view.setTranslationX(translationX);
            }
        }catch (Exception e){
            LogUtil.reportLoganWithTag("CommonPopupWindow", "showAtLocation error = "+e);
        }
    }

    public int dp2px(int dp) {
        return ViewUtils.dp2px(context, dp);
    }

    // 获取屏幕的宽度（单位：px）
    public static int getDisplayWidth() {
        // Reads system-wide display metrics, not those from the context's own resources.
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        return display.widthPixels;
    }

    // 获取屏幕的高度（单位：px）
    public static int getDisplayHeight() {
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        return display.heightPixels;
    }
}
