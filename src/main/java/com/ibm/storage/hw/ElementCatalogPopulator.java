package com.ibm.storage.hw;

import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.management.ec.common.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Discovers the elements of a device on a thread of its own: each pass asks the device for its
 * elements, and then again after the pass interval (system property
 * <code>svc.populator.interval.seconds</code>, default 300) or when woken by a refresh.
 */
public abstract class ElementCatalogPopulator implements Runnable
{
    private final Object passLock = new Object();
    private Thread thread = null;
    private volatile boolean running = false;
    private boolean wakeUp = false;

    /**
     * Runs one pass: fills the lists with the elements that appeared and disappeared.
     * @return false when the pass failed
     */
    public abstract boolean startSpecificPopulation(List toAdd, List toRemove);

    /** Removes a disappeared element from the device's memory map. */
    protected abstract void removeFromBitmap(Element element);

    protected abstract void specificRefresh();

    protected abstract void specificStopThread();

    protected abstract void specificElementCatalogEvent();

    protected abstract String threadName();

    /** Forgets what was found, after a failed pass. */
    protected abstract void resetInitialization();

    protected abstract boolean checkInitialization();

    public synchronized void start()
    {
        if (thread != null)
            return;
        running = true;
        thread = new Thread(this, threadName());
        thread.setDaemon(true);
        thread.start();
    }

    public void run()
    {
        while (running)
        {
            List toAdd = new ArrayList();
            List toRemove = new ArrayList();
            boolean passed;
            try
            {
                passed = startSpecificPopulation(toAdd, toRemove);
            }
            catch (RuntimeException ex)
            {
                Trace.exception(this, "run()", ex);
                passed = false;
            }
            if (passed)
            {
                for (Iterator it = toRemove.iterator(); it.hasNext();)
                    removeFromBitmap((Element) it.next());
                Trace.trace(8192L, this, "run()", threadName() + ": " + toAdd.size() + " elements added, " + toRemove.size() + " removed");
            }
            else if (running)
            {
                resetInitialization();
            }
            waitForNextPass();
        }
    }

    private void waitForNextPass()
    {
        synchronized (passLock)
        {
            if (!wakeUp && running)
            {
                try
                {
                    passLock.wait(Integer.getInteger("svc.populator.interval.seconds", 300) * 1000L);
                }
                catch (InterruptedException ex)
                {
                    running = false;
                }
            }
            wakeUp = false;
        }
    }

    /** Starts the next pass now. */
    protected void wake()
    {
        synchronized (passLock)
        {
            wakeUp = true;
            passLock.notifyAll();
        }
    }

    public void refresh()
    {
        specificRefresh();
        wake();
    }

    public void elementCatalogEvent()
    {
        specificElementCatalogEvent();
        wake();
    }

    public void stopThread()
    {
        specificStopThread();
        running = false;
        wake();
    }

    public boolean hasInitializationCompleted()
    {
        return checkInitialization();
    }

    protected boolean isRunning()
    {
        return running;
    }

    /**
     * Removes from <code>knownElements</code> the elements that <code>currentElements</code> lacks.
     * @return the removed elements
     */
    protected Element[] checkForRemovedElements(Map knownElements, Map currentElements)
    {
        List removed = new ArrayList();
        for (Iterator it = knownElements.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            if (!currentElements.containsKey(key))
            {
                removed.add(knownElements.get(key));
                it.remove();
            }
        }
        return (Element[]) removed.toArray(new Element[removed.size()]);
    }
}
