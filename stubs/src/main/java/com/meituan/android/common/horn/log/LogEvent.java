// Stand-in for the Horn remote-config client (com.meituan.android.common.horn): an in-process config store with no server.
package com.meituan.android.common.horn.log;

/**
 * Events of the Horn client's log.
 */
public enum LogEvent {
    SYNC_PULL_MERGE_RESULT
}
