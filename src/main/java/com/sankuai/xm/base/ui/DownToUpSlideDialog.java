/*
 * Shows a full-width menu pinned to the bottom of the screen, made of an optional title row, one
 * row per item and an optional cancel row. Callers set the title, items and listener before the
 * first show. onCreate then turns titleItem, items and cancelItem into child views of container,
 * in that order. show hides or reveals each item row from its flag in checkedItems, and finds the
 * rows by relying on that build order. Tapping an item row passes the item's index to the listener
 * and then dismisses the dialog.
 */
package com.sankuai.xm.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xm.base.util.DialogUtils;
import com.sankuai.xm.base.util.DimenResources;
import com.sankuai.xm.base.util.IdResources;
import com.sankuai.xm.base.util.LayoutResources;
import com.sankuai.xm.base.util.StringResources;
import com.sankuai.xm.base.util.StyleResources;

import java.util.ArrayList;

public class DownToUpSlideDialog extends Dialog {

    /**
     * Holds the built rows; it is looked up in onCreate, so it stays null until the dialog is
     * first created.
     */
    public LinearLayout container = null;

    public Activity activity;
    public OnMenuDialogItemClickListener listener;

    public MenuItem2 titleItem = new MenuItem2();
    public ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
    public MenuItem2 cancelItem = new MenuItem2();

    public boolean showCancel = true;
    /**
     * One flag per entry of items, all set to true by setItems; show hides the row of any item
     * whose flag is false.
     */
    public boolean[] checkedItems;

    public boolean hasTitle = false;

    public interface OnMenuDialogItemClickListener {
        void onMenuDialogItemClickListener(final int position);
    }

    /**
     * All item rows share this handler; the view's tag is the item's index set in createItemView,
     * so the listener learns which item was tapped before the dialog is dismissed.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onMenuDialogItemClickListener((Integer)v.getTag());
            }
            DialogUtils.dismissSafely(DownToUpSlideDialog.this);
        }
    };

    /**
     * Content of one row; style is a style resource applied to the row's TextView through a
     * ContextThemeWrapper.
     */
    public static class MenuItem2 {
        public CharSequence text;
        public int style;
        public int bottomMargin;
        public int topMargin;
    }

    public DownToUpSlideDialog(Activity act) {
        super(act, StyleResources.xm_sdk_imui_dialog_DownToUpSlideDialog);
        this.activity = act;
        DialogUtils.attachToActivity(this, act);
    }

    /**
     * Wraps the themed text in a vertical LinearLayout with a 2-pixel light divider below it.
     * index becomes the text view's tag, which itemClickListener reads back; click false leaves
     * the row without a click handler, as for the title.
     */
    public View createItemView(final int index, final MenuItem2 item, final boolean click) {
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        TextView view = new TextView(new ContextThemeWrapper(getContext(), item.style));
        view.setTag(index);
        view.setText(item.text);
        if (click) {
            view.setOnClickListener(this.itemClickListener);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each row is at least one item height tall, with the default spacing added above and
        // below the text.
        view.setMinHeight((int)this.getContext().getResources().getDimensionPixelSize(DimenResources.xm_sdk_imui_dialog_company_item_height));
        view.setPadding(0, this.getContext().getResources().getDimensionPixelSize(DimenResources.xm_sdk_imui_dialog_slide_dialog_default_spacing_height),
                0, this.getContext().getResources().getDimensionPixelSize(DimenResources.xm_sdk_imui_dialog_slide_dialog_default_spacing_height));
        itemLayout.addView(view, layoutParams);
        View viewDivider = new View(this.getContext());
        viewDivider.setBackgroundColor(0xffeeeeee);
        LinearLayout.LayoutParams layoutParamsForDivider = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        itemLayout.addView(viewDivider, layoutParamsForDivider);
        return itemLayout;
    }

    /**
     * Null or empty text turns the title row off, so onCreate adds no title row and
     * getTitleRowCount returns 0.
     */
    @Override
    public void setTitle(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            this.hasTitle = false;
            this.titleItem.text = "";
        } else {
            this.hasTitle = true;
            this.titleItem.text = text;
            this.titleItem.topMargin = this.getContext().getResources().getDimensionPixelSize(DimenResources.xm_sdk_imui_dialog_slide_dialog_default_spacing_height);
            this.titleItem.style = StyleResources.xm_sdk_imui_dialog_title;
        }
    }

    /**
     * Replaces the item list: the first item gets no top margin and each later one gets the
     * default spacing. It also resets checkedItems to one true flag per item and fills in the
     * cancel row's label and style, so the cancel row has no text unless this is called. The
     * returned list is the dialog's own list, not a copy.
     */
    public ArrayList<MenuItem2> setItems(final CharSequence... items) {
        this.items.clear();
        int i = 0;
        for (CharSequence item : items) {
            MenuItem2 item2 = new MenuItem2();
            item2.text = item;
            item2.bottomMargin = 0;
            item2.topMargin = i == 0 ? 0 : this.getContext().getResources().getDimensionPixelSize(DimenResources.xm_sdk_imui_dialog_slide_dialog_default_spacing_height);
            item2.style = StyleResources.xm_sdk_imui_dialog_MMLineButton;
            this.items.add(item2);
            ++i;
        }
        checkedItems = new boolean[i];
        for (int j = 0; j < checkedItems.length; ++j) {
            checkedItems[j] = true;
        }

        cancelItem.text = this.getContext().getString(StringResources.xm_sdk_base_btn_cancel);
        cancelItem.bottomMargin = 0;
        cancelItem.topMargin = 0;
        cancelItem.style = StyleResources.xm_sdk_imui_dialog_MMLineButtonCancel;
        return this.items;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutResources.xm_sdk_imui_dialog_activity_profile_show_tips);
        this.container = this.findViewById(IdResources.show_tips);
        // Rows must be added as title, items, cancel, because show finds item rows by child index
        // starting after the title row.
        if (hasTitle) {
            // The title row gets tag -100 and no click handler, so it is never reported as an
            // item.
            this.container.addView(this.createItemView(-100, this.titleItem, false));
        }

        // i counts every item, skipped ones included, so a row's tag stays the item's index in
        // items; for items "A", "", "C" the rows carry tags 0 and 2.
        int i = 0;
        for (MenuItem2 item2 : this.items) {
            if (!TextUtils.isEmpty(item2.text)) {
                this.container.addView(this.createItemView(i, item2, true));
            }
            i++;
        }
        if (showCancel) {
            // The cancel row only dismisses the dialog; it does not call the listener.
            TextView cancel = new TextView(new ContextThemeWrapper(this.getContext(), this.cancelItem.style));

            cancel.setText(this.cancelItem.text);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialogUtils.dismissSafely(DownToUpSlideDialog.this);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.getContext().getResources().getDimensionPixelSize(DimenResources.xm_sdk_imui_dialog_company_item_height));
            lp.bottomMargin = this.cancelItem.bottomMargin;
            lp.topMargin = 0;
            this.container.addView(cancel, lp);
        }
        Window window = this.getWindow();
        // Stretch the window to the full screen width, pin it to the bottom, and let a tap outside
        // dismiss it.
        window.getAttributes().width = LinearLayout.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        setCanceledOnTouchOutside(true);
    }

    public void setListener(final OnMenuDialogItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        // Nothing is shown and no rows are touched when the activity is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // super.show must come first, because on the first show it runs onCreate, which fills
        // container before the rows are looked up below.
        super.show();
        int titleRowCount = getTitleRowCount();
        // Item rows follow the title row in item order; items with empty text have no row and
        // are skipped.
        int row = titleRowCount;
        for (int i = 0; i < items.size(); i++) { // 省略标题行
            if (TextUtils.isEmpty(items.get(i).text)) {
                continue;
            }
            // With a title and items "A", "", "C", row starts at 1, so A maps to child 1 and C to
            // child 2.
            View childAt = container.getChildAt(row++);
            if (checkedItems[i]) {
                childAt.setVisibility(View.VISIBLE);
            } else {
                childAt.setVisibility(View.GONE);
            }
        }
    }

    public int getTitleRowCount() {
        return hasTitle ? 1 : 0;
    }
}
