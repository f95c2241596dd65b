package com.garterel.exuno.simulation;

import com.garterel.exuno.logging.Differ;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.TestConnectionResult;
import com.garterel.exuno.result.TestResult;

import java.io.File;

/**
 * The ExUnoSimulator is used to facilitate the Record/Playback operations of ExUno.
 * The main entry point for controlling Record and Playback is through the static methods in this class.
 * <br>
 * This class uses ResultTracker to provide per-thread testing and evaluation for Playback
 * operations.  The Evaluate Replay mechanism stores the result of each comparison made during Playback,
 * checking requests and results against the previously-recorded ones.
 */
public final class ExUnoSimulator {
    /**
     * InheritableThreadLocal means a thread started after set() begins with its parent's Recorder
     * or Replayer, so worker threads record into or replay from the same directory. A later set()
     * or remove() in one thread does not change the other thread's value.
     */
    private static final InheritableThreadLocal<Recorder>  THREAD_LOCAL_RECORDER = new InheritableThreadLocal<Recorder>();
    private static final InheritableThreadLocal<Replayer>  THREAD_LOCAL_REPLAYER = new InheritableThreadLocal<Replayer>();

    private ExUnoSimulator() {}

    /**
     * Returns null when nothing was set on this thread or inherited, or after an unset.
     */
    private static Recorder getRecorder() {
        return THREAD_LOCAL_RECORDER.get();
    }

    private static Replayer getReplayer() {
        return THREAD_LOCAL_REPLAYER.get();
    }

    /**
     * Sets the Recorder in the ThreadLocal Store
     * @param recorder Recorder to Set in ThreadLocal Store
     */
    public static void set(final Recorder recorder) {
        ExUnoLogger.trace("Setting ThreadLocal Recorder");
        THREAD_LOCAL_RECORDER.set(recorder);
        ExUnoLogger.trace("ThreadLocal Recorder Set");
    }

    /**
     * Sets the Replayer in the ThreadLocal Store
     * @param replayer Replayer to Set in ThreadLocal Store
     */
    public static void set(final Replayer replayer) {
        ExUnoLogger.trace("Setting ThreadLocal Replayer");
        THREAD_LOCAL_REPLAYER.set(replayer);
        ExUnoLogger.trace("ThreadLocal Replayer Set");
    }

    /**
     * Unsets the current Recorder
     */
    public static void unsetRecorder() {
        ExUnoLogger.trace("Unsetting ThreadLocal Recorder");
        THREAD_LOCAL_RECORDER.remove();
        ExUnoLogger.trace("ThreadLocal Recorder Unset");
    }

    /**
     * Unsets the current Replayer
     */
    public static void unsetReplayer() {
        ExUnoLogger.trace("Unsetting ThreadLocal Replayer");
        THREAD_LOCAL_REPLAYER.remove();
        ExUnoLogger.trace("ThreadLocal Recorder Unset");
    }

    /**
     * Begins Recording on the current Thread
     * @param baseDirectory Root directory where Recordings are stored.
     * @param collectorType Current collector type for which this Recording will be captured.
     * @param targetName Name of the Target for this particular recording
     */
    public static void startRecording(final File baseDirectory, final String collectorType, final String targetName) {
        // Recording and replaying are exclusive per thread: starting one removes the other. The
        // Recorder is built before the Replayer is removed, so if the constructor throws
        // IllegalArgumentException, any Replayer already set stays in place.
        ExUnoLogger.trace("Staring Recording for: " + targetName);
        set(new Recorder(baseDirectory, collectorType, targetName));
        unsetReplayer();
    }

    /**
     * Stops Recording on the Current Thread
     */
    public static void stopRecording() {
        ExUnoLogger.trace("Stopping Recording");
        unsetRecorder();
    }

    /**
     * Begins Replaying on the current Thread
     * @param file Recorded File for how the ExUno interactions should be simulated.
     */
    public static void startReplaying(final File file) {
        // The Replayer constructor exits the process on a null, missing or non-directory path, so
        // the Recorder is never removed in that case.
        ExUnoLogger.trace("Starting Replaying");
        set(new Replayer(file));
        unsetRecorder();
    }

    /**
     * Stops Replaying on the Current Thread
     */
    public static void stopReplaying() {
        ExUnoLogger.trace("Stopping Replaying");
        unsetReplayer();
    }

    /**
     * Indicates if ExUno Simulation is currently replaying
     * @return <code>true</code> if Replaying, <code>false</code> otherwise.
     */
    public static boolean replayMode() {
        // Only checks the Replayer. A Recorder set directly through set(Recorder) does not affect
        // this.
        return getReplayer() != null;
    }

    // Begin Recording Methods
    public static void recordConnectionInfo(final ConnectionInfo connectionInfo) {
        if (getRecorder() != null) {
            getRecorder().recordConnectionInfo(connectionInfo);
        }
    }

    public static void recordCollectionOptions(final CollectionOptions collectionOptions) {
        if (getRecorder() != null) {
            getRecorder().recordCollectionOptions(collectionOptions);
        }
    }

    public static void recordRequestToTargetApi(final Object request, final String requestName) {
        if (getRecorder() != null) {
            getRecorder().recordRequestToTargetApi(request, requestName);
        }
    }

    public static void recordResponseFromTargetApi(final Object response, final String requestName) {
        if (getRecorder() != null) {
            getRecorder().recordResponseFromTargetApi(response, requestName);
        }
    }

    public static void recordExceptionFromTargetApi(final Exception exception, final String requestName) {
        if (getRecorder() != null) {
            getRecorder().recordExceptionFromTargetApi(exception, requestName);
        }
    }

    public static void recordCollectionResult(final CollectionResult collectionResult) {
        if (getRecorder() != null) {
            getRecorder().recordCollectionResult(collectionResult);
        }
    }

    public static void recordTestConnectionResult(final TestConnectionResult testConnectionResult) {
        if (getRecorder() != null) {
            getRecorder().recordTestConnectionResult(testConnectionResult);
        }
    }

    public static void recordObject(final Object object, final String name) {
        if (getRecorder() != null) {
            getRecorder().recordObject(object, name);
        }
    }
    // End Recording Methods

    // Begin Replay Methods
    public static ConnectionInfo loadConnectionInfo() {
        // Replay methods need a Replayer. Without one the whole JVM exits with status 1 instead of
        // throwing.
        assertReplayerConfigured();
        return getReplayer().loadConnectionInfo();
    }

    public static CollectionOptions loadCollectionOptions() {
        assertReplayerConfigured();
        return getReplayer().loadCollectionOptions();
    }

    public static Object simulateRequestToTargetApi(final Object request, final String requestName) {
        assertReplayerConfigured();
        // The request is compared first, then the recorded response is loaded. A mismatch only
        // adds a failed TestResult, and the recorded response is still returned, so playback
        // continues.
        compareToStoredRequest(request, requestName);

        return getReplayer().loadResponseFromTargetApi(requestName);
    }

    public static Object simulateRiskyRequestToTargetApi(final Object request, final String requestName) throws Exception {
        assertReplayerConfigured();
        // The comparison is tracked before any recorded exception is thrown, so a request that
        // failed during recording still gets its request check.
        compareToStoredRequest(request, requestName);
        checkForExceptionFromTargetApi(requestName);

        return getReplayer().loadResponseFromTargetApi(requestName);
    }

    public static void checkForExceptionFromTargetApi(final String requestName) throws Exception {
        assertReplayerConfigured();
        getReplayer().checkForExceptionFromTargetApi(requestName);
    }

    public static CollectionResult loadCollectionResult() {
        assertReplayerConfigured();
        return getReplayer().loadCollectionResult();
    }

    public static TestConnectionResult loadTestConnectionResult() {
        assertReplayerConfigured();
        return getReplayer().loadTestConnectionResult();
    }

    public static Object loadObject(final String name) {
        assertReplayerConfigured();
        return getReplayer().loadObject(name);
    }
    // End Replay Methods

    private static void assertReplayerConfigured() {
        if (getReplayer() == null) {
            ExUnoLogger.error("Replayer is not configured.");
            // This ends the process, not just the current thread or test.
            System.exit(1);
        }
    }

    /**
     * The request must be non-null because equals is called on it, and the result depends on that
     * type's equals. The outcome is only logged and added to ResultTracker. Nothing is returned or
     * thrown.
     */
    private static void compareToStoredRequest(final Object request, final String requestName) {
        final Object expectedRequest = getReplayer().loadRequestToTargetApi(requestName);
        if (request.equals(expectedRequest)) {
            ExUnoLogger.debug("Request to Target API is the same as before.");
            ResultTracker.add(new TestResult(true, requestName, "Request to Target API is the same as before."));
        } else {
            ExUnoLogger.warn("*** Request to Target API has changed. ***\n");
            ExUnoLogger.warn("*** Expected: " + expectedRequest + "\n");
            ExUnoLogger.warn("*** Received: " + request + "\n");
            ResultTracker.add(new TestResult(false, requestName, new StringBuilder()
                    .append("Request to Targert API has changed.\n")
                    .append("Expected: ").append(expectedRequest).append("\n")
                    .append("Received: ").append(request).append("\n")
                    .toString()));
        }
    }

    /**
     * Simulates a Data Provider TestConnectionResult, and compares.
     * @param result Simulated DataProvider TestConnectionResult
     */
    public static void simulateResponseFromDataProvider(final TestConnectionResult result) {
        // The simulated result is the receiver here, so it must be non-null. The recorded result
        // is loaded inside the condition, which exits the process if nothing was recorded.
        if (result.equals(loadTestConnectionResult())) {
            ExUnoLogger.debug("Expected and Simulated TestConnectionResults match!");
            ResultTracker.add(new TestResult(true, "TestConnectionResult", "Expected and Simulated TestConnectionResults match!"));
        } else {
            ExUnoLogger.warn("Expected and Simulated TestConnectionResults do not match.");
            ResultTracker.add(new TestResult(false, "TestConnectionResult", "Expected and Simulated TestConnectionResults do not match!"));
        }
    }

    /**
     * Simulates a Data Provider CollectionResult, and compares.
     * @param result Simulated Data Provider CollectionResult
     */
    public static void simulateResponseFromDataProvider(final CollectionResult result) {
        // The recorded result is loaded first and used as the receiver, so a null simulated result
        // simply counts as a mismatch.
        final CollectionResult collectionResult = loadCollectionResult();
        if (collectionResult.equals(result)) {
            ExUnoLogger.debug("Expected and Simulated CollectionResult match!");
            ResultTracker.add(new TestResult(true, "CollectionResult", "Expected and Simulated CollectionResult match!"));
        } else {
            ExUnoLogger.debug("Expected and Simulated CollectionResult do not match");
            ResultTracker.add(new TestResult(false, "CollectionResult", "Expected and Simulated CollectionResult do not match!"));
            // The recorded result is passed first and the simulated one second.
            Differ.logDifference(collectionResult, result);
        }
    }
}
