package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;

import java.io.Serializable;

/**
 * Represents an outcome and description of one or more related unit TestSteps.
 */
public class TestResult implements Serializable {

    private boolean passed;
    private String description;
    private String message;
    private Throwable cause;

    /**
     * Creates a representation of a Test's outcome.
     *
     * @param passed Whether or not the Test successfully completed
     * @param description Description of the Test performed
     * @param message Description of the result of the Test. Is likely an Exception message.
     */
    public TestResult(boolean passed, String description, String message) {

        ExUnoLogger.trace("Initializing TestResult");

        // Only description and message are required; passed is a primitive and has no null case.
        if (   description == null
            || message == null) {

            throw new IllegalArgumentException("Constructor must include name and description.");
        }

        this.passed = passed;
        this.description = description;
        this.message = message;

        ExUnoLogger.trace("Initialized TestResult: " + toString());
    }

    /**
     * Creates a representation of a Test's outcome.
     *
     * @param description Description of the Test performed
     * @param cause Cause of failure. Its message (or, if it has none, its class name) is used as the TestResult message.
     */
    public TestResult(String description, Throwable cause) {
        // cause must not be null, or getMessage throws before any validation. Without a message,
        // Throwable.toString gives the class name, e.g. "java.lang.IllegalStateException".
        this(description, cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    /**
     * Creates a representation of a Test's outcome.
     *
     * @param description Description of the Test performed
     * @param message Description of the result of the Test. Is likely an Exception message.
     * @param cause Cause of failure.
     */
    public TestResult(String description, String message, Throwable cause) {
        // A result built with a cause is always a failure. The cause is set after the delegated
        // constructor has already traced the result.
        this(false, description, message);
        this.cause = cause;
    }

    /**
     * Gets the description of the Test being performed.
     *
     * @return Description of the Test performed
     */
    public String getDescription() {
        return description;
    }

    /**
     * Gets whether the Test was successfully passed.
     *
     * @return True if passed, false otherwise
     */
    public boolean passed() {
        return passed;
    }

    /**
     * Gets the message for this Test.
     * @return Description of the result of the Test. Is likely an Exception message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Gets the cause of failure, if any.
     * @return Cause of failure
     */
    public Throwable getCause() {
        return cause;
    }

    /**
     * Outputs a text-formatted representation of this TestResult.
     * @return String representation of this TestResult
     */
    public String toString() {

        ExUnoLogger.trace("Stringifying TestResult");

        // Unlike toString(int), this omits the "Test: " prefix, so toString() and toString(0)
        // produce different text.
        return   description
               + "\n  Result:     " + (passed ? "Passed" : "Failed")
               + "\n  Message:    " + message;
    }

    /**
     * Outputs a text-formatted representation of this TestResult with indentation.
     * @param indent Level of indentation (i.e. 2)
     * @return String representation of this TestResult
     */
    public String toString(int indent) {

        String padding = "";
        for (int j=0; j<indent; j++) {
            padding += " ";
        }

        return   padding + "Test: " + description
               + "\n" + padding + "  Result:     " + (passed ? "Passed" : "Failed")
               + "\n" + padding + "  Message:    " + message;
    }

    /**
     * Compares this TestResult with another. The cause, outcome, description, and message are compared.
     * @param result Other TestResult to be compared
     * @return True if TestResults are the same, false otherwise
     */
    public boolean equals(TestResult result) {
        ExUnoLogger.trace("Comparing TestResults");

        // A cause present on only one side makes the results unequal, whatever the other fields
        // hold.
        if (cause == null && result.getCause() != null) {
            ExUnoLogger.trace("Other TestResult has a cause");
            return false;
        }

        if (cause != null && result.getCause() == null) {
            ExUnoLogger.trace("Other TestResult does not have a cause");
            return false;
        }

        // Throwable does not override equals, so causes match only when they are the same object.
        // Two distinct exceptions of the same type and message compare unequal.
        if (   cause != null
            && result.getCause() != null
            && !cause.equals(result.getCause())) {
            ExUnoLogger.trace("Other TestResult has a different cause");
            return false;
        }

        if (passed != result.passed()) {
            ExUnoLogger.trace("Other TestResult has a different outcome: " + result.passed());
            return false;
        }

        if (!description.equals(result.getDescription())) {
            ExUnoLogger.trace("Other TestResult has a different description: " + result.getDescription());
            return false;
        }

        // If the other result returns a null message or description, the comparison gives false
        // rather than throwing.
        if (!message.equals(result.getMessage())) {
            ExUnoLogger.trace("Other TestResult has a different message: " + result.getMessage());
            return false;
        }

        ExUnoLogger.trace("TestResults are the same!");
        return true;
    }
}
