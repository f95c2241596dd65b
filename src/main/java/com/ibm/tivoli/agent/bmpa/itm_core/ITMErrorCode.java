/*
 * Maps error kinds to the integer codes that value() returns: General is 1, and the cache and
 * gathering errors run from 1010 to 1012.
 */
package com.ibm.tivoli.agent.bmpa.itm_core;

public enum ITMErrorCode implements IErrorCode {
    General(1),
    CacheNotReady(1010),
    DataExpired(1011),
    GatherFailure(1012);

    private final int code;

    ITMErrorCode(int code) {
        this.code = code;
    }

    @Override
    public int value() {
        return this.code;
    }
}
