package com.garterel.citrix.xendesktop.types;

/**
 * Running count and sum of the values added to it, used to average load index metrics.  Callers only add values that
 * are present (not null, not {@code Integer.MIN_VALUE}).
 */
public class NonNullCountAndSum {
    private long count = 0;
    private long sum = 0;

    public void addToSum(int value) {
        sum += value;
        count++;
    }

    public long getCount() {
        return count;
    }

    public long getSum() {
        return sum;
    }
}
