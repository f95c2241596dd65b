package com.garterel.exuno.result;

import java.util.Collection;

public class MutableTestConnectionResult extends TestConnectionResult {

    public MutableTestConnectionResult() {
        super();
    }

    public MutableTestConnectionResult(TestResult result) {
        super(result);
    }

    public MutableTestConnectionResult(Collection<TestResult> results) {
        super(results);
    }

    public MutableTestConnectionResult(Collection<TestResult> criticalResults, Collection<TestResult> optionalResults) {
        super(criticalResults, optionalResults);
    }

    /**
     * Adds a TestResult to the critical TestResults of this TestConnectionResult.
     *
     * @param result TestResult to add to the critical TestResults of this TestConnectionResult.
     */
    public void addCriticalResult(TestResult result) {
        criticalTestResults.add(result);
    }

    /**
     * Adds a Collection of TestResults to the critical TestResults of this TestConnectionResult.
     *
     * @param results Collection of TestResults to add to the critical TestResults of this TestConnectionResult.
     */
    public void addCriticalResults(Collection<TestResult> results) {
        criticalTestResults.addAll(results);
    }

    /**
     * Adds a TestResult to the optional TestResults of this TestConnectionResult.
     *
     * @param result TestResult to add to the optional TestResults of this TestConnectionResult.
     */
    public void addOptionalResult(TestResult result) {
        optionalTestResults.add(result);
    }

    /**
     * Adds a Collection of TestResults to the optional TestResults of this TestConnectionResult.
     *
     * @param results Collection of TestResults to add to the optional TestResults of this TestConnectionResult.
     */
    public void addOptionalResults(Collection<TestResult> results) {
        optionalTestResults.addAll(results);
    }

    /**
     * Adds a TestResult to the critical TestResults of this TestConnectionResult.
     *
     * @param passed  True if test passed.
     * @param name    Name of the test.
     * @param message Message describing: (pass) what was added or done, or (fail) what threw an exception, or null.
     */
    public void addCriticalResult(boolean passed, String name, String message) {
        criticalTestResults.add(new TestResult(passed, name, message));
    }

    /**
     * Adds a TestResult to the critical TestResults of this TestConnectionResult.
     *
     * @param message Error message to display.
     * @param cause   Thrown exception that caused the failure.
     */
    public void addCriticalResult(String message, Throwable cause) {
        criticalTestResults.add(new TestResult(message, cause));
    }

    /**
     * Adds a TestResult to the critical TestResults of this TestConnectionResult.
     *
     * @param name    Name of Test
     * @param message Error message to display.
     * @param cause   Thrown exception that caused the failure.
     */
    public void addCriticalResult(String name, String message, Throwable cause) {
        criticalTestResults.add(new TestResult(name, message, cause));
    }

    /**
     * Adds a TestResult to the optional TestResults of this TestConnectionResult.
     *
     * @param passed  True if test passed.
     * @param name    Name of the test.
     * @param message Message describing: (pass) what was added or done, or (fail) what threw an exception, or null.
     */
    public void addOptionalResult(boolean passed, String name, String message) {
        optionalTestResults.add(new TestResult(passed, name, message));
    }

    /**
     * Adds a TestResult to the optional TestResults of this TestConnectionResult.
     *
     * @param message Error message to display.
     * @param cause   Thrown exception that caused the failure.
     */
    public void addOptionalResult(String message, Throwable cause) {
        optionalTestResults.add(new TestResult(message, cause));
    }

    /**
     * Adds a TestResult to the optional TestResults of this TestConnectionResult.
     *
     * @param name    Name of the test.
     * @param message Error message to display.
     * @param cause   Thrown exception that caused the failure.
     */
    public void addOptionalResult(String name, String message, Throwable cause) {
        optionalTestResults.add(new TestResult(name, message, cause));
    }

    /**
     * Adds a TestResult to the critical TestResults of this TestConnectionResult.
     *
     * @param message Error message to display.
     * @param cause   Thrown exception that caused the failure.
     */
    public void addCriticalResult(String message, Exception cause) {
        criticalTestResults.add(new TestResult(message, cause));
    }

    /**
     * Adds a TestResult to the optional TestResults of this TestConnectionResult.
     *
     * @param message Error message to display.
     * @param cause   Thrown exception that caused the failure.
     */
    public void addOptionalResult(String message, Exception cause) {
        optionalTestResults.add(new TestResult(message, cause));
    }

}
