/*
 * Hands calls of one reflected method to worker threads and collects their results. issueCommand,
 * under the pool lock, reserves the first worker that is not busy, or grows the pool when none is
 * free, and passes it the arguments. The worker invokes the method on the target and stores the
 * result. getWorkResult blocks until that result is stored, then frees the worker. Each index that
 * issueCommand returns must later be passed to getWorkResult, because only collecting the result
 * clears the worker's busy flag. stopThreads refuses new calls and ends the workers.
 */
package com.ibm.storage.hw;

import com.ibm.storage.hw.log.Trace;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A pool of worker threads that each call one method of a target object.  A call is handed to
 * a free worker by {@link #issueCommand(Object[])}, which answers the worker's index, and its
 * result is collected with {@link #getWorkResult(int)}.  The pool grows by its increase up to
 * its maximum size.
 */
public class CommandThreadPool
{
    private final String hardwareLocation;
    private final int increase;
    private final int maxSize;
    private final Object target;
    private final Method method;
    private final List<Worker> workers = new ArrayList<>();
    private boolean stopped = false;

    public CommandThreadPool(String hardwareLocation, int initialSize, int increase, int maxSize, Object target,
                             String methodName, Class resultClass, Class[] parameterTypes) throws CommandThreadPoolCreationException
    {
        this.hardwareLocation = hardwareLocation;
        this.increase = increase;
        this.maxSize = maxSize;
        this.target = target;
        try
        {
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly.
            this.method = target.getClass().getMethod(methodName, parameterTypes);
        }
        catch (NoSuchMethodException ex)
        {
            throw new CommandThreadPoolCreationException("(" + hardwareLocation + ") No method " + methodName + " in " + target.getClass().getName());
        }
        // A null resultClass demands a void method; otherwise the return type must be assignable
        // to resultClass, so a method returning int fails against Object.class.
        if (resultClass == null ? method.getReturnType() != void.class : !resultClass.isAssignableFrom(method.getReturnType()))
            throw new CommandThreadPoolCreationException("(" + hardwareLocation + ") " + methodName + " does not return " + resultClass);
        // Workers start at once and wait for a call; an initialSize of 0 is allowed, and the first
        // call grows the pool.
        addWorkers(initialSize);
    }

    /**
     * Hands the call to a free worker.
     * @return the index of the worker, or -1 when all workers are busy and the pool can't grow
     */
    public synchronized int issueCommand(Object[] arguments)
    {
        if (stopped)
            return -1;
        // busy is set inside issue while the pool lock is held, so two concurrent issueCommand
        // calls can never reserve the same worker.
        for (int i = 0; i < workers.size(); i++)
        {
            if (!workers.get(i).busy)
            {
                workers.get(i).issue(arguments);
                return i;
            }
        }
        if (workers.size() >= maxSize)
            return -1;
        int index = workers.size();
        // With 4 workers, increase 3 and maxSize 5, only min(3, 1) = 1 worker is added, and it
        // takes index 4. increase must be at least 1, as validateThreadPoolParameters ensures, or
        // get(index) finds no worker.
        addWorkers(Math.min(increase, maxSize - index));
        workers.get(index).issue(arguments);
        return index;
    }

    /**
     * Waits for the call handed to the worker and answers its result.
     */
    public Object getWorkResult(int workerIndex)
    {
        Worker worker;
        // The pool lock covers only the lookup, so waiting for a slow call does not block
        // issueCommand.
        synchronized (this)
        {
            worker = workers.get(workerIndex);
        }
        return worker.take();
    }

    public synchronized void stopThreads()
    {
        // A halted worker that still holds a pending call runs it before it ends.
        stopped = true;
        for (Worker worker : workers)
            worker.halt();
    }

    private void addWorkers(int count)
    {
        for (int i = 0; i < count; i++)
        {
            Worker worker = new Worker(method.getName() + " worker " + workers.size() + " (" + hardwareLocation + ")");
            workers.add(worker);
            worker.start();
        }
    }

    private final class Worker extends Thread
    {
        /**
         * Set by issue and cleared only by take, so a worker stays reserved from the moment a call
         * is handed to it until its result is collected.
         */
        private volatile boolean busy = false;
        /**
         * Non-null while a call waits to be picked up; run clears it when it takes the call.
         */
        private Object[] arguments;
        private Object result;
        /**
         * Set by run once the call has finished, and reset by take along with result and busy.
         */
        private boolean done = false;
        private boolean halted = false;

        Worker(String name)
        {
            super(name);
            // Daemon workers do not keep the JVM running.
            setDaemon(true);
        }

        synchronized void issue(Object[] args)
        {
            busy = true;
            arguments = args;
            notifyAll();
        }

        synchronized Object take()
        {
            while (!done)
            {
                try
                {
                    wait();
                }
                catch (InterruptedException ex)
                {
                    // Answers null but leaves done and busy untouched, so the worker stays
                    // reserved and its result uncollected.
                    Thread.currentThread().interrupt();
                    return null;
                }
            }
            Object value = result;
            result = null;
            done = false;
            busy = false;
            return value;
        }

        synchronized void halt()
        {
            halted = true;
            notifyAll();
        }

        public void run()
        {
            while (true)
            {
                Object[] args;
                synchronized (this)
                {
                    while (!halted && arguments == null)
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException ex)
                        {
                            return;
                        }
                    }
                    // When halted with no pending call, the thread ends.
                    if (arguments == null)
                        return;
                    args = arguments;
                    // Cleared so the next loop waits for a new call instead of repeating this one.
                    arguments = null;
                }
                // Stays null when invocation fails, so a failed call yields null, just as a void
                // method does.
                Object value = null;
                try
                {
                    value = method.invoke(target, args);
                }
                catch (InvocationTargetException ex)
                {
                    // getCause is the exception the target method itself threw.
                    Trace.exception(target, method.getName(), ex.getCause());
                }
                catch (IllegalAccessException | IllegalArgumentException ex)
                {
                    Trace.exception(target, method.getName(), ex);
                }
                synchronized (this)
                {
                    result = value;
                    done = true;
                    // Wakes a take that is waiting on this worker.
                    notifyAll();
                }
            }
        }
    }
}
