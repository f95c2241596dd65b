package com.garterel.exuno.result;

import com.garterel.exuno.logging.ExUnoLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Represents a collection of TestResults from performing any connection TestSteps.
 *
 * @see TestResult
 * @see ITestConnectionResult
 */
public class TestConnectionResult implements ITestConnectionResult {

    protected ArrayList<TestResult> criticalTestResults;
    protected ArrayList<TestResult> optionalTestResults;

    /**
     * Both lists start empty. This constructor is protected, so an instance with no critical
     * results can only come from this package or a subclass, and toTestConnectionResult handles
     * that empty case.
     */
    protected TestConnectionResult() {
        ExUnoLogger.trace("Initializing TestConnectionResult");
        criticalTestResults = new ArrayList<TestResult>();
        optionalTestResults = new ArrayList<TestResult>();
    }

    /**
     * Creates a collection of Test Results from a single TestResult.
     * @param testResult Single TestResult for a critical Test
     */
    public TestConnectionResult(TestResult testResult) {
        // The single result is wrapped as a one-element list, so the same at-least-one rule
        // applies.
        this(Arrays.asList(testResult));
    }

    /**
     * Creates a collection of ordered Test Results.
     * @param testResults List of ordered TestResults for critical Tests
     */
    public TestConnectionResult(Collection<TestResult> testResults) {
        this();
        ExUnoLogger.trace("Adding TestResults");

        // At least one critical result is required. Over an empty list, passed() would report true
        // with nothing tested.
        if (testResults == null || testResults.isEmpty()) {
            throw new IllegalArgumentException("Constructor must include at least one TestResult.");
        }

        // The elements are copied into this object's own list, so later changes to the caller's
        // collection do not show here. The TestResult objects themselves are shared.
        criticalTestResults.addAll(testResults);
    }

    /**
     * Creates a collection of ordered and optional Test Results.
     * @param testResults Collection of TestResults for critical Tests
     * @param optionalResults Collection of TestResults for optional Tests
     */
    public TestConnectionResult(Collection<TestResult> testResults, Collection<TestResult> optionalResults) {
        this(testResults);

        ExUnoLogger.trace("Adding Optional TestResults");
        // optionalResults must not be null, since addAll throws NullPointerException on it. An
        // empty collection is accepted.
        optionalTestResults.addAll(optionalResults);
    }

    /**
     * Returns whether the collection of tests passed all critical TestSteps.
     *
     * @return True if all critical TestSteps passed, false otherwise
     */
    public boolean passed() {

        // Only critical results decide the outcome; a failed optional result never makes this
        // false. The check stops at the first failure.
        for (TestResult result : criticalTestResults) {
            if (!result.passed()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns whether the collection of tests has a critical TestStep that failed.
     *
     * @return True if one or more critical TestSteps failed, false otherwise
     */
    public boolean failed() {
        return !passed();
    }

    /**
     * Returns a List of all TestResults for critical Tests.
     * @return Ordered collection of critical TestResults
     */
    public ArrayList<TestResult> getCriticalTestResults() {
        // This returns the internal list itself, so a caller adding or removing entries changes
        // this result and its outcome.
        return criticalTestResults;
    }

    /**
     * Returns a List of all TestResults for optional Tests.
     * @return Ordered collection of TestResults for optional Tests
     */
    public ArrayList<TestResult> getOptionalTestResults() {
        return optionalTestResults;
    }

    /**
     * Outputs a text-formatted report of its TestResults.
     * @return String representation of this TestConnectionResult
     */
    public String toString() {
        ExUnoLogger.trace("Stringifying TestConnectionResult");

        String criticalResults = "";
        for (TestResult result : criticalTestResults) {
            criticalResults += "\n\n" + result.toString(4);
        }

        String returnString =       "-------------------------------"
                               + "\n--- Test Connection Result ---"
                               + "\n------------------------------"
                               + "\n\n  Overall Result: *** " + (passed() ? "Passed!" : "Failed!") + " ***"
                               + "\n\n  --- Critical Tests ---" + criticalResults;

        // The optional section is printed only when there is at least one optional result.
        if (getOptionalTestResults().size() > 0) {
            returnString += "\n\n  --- Optional Tests ---";

            for (TestResult result : optionalTestResults) {
                returnString += "\n\n" + result.toString(4);
            }
        }

        return returnString;
    }

    /**
     * Converts an ITestConnectionResult to a TestConnectionResult, the simplest implementation of ITestConnectionResult.
     * <br><br>
     * Useful if you have a custom implementation of ITestConnectionResult that you wish to convert to a native one.
     *
     * @return TestConnectionResult copy of this instance
     */
    public TestConnectionResult toTestConnectionResult() {
        ExUnoLogger.trace("Converting to TestConnectionResult");

        ArrayList<TestResult> criticalResults = new ArrayList<TestResult>(criticalTestResults);
        if (criticalResults.isEmpty()) {
            // The public constructors reject an empty critical list, so a failing placeholder
            // keeps the copy constructible. As a result, a copy of an empty instance always
            // reports failed.
            criticalResults.add(new TestResult(false, "Can run tests.", "Unexpected error. No Test Results."));
        }

        // Both lists are copied by the constructor, so the new instance shares no list with this
        // one.
        return new TestConnectionResult(criticalResults, optionalTestResults);
    }

    /**
     * Compares this TestConnectionResult with another.
     * @param other Other TestConnectionResult to be compared
     * @return True if both TestConnectionResults are the same, false otherwise
     */
    public boolean equals(TestConnectionResult other) {
        ExUnoLogger.trace("Comparing TestConnectionResults");

        ArrayList<TestResult> otherCriticalTests = other.getCriticalTestResults();
        ArrayList<TestResult> otherOptionalTests = other.getOptionalTestResults();

        // Sizes are compared first so the index loops below cannot run past the other object's
        // lists. Order matters: the same results in a different order compare unequal.
        if (criticalTestResults.size() != otherCriticalTests.size()) {
            ExUnoLogger.trace("Other TestConnectionResult has a different number of Critical TestResults");
            return false;
        }

        if (optionalTestResults.size() != otherOptionalTests.size()) {
            ExUnoLogger.trace("Other TestConnectionResult has a different number of Optional TestResults");
            return false;
        }

        for (int i=0; i<criticalTestResults.size(); i++) {
            if (!criticalTestResults.get(i).equals(otherCriticalTests.get(i))) {
                ExUnoLogger.trace("Other TestConnectionResult has a different Critical TestResult");
                return false;
            }
        }

        for (int i=0; i<optionalTestResults.size(); i++) {
            if (!optionalTestResults.get(i).equals(otherOptionalTests.get(i))) {
                ExUnoLogger.trace("Other TestConnectionResult has a different Optional TestResult");
                return false;
            }
        }

        ExUnoLogger.trace("TestConnectionResults are the same!");
        return true;
    }
}
