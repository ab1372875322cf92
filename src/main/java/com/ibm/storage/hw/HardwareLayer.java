package com.ibm.storage.hw;

import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.results.ServerMappingResult;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;

import org.apache.activemq.broker.BrokerService;

/**
 * The remote service of a hardware layer.  It exports itself, binds under its name in the RMI
 * registry on this machine (port: system property <code>svc.rmi.port</code>, default 1099) and then,
 * once the concrete layer is built (see {@link #startUp()}), on a background thread, clears the
 * stored device mappings and starts the stored clients.
 * The JMS broker its events are published on runs in this JVM and listens on localhost
 * (port: <code>svc.jms.port</code>, default 61616).
 */
public abstract class HardwareLayer extends UnicastRemoteObject implements IHardwareLayer
{
    /**
     * One broker serves every hardware layer in this JVM; only the first layer built starts it.
     */
    private static BrokerService eventBroker = null;

    private final String serviceName;
    private final HardwareClientManager clientManager;
    private final Thread startUpThread;

    protected HardwareLayer(String bindName, HardwareClientManager clientManager) throws HardwareException, RemoteException
    {
        super();
        this.serviceName = bindName;
        this.clientManager = clientManager;
        // The broker starts before the name is bound. If it cannot start, the constructor throws
        // and nothing is bound.
        clientManager.setHardwareLayer(this);
        startEventBroker();
        // rebind replaces whatever was bound under this name, so a restarted layer takes over its
        // name. The registry must already listen on registryPort().
        LocateRegistry.getRegistry(registryPort()).rebind(bindName, this);
        Trace.trace(4096L, this, "HardwareLayer(String,HardwareClientManager)", "The " + getHardwareLayerDeviceType() + " hardware layer is bound as " + bindName);
        // The thread is created here but not started. The abstract steps it runs need the
        // subclass's own fields, which are not yet set while this constructor runs. The mappings
        // are reset before the stored clients start.
        startUpThread = new Thread(() -> {
            resetDeviceBoxMappingDB();
            startHardwareLayer();
        }, bindName + " start-up");
    }

    /**
     * Starts the background thread that clears the stored device mappings and starts the stored
     * clients; the concrete layer calls it at the end of its constructor, once its own fields are set.
     */
    protected final void startUp()
    {
        startUpThread.start();
    }

    /**
     * @return the port of the RMI registry the hardware layer binds itself in
     */
    protected static int registryPort()
    {
        return Integer.getInteger("svc.rmi.port", 1099);
    }

    private static synchronized void startEventBroker() throws HardwareException
    {
        // The method is synchronized, so two layers built at once cannot start two brokers on the
        // same port.
        if (eventBroker != null)
            return;
        try
        {
            BrokerService broker = new BrokerService();
            broker.setBrokerName("svc-hardware-layer");
            // Nothing is persisted: events not yet delivered are gone after a restart.
            broker.setPersistent(false);
            broker.setUseJmx(false);
            broker.addConnector("tcp://localhost:" + Integer.getInteger("svc.jms.port", 61616));
            broker.start();
            // Assigned only after start() succeeds, so the next layer built tries a failed broker
            // again.
            eventBroker = broker;
        }
        catch (Exception ex)
        {
            throw new HardwareException("IWNH0002E", new String[] { ex.getMessage() }, "The JMS broker for the hardware events could not start: " + ex.getMessage());
        }
    }

    public abstract String getHardwareLayerDeviceType();

    protected abstract void startHardwareLayer();

    protected abstract void resetDeviceBoxMappingDB();

    public String getServiceName()
    {
        return serviceName;
    }

    /**
     * @return the client of the mapping's server location, or null when there is none
     */
    protected HardwareClient getHardwareClient(DeviceServerMapping location)
    {
        return clientManager.getClient(location.getServerLocation());
    }

    protected Iterator getHardwareClientIterator()
    {
        return clientManager.clientIterator();
    }

    /**
     * Traces the exception and answers a result of the given class with the key IWNH1215E.
     */
    protected Object handleCommandException(ClassCastException ex, Class resultClass)
    {
        Trace.exception(this, "handleCommandException(ClassCastException,Class)", ex);
        try
        {
            // The result class needs a public (String, String[]) constructor, since getConstructor
            // only finds public ones. Without it the answer is null.
            return resultClass.getConstructor(String.class, String[].class).newInstance("IWNH1215E", new String[] { });
        }
        catch (ReflectiveOperationException ex2)
        {
            Trace.exception(this, "handleCommandException(ClassCastException,Class)", ex2);
            return null;
        }
    }

    public ServerMappingResult addHardwareMapping(String[] deviceParms)
    {
        // A null location makes the manager add a new client instead of replacing one.
        return clientManager.replaceClient(null, deviceParms);
    }

    public ServerMappingResult updateHardwareMapping(String hardwareLocation, String[] deviceParms)
    {
        return clientManager.replaceClient(hardwareLocation, deviceParms);
    }

    public ServerMappingResult removeHardwareMapping(String hardwareLocation)
    {
        return clientManager.removeClient(hardwareLocation);
    }
}
