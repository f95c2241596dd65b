/*
 * Base for worker threads. Its sleep helper ignores interruption, and its join retries until the
 * thread has ended.
 */
package com.ibm.tivoli.agent.bmpa.itm_core.data_provider.helpers;

public abstract class ThreadWrapper extends Thread
{
    public void nap()
    {
        napFor(Constants.NOTHING_TO_DO_WAIT_TIME_MS);
    }

    public void napFor(long milliseconds)
    {
        try
        {
            // An interrupt ends the sleep early and is dropped, so this may return before the full
            // time.
            sleep(milliseconds);
        }
        catch (InterruptedException ex)
        {
        }
    }

    public void joinAsap()
    {
        boolean joined = false;

        while (!joined)
        {
            try
            {
                join();
                joined = true;
            }
            catch (InterruptedException e)
            {
                // Waits 250 ms after an interrupt before calling join again.
                nap();
            }
        }
    }

    public boolean isRunning()
    {
        return isAlive();
    }
}
