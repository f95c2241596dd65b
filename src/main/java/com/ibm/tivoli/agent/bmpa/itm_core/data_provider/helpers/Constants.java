/*
 * Shared numeric settings held as compile-time constants, with the unit in each name and longer
 * times written as products, such as 5 * 60 = 300 seconds.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers;

public class Constants
{
    /**
     * ThreadWrapper.nap sleeps this many milliseconds between idle checks.
     */
    public static final int NOTHING_TO_DO_WAIT_TIME_MS = 250;
    public static final int CACHE_REFRESH_SECONDS = 5 * 60;
    public static final int MAX_REQUEST_SECONDS = 10 * 60;
    public static final int MAX_INITIALIZATION_SECONDS = 20;
    public static final int RECYCLE_INTERVAL_MINUTES = 0;
    public static final int DATA_EXPIRATION_MINUTES = 10;

    public static final int DC_TO_DP_PORT = 21000;
    public static final int DP_TO_DC_PORT = 21001;
}
