package com.dianping.prenetwork;

/**
 * State of one prefetch: created (INIT), being prepared (PREPARE), waiting for its turn (WAIT), requesting (ING),
 * done (SUCCESS or FAIL), or not usable (INVALID).
 */
public enum PrefetchStatus {
    INIT,
    PREPARE,
    WAIT,
    ING,
    SUCCESS,
    FAIL,
    INVALID
}
