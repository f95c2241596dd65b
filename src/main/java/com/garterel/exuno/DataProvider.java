/*
 * Wraps one IDataCollector so callers can test a connection, collect data, or read the collector's
 * descriptive strings. Each public call that reaches the collector first installs this provider's
 * logger, recorder, replayer, timer and result tracker as thread-local state, then clears them in
 * a finally block. ExUnoSimulator.replayMode() chooses the path for testConnection and collect.
 * The live path passes the stored ConnectionInfo to the collector and records both inputs and
 * outputs. The replay path loads saved inputs, runs the collector on them, and hands the result to
 * the simulator and ResultTracker for evaluation.
 */
package com.garterel.exuno;

import com.garterel.exuno.common.ExUnoException;
import com.garterel.exuno.common.ExUnoTimer;
import com.garterel.exuno.common.ExUnoVersion;
import com.garterel.exuno.filter.DetailLevelFilter;
import com.garterel.exuno.logging.ExUnoLogger;
import com.garterel.exuno.logging.ILogger;
import com.garterel.exuno.request.CollectionOptions;
import com.garterel.exuno.request.ConnectionInfo;
import com.garterel.exuno.result.CollectionResult;
import com.garterel.exuno.result.TestConnectionResult;
import com.garterel.exuno.result.TestResult;
import com.garterel.exuno.simulation.ExUnoSimulator;
import com.garterel.exuno.simulation.Recorder;
import com.garterel.exuno.simulation.Replayer;
import com.garterel.exuno.simulation.ResultTracker;

import java.io.File;

public class DataProvider {

  /**
   * The collector that does the real work; it is required by every constructor, so it is never
   * null.
   */
  private IDataCollector dataCollector;
  private String         targetName;

  /**
   * Set only by the live constructors; the replay constructor leaves it null, and the replay paths
   * read connection info from ExUnoSimulator.loadConnectionInfo instead.
   */
  private ConnectionInfo connectionInfo;
  /**
   * Optional; when null, setupThreadLocal leaves ExUnoLogger's current thread-local logger in
   * place rather than installing one.
   */
  private ILogger        logger;

  /**
   * Null until startRecording and again after stopRecording; it reaches ExUnoSimulator only
   * through setupThreadLocal at the start of the next call.
   */
  private Recorder       recorder;
  /**
   * Created only by the replay-directory constructor, so it stays null for providers built with
   * ConnectionInfo.
   */
  private Replayer       replayer;

  /**
   * Live-mode constructor; any null argument fails fast with IllegalArgumentException, so later
   * calls can dereference all three fields without checks.
   */
  public DataProvider(String targetName, IDataCollector dataCollector, ConnectionInfo connectionInfo) {
    if (targetName == null || dataCollector == null || connectionInfo == null) {
      throw new IllegalArgumentException("Constructor must include a Target Name, IDataCollector, and Connection Info.");
    } else {
      this.targetName = targetName;
      this.dataCollector = dataCollector;
      this.connectionInfo = connectionInfo;
    }
  }

  /**
   * Delegates the null checks to the three-argument constructor, then attaches the logger, which
   * may itself be null.
   */
  public DataProvider(String targetName, IDataCollector dataCollector, ConnectionInfo connectionInfo, ILogger logger) {
    this(targetName, dataCollector, connectionInfo);
    this.setLogger(logger);
  }

  /**
   * Replay-mode constructor; it checks the directory instead of connection info and leaves
   * connectionInfo unset.
   */
  public DataProvider(String targetName, IDataCollector dataCollector, File replayDirectory) {
    if (targetName == null || dataCollector == null || replayDirectory == null) {
      throw new IllegalArgumentException("Constructor must include an Instance Name, IDataCollector, and Replay Directory.");
    } else {
      this.targetName = targetName;
      this.replayer = new Replayer(replayDirectory);
      this.dataCollector = dataCollector;
    }
  }

  public void setLogger(ILogger logger) {
    this.logger = logger;
  }

  /**
   * The collector type passed to the Recorder comes from getCollectorType, which sets up and
   * clears the thread-locals itself. The new recorder therefore affects only calls made after this
   * one returns.
   */
  public void startRecording(File recordDirectory) throws SecurityException {
    this.recorder = new Recorder(recordDirectory, this.getCollectorType(), this.targetName);
  }

  /**
   * Dropping the reference is enough: the next setupThreadLocal passes null to ExUnoSimulator.set
   * for the recorder.
   */
  public void stopRecording() {
    this.recorder = null;
  }

  /**
   * The collector call runs between setup and unset, so collector code sees this provider's logger
   * and simulator state. The finally block clears them even when the collector throws.
   */
  public String getCollectorType() {
    setupThreadLocal();
    try {
      return dataCollector.getCollectorType();
    } finally {
      unsetThreadLocal();
    }
  }

  public String getCollectorLabel() {
    setupThreadLocal();
    try {
      return dataCollector.getCollectorLabel();
    } finally {
      unsetThreadLocal();
    }
  }

  public String getCollectorDescription() {
    setupThreadLocal();
    try {
      return dataCollector.getCollectorDescription();
    } finally {
      unsetThreadLocal();
    }
  }

  public String getCollectorVersion() {
    setupThreadLocal();
    try {
      return dataCollector.getCollectorVersion();
    } finally {
      unsetThreadLocal();
    }
  }

  /**
   * Returns a fixed string without touching the collector, so no thread-local setup is needed.
   */
  public String getCollectorPublisher() {
    return "Sample Vendor Co";
  }

  public String getInterfaceVersion() {
    return ExUnoVersion.getVersion();
  }

  public TestConnectionResult testConnection() {
    setupThreadLocal();

    try {
      return ExUnoSimulator.replayMode() ? replayTestConnection() : runTestConnection();
    } finally {
      unsetThreadLocal();
    }
  }

  /**
   * Connection info is recorded before the collector runs and the result after it. A collector or
   * conversion exception is logged and turned into a failed TestConnectionResult instead of being
   * propagated.
   */
  private TestConnectionResult runTestConnection() {
    ExUnoLogger.debug("Testing Connection");
    TestConnectionResult testConnectionResult;
    ExUnoSimulator.recordConnectionInfo(connectionInfo);

    try {
      testConnectionResult = dataCollector.testConnection(connectionInfo).toTestConnectionResult();
    } catch (Exception e) {
      ExUnoLogger.error("Caught an exception while testing connection: " + e.getMessage());
      testConnectionResult = new TestConnectionResult(new TestResult("Cannot complete connection test.", e));
    }

    ExUnoSimulator.recordTestConnectionResult(testConnectionResult);
    return testConnectionResult;
  }

  /**
   * Uses the connection info loaded from the replay data instead of the field. The result goes to
   * simulateResponseFromDataProvider before evaluateReplay runs on the tracker.
   */
  private TestConnectionResult replayTestConnection() {
    ExUnoLogger.debug("Replaying Test Connection");
    TestConnectionResult testConnectionResult;
    ConnectionInfo replayConnectionInfo = ExUnoSimulator.loadConnectionInfo();

    try {
      testConnectionResult = dataCollector.testConnection(replayConnectionInfo).toTestConnectionResult();
    } catch (Exception e) {
      ExUnoLogger.error("Caught an exception while testing connection: " + e.getMessage());
      testConnectionResult = new TestConnectionResult(new TestResult("Cannot complete connection test.", e));
    }

    ExUnoSimulator.simulateResponseFromDataProvider(testConnectionResult);
    ResultTracker.evaluateReplay();

    return testConnectionResult;
  }

  public CollectionResult collect() throws ExUnoException {
    // A fresh CollectionOptions supplies the defaults for both the collector call and the filters
    // applied afterwards.
    return this.collect(new CollectionOptions());
  }

  /**
   * ExUnoException propagates to the caller unchanged; the finally block still clears the
   * thread-locals on both success and failure.
   */
  public CollectionResult collect(CollectionOptions collectionOptions) throws ExUnoException {
    setupThreadLocal();

    try {
      return ExUnoSimulator.replayMode() ? replayCollection() : runCollection(collectionOptions);
    } catch (ExUnoException e) {
      throw e;
    } finally {
      unsetThreadLocal();
    }
  }

  /**
   * Unlike the connection test, a collector failure is rethrown as ExUnoException. The cause's
   * message is appended directly after the period, so a cause message "timeout" yields "Caught an
   * exception while collecting.timeout". The recorded result is the filtered one.
   */
  private CollectionResult runCollection(CollectionOptions collectionOptions) throws ExUnoException {
    ExUnoLogger.debug("Collecting Data");
    CollectionResult collectionResult;
    ExUnoSimulator.recordConnectionInfo(connectionInfo);
    ExUnoSimulator.recordCollectionOptions(collectionOptions);

    try {
      collectionResult = dataCollector.collect(connectionInfo, collectionOptions).toCollectionResult();
    } catch (Exception e) {
      ExUnoLogger.error("Caught an exception while collecting: " + e.getMessage());
      throw new ExUnoException("Caught an exception while collecting." + e.getMessage(), e);
    }

    ExUnoLogger.debug("Filtering data");
    collectionResult = applyCollectionOptions(collectionResult, collectionOptions);

    ExUnoSimulator.recordCollectionResult(collectionResult);
    return collectionResult;
  }

  /**
   * The loaded options drive both the collector call and the filtering, so the replay repeats the
   * recorded run's filter and detail level rather than using caller-supplied options.
   */
  private CollectionResult replayCollection() throws ExUnoException {
    ExUnoLogger.debug("Replaying Data Collection");
    CollectionResult collectionResult;
    ConnectionInfo replayConnectionInfo = ExUnoSimulator.loadConnectionInfo();
    CollectionOptions replayCollectionOptions = ExUnoSimulator.loadCollectionOptions();

    try {
      collectionResult = dataCollector.collect(replayConnectionInfo, replayCollectionOptions).toCollectionResult();
    } catch (Exception e) {
      ExUnoLogger.error("Caught an exception while collecting: " + e.getMessage());
      throw new ExUnoException("Caught an exception while collecting." + e.getMessage(), e);
    }

    ExUnoLogger.debug("Filtering data");
    collectionResult = applyCollectionOptions(collectionResult, replayCollectionOptions);

    ExUnoSimulator.simulateResponseFromDataProvider(collectionResult);
    ResultTracker.evaluateReplay();

    return collectionResult;
  }

  /**
   * Accepts an existing CollectionResult and CollectionOptions,
   * and returns a modified CollectionResult after applying the
   * CollectionOptions' Filter and then the DetailLevelFilter.
   *
   * @param collectionResult
   *      an existing CollectionResult produced by a collection
   * @param collectionOptions
   *      the CollectionOptions that were used for the collection
   *
   * @return a modified CollectionResult with the applied filters
   */
  private CollectionResult applyCollectionOptions(CollectionResult collectionResult, CollectionOptions collectionOptions) {
    // The options' own filter runs first, and DetailLevelFilter then works on that filter's
    // output. If the first filter drops an entry, the detail-level step never sees it.
    return new DetailLevelFilter(collectionOptions.getDetailLevel())
          .apply(collectionOptions.getFilter()
          .apply(collectionResult));
  }

  /**
   * The recorder and replayer are set even when null, which replaces any value left on this
   * thread. The timer and result tracker are re-initialised on every call, so each call starts
   * with fresh state.
   */
  private void setupThreadLocal() {
    if (logger != null) ExUnoLogger.set(logger);
    ExUnoSimulator.set(recorder);
    ExUnoSimulator.set(replayer);
    ExUnoTimer.init();
    ResultTracker.init();
  }

  /**
   * The logger is unset even when setupThreadLocal skipped installing one, so any logger placed on
   * the thread beforehand is cleared as well.
   */
  private void unsetThreadLocal() {
    ExUnoSimulator.unsetRecorder();
    ExUnoSimulator.unsetReplayer();
    ExUnoTimer.unset();
    ResultTracker.unset();
    ExUnoLogger.unset();
  }

}
