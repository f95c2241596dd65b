/*
 * Tracks the outcome of collection attempts against one base URI. It keeps a total attempt count,
 * a count for each failure kind, the number of consecutive failed attempts, and the time of the
 * latest successful attempt. Callers report each attempt through incrementCollection, which
 * updates every counter in one step. The getters only read these values.
 */
package com.garterel.citrix.xendesktop.types;

import org.joda.time.DateTime;

import com.garterel.citrix.xendesktop.XenDesktopConstants;

import java.io.Serializable;

/**
 * This class is used to track statistics about the collections made to a specific Citrix XenDesktop resource.
 */
public class CollectionStatistic implements Serializable {

    private final String baseUri;
    /**
     * Holds XenDesktopConstants.DATE_TIME_MIN from the constructor until the first attempt that
     * reports no failure flag.
     */
    private DateTime lastSuccessfulCollection;
    private long counter;

    private long interruptedExceptions;
    private long executionExceptions;
    private long timeoutExceptions;

    private long socketTimeoutExceptions;
    private long unableToRetrieveDataFromDeliveryController;
    /**
     * Counts the run of failed attempts and resets to zero on each success.
     */
    private long collectionsSinceLastSuccess;

    public CollectionStatistic(String baseUri) {
        this.baseUri = baseUri;
        this.counter = 0;
        this.interruptedExceptions = 0;
        this.executionExceptions = 0;
        this.timeoutExceptions = 0;
        this.socketTimeoutExceptions = 0;
        this.unableToRetrieveDataFromDeliveryController = 0;
        this.collectionsSinceLastSuccess = 0;
        this.lastSuccessfulCollection = XenDesktopConstants.DATE_TIME_MIN;
    }

    /**
     * Call once per attempt; counter rises on every call. Several flags may be true together, so
     * each matching failure counter rises and the failure counters can sum to more than counter.
     * collectionTime is stored only when all flags are false.
     */
    public void incrementCollection(boolean interruptedException, boolean executionException, boolean timeoutException, boolean socketTimeoutException, boolean unableToRetrieveDataFromDeliveryController, DateTime collectionTime) {
        counter++;
        if(interruptedException)
            interruptedExceptions++;
        if(executionException)
            executionExceptions++;
        if(timeoutException)
            timeoutExceptions++;
        if(socketTimeoutException)
            socketTimeoutExceptions++;
        if(unableToRetrieveDataFromDeliveryController)
            this.unableToRetrieveDataFromDeliveryController++;

        // Failures on calls 1 and 2 and a success on call 3 give collectionsSinceLastSuccess
        // values of 1, 2 and then 0. After call 3, lastSuccessfulCollection holds that call's
        // time.
        if(interruptedException || executionException || timeoutException || socketTimeoutException || unableToRetrieveDataFromDeliveryController) {
            collectionsSinceLastSuccess++;
        } else {
            collectionsSinceLastSuccess = 0;
            lastSuccessfulCollection = collectionTime;
        }
    }

    public String getBaseUri() {
        return baseUri;
    }


    public long getCounter() {
        return counter;
    }
    public long getInterruptedExceptions() {
        return interruptedExceptions;
    }

    public long getExecutionExceptions() {
        return executionExceptions;
    }

    public long getTimeoutExceptions() {
        return timeoutExceptions;
    }

    public long getSocketTimeoutExceptions() {
        return socketTimeoutExceptions;
    }

    public long getUnableToRetrieveDataFromDeliveryController() {
        return unableToRetrieveDataFromDeliveryController;
    }
    public long getCollectionsSinceLastSuccess() {
        return collectionsSinceLastSuccess;
    }
    public DateTime getLastSuccessfulCollection() {
        return lastSuccessfulCollection;
    }
}
