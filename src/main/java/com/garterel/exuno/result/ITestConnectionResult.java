package com.garterel.exuno.result;

import java.io.Serializable;
import java.util.ArrayList;

public interface ITestConnectionResult extends Serializable {

    /**
     * Method to quickly check to see if all critical test results passed.
     *
     * @return True if there were no critical test results, or if all critical test results passed.
     */
    boolean passed();

    /**
     * Returns an ArrayList of the critical TestResults in this TestConnectionResult.
     *
     * @return ArrayList of the critical TestResults in this TestConnectionResult
     */
    ArrayList<TestResult> getCriticalTestResults();

    /**
     * Returns an ArrayList of the optional TestResults in this TestConnectionResult.
     *
     * @return ArrayList of the optional TestResults in this TestConnectionResult
     */
    ArrayList<TestResult> getOptionalTestResults();

    /**
     * Returns a String representation of this TestConnectionResult.
     *
     * @return String representation of this TestConnectionResult.
     * @see Object#toString()
     */
    @Override
    String toString();

    /**
     * Returns a TestConnectionResult with all of the same TestResults of this TestConnectionResult.
     *
     * @return New TestConnectionResult with all of the same TestResults of this TestConnectionResult.
     * @see #equals(TestConnectionResult)
     */
    TestConnectionResult toTestConnectionResult();

    /**
     * Returns true if the TestResults in this TestConnectionResult match those of the provided
     * TestConnectionResult.
     *
     * @param other TestConnectionResult to compare against
     * @return True if the TestResults in this TestConnectionResult match those of the provided
     * TestConnectionResult.
     */
    boolean equals(TestConnectionResult other);
}
