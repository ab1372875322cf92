/*
 * Watches the devices behind one CIM agent by starting an element catalog populator, an indication
 * monitor and a heartbeat thread, and stopping them again on shut-down. Each indication refreshes
 * the last-contact time, so the heartbeat only asks the agent whether it answers after a full
 * timeout without indications. Changes between answering and lost are guarded by the monitor's
 * lock.
 */
package com.ibm.storage.hw.cim;

import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.storage.hw.ElementCatalogPopulator;
import com.ibm.storage.hw.HardwareClient;
import com.ibm.storage.hw.StateMonitor;
import com.ibm.storage.hw.events.DeviceBoxEvent;
import com.ibm.storage.hw.events.EventCreationException;
import com.ibm.storage.hw.log.Trace;

/**
 * Watches the devices behind a CIM agent: runs the element catalog populator, the indication
 * monitor and a heartbeat.  When no indication came for the heartbeat timeout, the heartbeat
 * checks that the agent still answers; it reports a lost agent with a device box event of
 * status 1 and a recovered one with status 2, after which discovery runs again.  While the agent
 * answers, it subscribes to the indications again when an earlier subscription failed.
 */
public abstract class CIMStateMonitor extends StateMonitor
{
    private final CIMHardwareClient hardwareClient;
    /**
     * Volatile because the heartbeat and populateElementCatalog read it while shutDown sets it to
     * null; start creates a new one when it is null.
     */
    private volatile ElementCatalogPopulator ecPopulator;
    /**
     * Set by each indication and after each heartbeat check, so the next check waits a full
     * timeout from then.
     */
    private volatile long lastContact = System.currentTimeMillis();
    private volatile boolean running = false;
    /**
     * Only the thread stored here keeps looping, so a thread left by an earlier start exits on its
     * next pass.
     */
    private volatile Thread heartbeatThread = null;
    /**
     * Read and written only under the monitor's lock, by the heartbeat thread.
     */
    private boolean lost = false;

    protected CIMStateMonitor(CIMHardwareClient hardwareClient, ElementCatalogPopulator ecPopulator, int notificationPort)
    {
        this.hardwareClient = hardwareClient;
        this.ecPopulator = ecPopulator;
    }

    protected abstract CIMIndicationMonitor getIndicationMonitor();

    protected abstract ElementCatalogPopulator createECPopulator();

    public abstract String getHardwareDeviceType();

    protected abstract void shutDownDeviceSpecific();

    public abstract void indicationOccured(CIMEvent event);

    public HardwareClient getHardwareClient()
    {
        return hardwareClient;
    }

    /**
     * Called again after shutDown, it builds a new populator and a new heartbeat thread, and the
     * old heartbeat thread stops.
     */
    public synchronized void start()
    {
        if (ecPopulator == null)
            ecPopulator = createECPopulator();
        running = true;
        ecPopulator.start();
        getIndicationMonitor().start();
        Thread heartbeat = new Thread(this::heartbeat, "heartbeat (" + hardwareClient.getHardwareLocation() + ")");
        heartbeatThread = heartbeat;
        heartbeat.setDaemon(true);
        heartbeat.start();
    }

    public synchronized void shutDown()
    {
        running = false;
        getIndicationMonitor().stop();
        if (ecPopulator != null)
            ecPopulator.stopThread();
        ecPopulator = null;
        shutDownDeviceSpecific();
    }

    /**
     * @return the instance, or null when the CIM agent has none at that path
     */
    public CIMInstance getObjectInstance(CIMObjectPath path)
    {
        try
        {
            return hardwareClient.getInstance(path);
        }
        catch (CIMException ex)
        {
            Trace.trace(8192L, this, "getObjectInstance(CIMObjectPath)", "(" + hardwareClient.getHardwareLocation() + ") No instance " + path + ": " + ex.getID());
            return null;
        }
    }

    public void populateElementCatalog()
    {
        // Takes a local copy so that a concurrent shutDown setting the field to null cannot cause
        // a NullPointerException between the check and the call.
        ElementCatalogPopulator populator = ecPopulator;
        if (populator != null)
            populator.refresh();
    }

    void indicationReceived(CIMEvent event)
    {
        // Any indication counts as contact, which puts off the next heartbeat check.
        lastContact = System.currentTimeMillis();
        indicationOccured(event);
    }

    private void heartbeat()
    {
        while (running && heartbeatThread == Thread.currentThread())
        {
            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException ex)
            {
                return;
            }
            // The loop wakes about once a second; with a timeout of 60, an agent sending no
            // indications is checked about once a minute.
            if (System.currentTimeMillis() - lastContact < hardwareClient.getMaxHeartbeatTimeoutValue() * 1000L)
                continue;
            // Runs outside the lock, so a slow agent does not block start or shutDown.
            boolean answers = agentAnswers();
            lastContact = System.currentTimeMillis();
            synchronized (this)
            {
                // Rechecked under the lock because shutDown or a new start may have happened
                // during the check.
                if (!running || heartbeatThread != Thread.currentThread())
                    return;
                // Calls start again, which returns at once unless an earlier subscription failed
                // and was undone.
                if (answers && !lost)
                    getIndicationMonitor().start();
                // Continues when nothing changed: the agent answers and was not lost, or still
                // does not answer and was lost.
                if (answers != lost)
                    continue;
                lost = !answers;
                Trace.trace(2048L, this, "heartbeat()", "(" + hardwareClient.getHardwareLocation() + ") The CIM agent " + (lost ? "stopped answering" : "answers again"));
                sendDeviceBoxEvent(lost ? 1 : 2);
                if (!lost)
                {
                    // Subscribes from scratch, since the agent may have lost the old subscription.
                    getIndicationMonitor().stop();
                    getIndicationMonitor().start();
                    ((CIMElementCatalogPopulator) ecPopulator).cimClientRefresh();
                }
            }
        }
    }

    private boolean agentAnswers()
    {
        try
        {
            if (hardwareClient.performSpecificHeartbeatCheck())
                hardwareClient.specificHeartbeatCheck();
            else
                hardwareClient.enumInstances(new CIMObjectPath(hardwareClient.getSpecificSystemReference(), hardwareClient.getNameSpace()), false, false);
            return true;
        }
        catch (CIMHardwareException | CIMCommandException ex)
        {
            Trace.exception(this, "agentAnswers()", ex);
            return false;
        }
    }

    private void sendDeviceBoxEvent(int status)
    {
        try
        {
            // The event names the client's element by the ID of the element created from its
            // unique name.
            DeviceBoxEvent event = new DeviceBoxEvent(status, getHardwareDeviceType(), hardwareClient.createElement(hardwareClient.getUniqueName()).getElementID());
            sendEvent(event.getJmsFactoryJNDI(), event.getJmsTopicJNDI(), event);
        }
        catch (EventCreationException ex)
        {
            Trace.exception(this, "sendDeviceBoxEvent(int)", ex);
        }
    }
}
