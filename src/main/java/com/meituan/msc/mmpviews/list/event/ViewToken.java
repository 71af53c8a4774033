/*
 * Holds the state of one touched list item: its index and key, the touched view and tag, the
 * owning list view id, extra attributes and JSON, plus header index and pending, active and
 * enabled flags. Equality and hashing depend only on itemIndex and touchedTag, so tokens with
 * different views or extras can still compare equal. reset() clears per-item data so one instance
 * can be reused, and createEmpty() builds a token at index -1.
 */
package com.meituan.msc.mmpviews.list.event;

import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class ViewToken {
    public JSONObject jsonExtras;
    public Map<String, String> attributes;
    public int itemIndex;
    public String itemKey;
    public View touchedView;
    public int touchedTag;
    public int listViewId;
    public int headerIndex;
    public boolean pending;
    public boolean active;
    public boolean enabled;

    /**
     * A new token starts enabled, not pending, not active, with headerIndex -1 and touchedTag 0;
     * jsonExtras stays null until reset() assigns an empty object.
     */
    public ViewToken(int index) {
        touchedTag = 0;
        attributes = new HashMap<>();
        headerIndex = -1;
        pending = false;
        active = false;
        enabled = true;

        this.itemIndex = index;
    }

    /**
     * Returns item-related fields to empty values: itemIndex -1, tag 0, list view id 0, a new
     * empty jsonExtras and an emptied attribute map. headerIndex and the pending, active and
     * enabled flags are left as they were.
     */
    public void reset() {
        this.touchedView = null;
        this.touchedTag = 0;
        this.itemIndex = -1;
        this.jsonExtras = new JSONObject();
        this.attributes.clear();
        this.itemKey = null;
        this.listViewId = 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Comparing classes rather than using instanceof means a subclass instance never equals a
        // plain ViewToken.
        if ((obj != null) && (this.getClass() == obj.getClass())) {
            ViewToken other = (ViewToken) obj;
            // Only itemIndex and touchedTag decide equality; tokens with index 3 and tag 7 are
            // equal even if their touched views differ.
            if (this.itemIndex != other.itemIndex) {
                return false;
            }
            return this.touchedTag == other.touchedTag;
        }
        return false;
    }

    @Override
    public String toString() {
        // The touched view's id is printed instead of the view itself, with 0 when no view is set.
        int touchViewId = 0;
        if (this.touchedView != null) {
            touchViewId = this.touchedView.getId();
        }
        return ("ViewToken{mItemIndex=" + this.itemIndex + ", mTouchedView=" + touchViewId
                + ", mTouchedTag=" + this.touchedTag + ", mListViewId=" + this.listViewId + '}');
    }

    /**
     * Index -1 marks a token that points at no item, the same value reset() writes.
     */
    public static ViewToken createEmpty() {
        return new ViewToken(-1);
    }

    public JSONObject getJsonExtras() {
        return this.jsonExtras;
    }

    public Map<String, String> getAttributes() {
        return this.attributes;
    }

    public int getItemIndex() {
        return this.itemIndex;
    }

    public String getItemKey() {
        return this.itemKey;
    }

    public int getListViewId() {
        return this.listViewId;
    }

    public int getTouchedTag() {
        return this.touchedTag;
    }

    public View getTouchedView() {
        return this.touchedView;
    }

    public int getHeaderIndex() {
        return this.headerIndex;
    }

    public boolean isActive() {
        return this.active;
    }

    public boolean isPending() {
        return this.pending;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setItemIndex(int index) {
        this.itemIndex = index;
    }

    public void setListViewId(int listViewId) {
        this.listViewId = listViewId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTouchedTag(int tag) {
        this.touchedTag = tag;
    }

    public void setTouchedView(View view) {
        this.touchedView = view;
    }

    public void setHeaderIndex(int index) {
        this.headerIndex = index;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the two fields equals() compares, so equal tokens share a hash code.
        return Objects.hash(new Object[]{Integer.valueOf(this.itemIndex), Integer.valueOf(this.touchedTag)});
    }
}
