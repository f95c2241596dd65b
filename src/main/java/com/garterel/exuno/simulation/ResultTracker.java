package com.garterel.exuno.simulation;

import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.result.TestResult;

import java.util.ArrayList;

public final class ResultTracker {
    private static final InheritableThreadLocal<ArrayList<TestResult>> THREAD_LOCAL_RESULTS = new InheritableThreadLocal<>();

    private ResultTracker() {}

    private static ArrayList<TestResult> get() {
        return THREAD_LOCAL_RESULTS.get();
    }

    /**
     * Is this ResultTracker Initialized?
     * @return boolean indicating if this ResultTracker is Initialized
     */
    public static boolean initialized() {
        return get() != null;
    }

    /**
     * Initializes the ResultTracker with a new ArrayList for each run
     */
    public static void init() {
        ExUnoLogger.trace("Setting ThreadLocal ResultTracker");
        THREAD_LOCAL_RESULTS.set(new ArrayList<TestResult>());
        ExUnoLogger.trace("ThreadLocalResultTracker Set");
    }

    /**
     * Unsets the current ResultTracker
     */
    public static void unset() {
        ExUnoLogger.trace("Unsetting ThreadLocal ResultTracker");
        THREAD_LOCAL_RESULTS.remove();
        ExUnoLogger.trace("ThreadLocalResultTracker Unset");
    }

    /**
     * Adds a TestResult to the current list of results
     * @param result Result from the test
     */
    public static void add(TestResult result) {
        if( !initialized() ) {
            init();
        }
        get().add(result);
    }

    /**
     * Examines the current result of the replay test
     * @return <code>true</code> if all recorded results were matched, <code>false</code> otherwise
     */
    public static boolean evaluateReplay() {
        ExUnoLogger.debug("Evaluating Replay");

        boolean testReturnValue = true;
        for (TestResult testResult : get()) {
            if (!testResult.passed()) {
                ExUnoLogger.debug("*** Test Failed! ***");
                testReturnValue = false;
            }
        }
        if (testReturnValue) {
            ExUnoLogger.debug("*** Test Passed! ***");
        } else {
            for (TestResult testResult : get()) {
                if(!testResult.passed()) {
                    ExUnoLogger.debug("\n" + testResult);
                }
            }
        }

        return testReturnValue;
    }
}
