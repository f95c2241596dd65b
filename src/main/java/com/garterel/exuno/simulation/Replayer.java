/*
 * Reads back a recording directory written by the Recorder, returning each stored object
 * deserialized with the XStream from XStreamHolder. Each load method resolves its file through
 * Utilities.getRecordFile with the same Constants category, and name where relevant, that the
 * Recorder uses. It then calls loadObjectFromFile, which ends the process when nothing can be
 * loaded, so callers never receive null.
 */
package com.garterel.exuno.simulation;

import com.garterel.exuno.common.Constants;
import com.garterel.exuno.common.Utilities;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.TestConnectionResult;

import java.io.File;
import java.io.FileInputStream;

public class Replayer {
    /**
     * Final and assigned once in the constructor; an invalid directory ends the process before
     * this assignment is reached.
     */
    private final File directory;

    public Replayer(final File replayDir) {
        ExUnoLogger.debug("Initializing Replayer");
        // Each check calls System.exit(1) rather than throwing, so a bad directory stops the whole
        // JVM, not just the replay.
        if (replayDir == null) {
            ExUnoLogger.error("Constructor must include a replay directory");
            System.exit(1);
        }
        if (!replayDir.exists()) {
            ExUnoLogger.error("Specified Replay Directory does not exist: " + replayDir.getAbsolutePath());
            System.exit(1);
        }
        if (!replayDir.isDirectory()) {
            ExUnoLogger.error("Specified Replay Directory is not a directory: " + replayDir.getAbsolutePath());
            System.exit(1);
        }

        directory = replayDir;
        ExUnoLogger.info("Replayer configured. Replaying from: " + directory.getAbsolutePath());
    }

    public File getReplayDirectory() {
        return directory;
    }

    public ConnectionInfo loadConnectionInfo() {
        ExUnoLogger.info("Loading ConnectionInfo");
        // The cast throws ClassCastException if the file holds a type other than the one this
        // category implies.
        return (ConnectionInfo) loadObjectFromFile(Utilities.getRecordFile(directory, Constants.CONNECTION_INFO));
    }

    public CollectionOptions loadCollectionOptions() {
        ExUnoLogger.info("Loading CollectionOptions");
        return (CollectionOptions) loadObjectFromFile(Utilities.getRecordFile(directory, Constants.COLLECTION_OPTIONS));
    }

    public CollectionResult loadCollectionResult() {
        ExUnoLogger.info("Loading CollectionResult");
        return (CollectionResult) loadObjectFromFile(Utilities.getRecordFile(directory, Constants.COLLECTION_RESULT));
    }

    public TestConnectionResult loadTestConnectionResult() {
        ExUnoLogger.info("Loading TestConnectionResult");
        return (TestConnectionResult) loadObjectFromFile(Utilities.getRecordFile(directory, Constants.TEST_CONNECTION_RESULT));
    }

    public Object loadRequestToTargetApi(final String requestName) {
        ExUnoLogger.info("Loading next Request to Target API, named: " + requestName);
        return loadObjectFromFile(Utilities.getRecordFile(directory, Constants.REQUEST_TO_TARGET_API, requestName));
    }

    public Object loadResponseFromTargetApi(final String requestName) {
        ExUnoLogger.info("Loading next Response from Target API, for request: " + requestName);
        return loadObjectFromFile(Utilities.getRecordFile(directory, Constants.RESPONSE_FROM_TARGET_API, requestName));
    }

    /**
     * The exception file is optional: if it is absent, the recorded call completed normally, so
     * the method returns without reading anything.
     */
    public void checkForExceptionFromTargetApi(final String requestName) throws Exception {
        ExUnoLogger.info("Checking if next Response from Target API is an Exception");

        final File recordedException = Utilities.getRecordFile(directory, Constants.EXCEPTION, requestName);
        if (!recordedException.exists()) {
            ExUnoLogger.info("No Exception found.");
            return;
        }
        final Object exception = loadObjectFromFile(recordedException);
        // A file that deserializes to something other than an Exception counts as no exception; an
        // Exception is rethrown unchanged to reproduce the recorded failure.
        if (exception instanceof Exception) {
            ExUnoLogger.info("Next Response from Target API is an Exception - throwing it");
            throw (Exception) exception;
        } else {
            ExUnoLogger.info("No Exception from Target API");
        }
    }

    public Object loadObject(final String name) {
        ExUnoLogger.info("Loading object, named: " + name);
        return loadObjectFromFile(Utilities.getRecordFile(directory, Constants.GENERIC, name));
    }

    /**
     * Attempts to load the specified Object from the supplied xStream file.
     * Exits the process if no Object could be loaded.
     *
     * @param file The recorded file to read
     * @return Object when De-serialzed
     */
    private Object loadObjectFromFile(final File file) {
        ExUnoLogger.debug("Replaying from File: " + file.getAbsolutePath());
        Object object = null;

        // Any exception from opening or parsing is logged here and leaves object null, which the
        // check below turns into a process exit.
        try {
            ExUnoLogger.debug("Opening File: " + file.getName());
            final FileInputStream fileInputStream = new FileInputStream(file);

            ExUnoLogger.debug("Reading from File: " + file.getName());
            object = XStreamHolder.getInstance().getXStream().fromXML(fileInputStream);

            ExUnoLogger.debug("Closing File: " + file.getName());
            fileInputStream.close();
        } catch (Exception e) {
            ExUnoLogger.error("Could not load object from file: " + e.getMessage());
        }

        // Ends the JVM with status 1 whenever nothing was loaded, since replay cannot continue
        // without the stored object.
        if (object == null) {
            ExUnoLogger.info("No Object found in file.");
            System.exit(1);
        }
        return object;
    }
}
