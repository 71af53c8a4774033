package com.sankuai.xm.base.db;

/**
 * Hears when the account's local database opens or closes.
 */
public interface DBStateChangeListener {
    default void onDBStateChange(DBState state) {
    }
}
