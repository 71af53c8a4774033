package com.sankuai.xm.base.db;

/**
 * State of an account's local database.
 */
public enum DBState {
    CLOSED,
    OPENING,
    READY,
    ERROR
}
