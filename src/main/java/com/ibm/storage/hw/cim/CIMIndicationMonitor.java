package com.ibm.storage.hw.cim;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMIndicationListener;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMListener;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.storage.hw.log.Trace;

import java.util.ArrayList;
import java.util.List;

/**
 * Subscribes to the indications of a CIM agent and hands each one to the state monitor.  The
 * agent sends them to a listener on the notification port of this machine, whose host name the
 * agent reaches is the system property <code>svc.indication.host</code> (default localhost).
 */
public abstract class CIMIndicationMonitor implements CIMListener
{
    private final CIMStateMonitor stateMonitor;
    private final int notificationPort;
    /**
     * Paths of everything created or taken over, newest first.
     */
    private final List<CIMObjectPath> subscription = new ArrayList<>();
    /**
     * Non-null while subscribed; start() uses it to do nothing on a second call.
     */
    private CIMIndicationListener listener = null;

    protected CIMIndicationMonitor(CIMStateMonitor stateMonitor, int notificationPort)
    {
        this.stateMonitor = stateMonitor;
        this.notificationPort = notificationPort;
    }

    protected abstract boolean areIndicationsEnabled();

    protected abstract String getIndicationHandlerClassName();

    protected abstract String getIndicationFilterClassName();

    protected abstract String getIndicationSubscriptionClassName();

    /**
     * Opens the listener and creates the handler, filter and subscription on the CIM agent, taking
     * over those of the same name that the agent already holds (left by an earlier run).  When that
     * fails, it undoes what it did, so that a later start subscribes again.
     */
    public synchronized void start()
    {
        // This check makes repeated calls cheap: while subscribed, or with indications disabled,
        // start() returns at once. The heartbeat relies on that.
        if (!areIndicationsEnabled() || listener != null)
            return;
        CIMHardwareClient client = (CIMHardwareClient) stateMonitor.getHardwareClient();
        try
        {
            // The listener opens first, so it is ready once the subscription makes the agent send
            // to it. If any step throws, stop() undoes the earlier ones.
            listener = new CIMIndicationListener(notificationPort, this);
            // For example, notification port 6000 with no property set gives "localhost:6000".
            String destination = System.getProperty("svc.indication.host", "localhost") + ":" + notificationPort;
            CIMObjectPath handler = create(client, getIndicationHandlerClassName(), new CIMProperty("Destination", new CIMValue(destination, CIMDataType.getPredefinedType(CIMDataType.STRING))));
            // The filter matches every indication.
            CIMObjectPath filter = create(client, getIndicationFilterClassName(), new CIMProperty("Query", new CIMValue("SELECT * FROM CIM_Indication", CIMDataType.getPredefinedType(CIMDataType.STRING))));
            // The subscription refers to the filter and handler paths, so it has to be created
            // last.
            create(client, getIndicationSubscriptionClassName(), new CIMProperty("Filter", new CIMValue(filter, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))),
                   new CIMProperty("Handler", new CIMValue(handler, CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));
        }
        catch (CIMException ex)
        {
            Trace.trace(2048L, this, "start()", "(" + client.getHardwareLocation() + ") Unable to subscribe to the indications: " + ex.getID() + " " + ex.getMessage());
            Trace.exception(this, "start()", ex);
            stop();
        }
    }

    private CIMObjectPath create(CIMHardwareClient client, String className, CIMProperty... properties) throws CIMException
    {
        // All three instances get the same Name, "<location> <port>", for example "host:5989
        // 6000". A later run with the same location and port therefore finds them again. Two
        // monitors on one location need different ports.
        CIMValue name = new CIMValue(client.getHardwareLocation() + " " + notificationPort, CIMDataType.getPredefinedType(CIMDataType.STRING));
        CIMObjectPath path = new CIMObjectPath(className, client.getNameSpace());
        path.addKey("Name", name);
        CIMInstance instance = new CIMInstance(className);
        instance.setProperty("Name", name);
        for (CIMProperty property : properties)
            instance.setProperty(property.getName(), property.getValue());
        try
        {
            // The path the agent answers replaces the one built here.
            path = client.createInstance(path, instance);
        }
        catch (CIMException ex)
        {
            // An existing instance is taken over as it is, without the properties given here, and
            // stop() deletes it too.
            if (!"CIM_ERR_ALREADY_EXISTS".equals(ex.getID()))
                throw ex;
        }
        // Adding at the front makes stop() delete in reverse order of creation: subscription, then
        // filter, then handler.
        subscription.add(0, path);
        return path;
    }

    /**
     * Deletes the subscription, filter and handler, and closes the listener.
     */
    public synchronized void stop()
    {
        CIMHardwareClient client = (CIMHardwareClient) stateMonitor.getHardwareClient();
        // A failed delete is traced, and the remaining paths are still deleted.
        for (CIMObjectPath path : subscription)
        {
            try
            {
                client.deleteInstance(path);
            }
            catch (CIMException ex)
            {
                Trace.exception(this, "stop()", ex);
            }
        }
        subscription.clear();
        if (listener != null)
            listener.close();
        listener = null;
    }

    public void indicationOccured(CIMEvent event)
    {
        stateMonitor.indicationReceived(event);
    }
}
