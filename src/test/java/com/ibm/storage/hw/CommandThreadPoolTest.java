/*
 * Drives the command thread pool from a test: a target whose echo blocks on a latch keeps every
 * worker busy, so the test can see how many calls the pool accepts before refusing one, which
 * worker index each call got, and that each result comes back by that index. It also covers the
 * pool's refusal of a target method that is missing or whose result class does not match, and how
 * the growth step is limited by its initial and maximum sizes.
 */
package com.ibm.storage.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

/**
 * The thread pool that runs the hardware clients' queries and commands.
 */
class CommandThreadPoolTest
{
    /** The pool's target: each call waits until the test lets it go, then answers its argument. */
    public static final class Target
    {
        /**
         * Counted down once by the test; until then every echo call waits, so its worker stays
         * taken.
         */
        private final CountDownLatch go = new CountDownLatch(1);

        public String echo(String text) throws InterruptedException
        {
            go.await();
            return text;
        }
    }

    @Test
    void poolGrowsByItsIncreaseUpToItsMaximumAndHandsBackEachResult() throws Exception
    {
        Target target = new Target();
        // With all calls held by the latch, four are accepted and the fifth is refused with -1.
        CommandThreadPool pool = new CommandThreadPool("here", 1, 2, 4, target, "echo", String.class, new Class[] { String.class });

        int[] workers = new int[4];
        for (int i = 0; i < 4; i++)
            workers[i] = pool.issueCommand(new Object[] { "call " + i });
        assertEquals(-1, pool.issueCommand(new Object[] { "one too many" }));
        target.go.countDown();

        for (int i = 0; i < 4; i++)
        {
            // Workers are handed out in call order, 0 to 3.
            assertEquals(i, workers[i]);
            assertEquals("call " + i, pool.getWorkResult(workers[i]));
        }
        // Once its result has been read, worker 0 is the first free again.
        assertEquals(0, pool.issueCommand(new Object[] { "again" }));
        assertEquals("again", pool.getWorkResult(0));
        pool.stopThreads();
        assertEquals(-1, pool.issueCommand(new Object[] { "stopped" }));
    }

    @Test
    void poolNeedsAMethodThatAnswersTheResultClass()
    {
        assertThrows(CommandThreadPoolCreationException.class,
                     () -> new CommandThreadPool("here", 1, 1, 1, new Target(), "missing", String.class, new Class[] { String.class }));
        assertThrows(CommandThreadPoolCreationException.class,
                     () -> new CommandThreadPool("here", 1, 1, 1, new Target(), "echo", Integer.class, new Class[] { String.class }));
        assertThrows(CommandThreadPoolCreationException.class,
                     () -> new CommandThreadPool("here", 1, 1, 1, new Target(), "echo", null, new Class[] { String.class }));
    }

    @Test
    void increaseIsAtLeastOneAndNoMoreThanThePoolCanGrow()
    {
        // The middle argument is the growth step: 8 fits in 32−16=16 and is kept, 40 is cut to 16,
        // 0 is raised to 1, and with no room (16 and 16) it is 1.
        assertEquals(8, CommandThreadPoolProperties.validateThreadPoolParameters(16, 8, 32));
        assertEquals(16, CommandThreadPoolProperties.validateThreadPoolParameters(16, 40, 32));
        assertEquals(1, CommandThreadPoolProperties.validateThreadPoolParameters(16, 0, 32));
        assertEquals(1, CommandThreadPoolProperties.validateThreadPoolParameters(16, 4, 16));
    }
}
