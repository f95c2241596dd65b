/*
 * Captures one recording session as a directory of XML files. The constructor checks the base
 * directory and creates a timestamped subdirectory beneath it. Each record method then resolves a
 * file in that subdirectory through Utilities.getRecordFile, keyed by a Constants category and,
 * for per-request or named data, a name, and passes it to writeObjectToFile. The only state is
 * that directory, so the constructor must succeed before any record call is useful.
 */
package com.garterel.exuno.simulation;

import com.garterel.exuno.common.Constants;
import com.garterel.exuno.common.Utilities;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.TestConnectionResult;
import com.thoughtworks.xstream.io.xml.PrettyPrintWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Recorder {
    /**
     * Set once by the constructor to the absolute path of the recording subdirectory; every record
     * method writes beneath it.
     */
    private File directory;

    /**
     * Null arguments throw IllegalArgumentException, but a base directory that is missing or not a
     * directory ends the JVM with status 1 instead of throwing.
     */
    public Recorder(final File baseDirectory, final String collectorType, final String targetName) throws SecurityException, IllegalArgumentException {
        if ((targetName != null) && (collectorType != null) && (baseDirectory != null)) {
            if (!baseDirectory.exists()) {
                ExUnoLogger.error("Specified Base Directory does not exist: " + baseDirectory.getAbsolutePath());
                System.exit(1);
            }

            if (!baseDirectory.isDirectory()) {
                ExUnoLogger.error("Specified Base Directory is not a directory: " + baseDirectory.getAbsolutePath());
                System.exit(1);
            }

            // Joins the absolute base path and the generated name with the platform separator, so
            // the recording lands one level below baseDirectory.
            directory = new File(baseDirectory.getAbsolutePath() + File.separator + createUniqueDirectoryName(targetName, collectorType));
            ExUnoLogger.info("Attempting to create recording directory");
            directory.mkdirs();

            ExUnoLogger.info("Recorder configured. Recording to: " + directory.getAbsolutePath());
        } else {
            throw new IllegalArgumentException("Constructor must include an Target Name, and Collector Type, and Recording Base Directory.");
        }
    }

    /**
     * The name is the target, then the collector type, each passed through
     * Utilities.makeSafeForFileName, then the current time, joined by underscores.
     */
    private String createUniqueDirectoryName(final String targetName, final String collectorType) {
        // Produces year.month.day_hour.minute.second.millisecond_zone; quoting the dots and
        // underscores keeps them literal, and the millisecond field separates sessions for the
        // same target and collector type unless two start in the same millisecond.
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy'.'MM'.'dd'_'HH'.'mm'.'ss'.'SSS'_'z");

        return Utilities.makeSafeForFileName(targetName)
                + "_" + Utilities.makeSafeForFileName(collectorType)
                + "_" + dateFormat.format(new Date());
    }

    public void recordConnectionInfo(final ConnectionInfo connectionInfo) {
        ExUnoLogger.info("Recording ConnectionInfo, as sent to DataProvider");
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.CONNECTION_INFO), connectionInfo);
    }

    public void recordCollectionOptions(final CollectionOptions collectionOptions) {
        ExUnoLogger.info("Recording CollectionOptions, as sent to DataProvider");
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.COLLECTION_OPTIONS), collectionOptions);
    }

    /**
     * Per-request files are keyed by requestName, so the Replayer can locate the request, response
     * and exception recorded under the same name.
     */
    public void recordRequestToTargetApi(final Object request, final String requestName) {
        ExUnoLogger.info("Recording Request to Target API, for request: " + requestName);
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.REQUEST_TO_TARGET_API, requestName), request);
    }

    public void recordResponseFromTargetApi(final Object response, final String requestName) {
        ExUnoLogger.info("Recording Response from Target API, for request: " + requestName);
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.RESPONSE_FROM_TARGET_API, requestName), response);
    }

    public void recordExceptionFromTargetApi(final Exception exception, final String requestName) {
        ExUnoLogger.info("Recording Exception from Target API, for request: " + requestName);
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.EXCEPTION, requestName), exception);
    }

    public void recordCollectionResult(final CollectionResult collectionResult) {
        ExUnoLogger.info("Recording CollectionResult, as sent from Data Provider");
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.COLLECTION_RESULT), collectionResult);
    }

    public void recordTestConnectionResult(final TestConnectionResult testConnectionResult) {
        ExUnoLogger.info("Recording TestConnectionResult, as sent from Data Provider");
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.TEST_CONNECTION_RESULT), testConnectionResult);
    }

    public void recordObject(final Object object, final String name) {
        ExUnoLogger.info("Recording Object, named: " + name);
        writeObjectToFile(Utilities.getRecordFile(directory, Constants.GENERIC, name), object);
    }

    /**
     * Writes the supplied object to the supplied File.
     * 1. The supplied object is serialized to XML using xStream.
     * 2. In a second step, the file is written "pretty" using the xStream.marshal() and PrettyPrintWriter().
     *
     * @param file The file to write
     * @param object The Object to write
     */
    private void writeObjectToFile(final File file, final Object object) {
        ExUnoLogger.debug("Recording to File: " + file.getAbsolutePath());

        ExUnoLogger.debug("Opening File: " + file.getName());
        // FileOutputStream creates the file or truncates an existing one, so recording the same
        // category and name twice keeps only the latest object; try-with-resources closes the
        // stream.
        try (final FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            ExUnoLogger.debug("Prettying File: " + file.getName());
            final PrettyPrintWriter prettyPrintWriter = new PrettyPrintWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
            XStreamHolder.getInstance().getXStream().marshal(object, prettyPrintWriter);
            // Flushing is required because try-with-resources closes only the FileOutputStream;
            // characters still buffered in the OutputStreamWriter would otherwise never reach the
            // file.
            prettyPrintWriter.flush();

            ExUnoLogger.debug("Closing File: " + file.getName());
        } catch (Exception e) {
            // Any failure, including an object XStream cannot marshal, is logged and swallowed, so
            // recording never interrupts the caller.
            ExUnoLogger.error(e.getMessage() + "\n" + e.getStackTrace());
        }
    }
}
