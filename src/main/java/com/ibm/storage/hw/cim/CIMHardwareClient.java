/*
 * Reaches devices through a CIM agent at host:port. The constructor connects and sizes a fair
 * semaphore with calculateMaxServerAccessThreads. Every CIM call goes through request, which holds
 * one permit for the whole call, so at most that many calls run at once and waiting callers are
 * served in arrival order. enumInstances and execQuery turn a CIMException into a
 * CIMHardwareException keyed IWNH1203E; the other calls let the CIMException through. stopClient
 * runs the base shutdown before it closes the connection.
 */
package com.ibm.storage.hw.cim;

import com.ibm.cim.CIMClient;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.storage.hw.ClientStartupException;
import com.ibm.storage.hw.HardwareClient;
import com.ibm.storage.hw.HardwareLayer;
import com.ibm.storage.management.ec.common.Element;

import java.util.Enumeration;
import java.util.Vector;
import java.util.concurrent.Semaphore;

/**
 * A hardware client that reaches its devices through the CIM agent at its hardware location
 * (<code>host:port</code>).  It connects when it is built, and lets at most
 * {@link #calculateMaxServerAccessThreads()} CIM requests run at once.
 */
public abstract class CIMHardwareClient extends HardwareClient
{
    private final String uniqueName;
    private final int notificationPort;
    private final String nameSpace;
    private final CIMClient cimClient;
    private final Semaphore serverAccess;

    protected CIMHardwareClient(HardwareLayer hardwareLayer, String hardwareLocation, String cimUsername, String cimPassword,
                                String uniqueName, int notificationPort, String nameSpace) throws ClientStartupException
    {
        super(hardwareLayer, hardwareLocation);
        this.uniqueName = uniqueName;
        this.notificationPort = notificationPort;
        this.nameSpace = nameSpace;
        // The last colon splits host from port: "host:5989" gives host "host" and port 5989. With
        // no colon the index is -1, substring(0, -1) throws, and the catch below reports
        // IWNH1211E; a non-numeric port reaches the same catch.
        int colon = hardwareLocation.lastIndexOf(':');
        try
        {
            this.cimClient = new CIMClient(hardwareLocation.substring(0, colon), Integer.parseInt(hardwareLocation.substring(colon + 1)),
                                           cimUsername, cimPassword, nameSpace);
        }
        catch (CIMException ex)
        {
            throw new ClientStartupException("IWNH1201E", new String[] { hardwareLocation, ex.getID() },
                                             "Unable to connect to the CIM agent at " + hardwareLocation + ": " + ex.getMessage());
        }
        catch (RuntimeException ex)
        {
            throw new ClientStartupException("IWNH1211E", new String[] { hardwareLocation },
                                             "The hardware location is not host:port: " + hardwareLocation);
        }
        // Called from this constructor, so implementations run before subclass fields are set and
        // must not depend on them; the count must be at least 1, or every request waits forever.
        this.serverAccess = new Semaphore(calculateMaxServerAccessThreads(), true);
    }

    private interface CIMRequest<T>
    {
        T run() throws CIMException;
    }

    private <T> T request(CIMRequest<T> request) throws CIMException
    {
        // Waiting is not cut short by interrupts, and the permit is taken before the try, so
        // finally releases only a permit that was actually acquired.
        serverAccess.acquireUninterruptibly();
        try
        {
            return request.run();
        }
        finally
        {
            // Released even when the call throws, so a failing request never leaks a permit.
            serverAccess.release();
        }
    }

    /**
     * The inserts carry the location and the CIM exception's ID for message IWNH1203E.
     */
    private CIMHardwareException failure(String what, CIMException ex)
    {
        return new CIMHardwareException("IWNH1203E", new String[] { getHardwareLocation(), ex.getID() },
                                        what + " failed at " + getHardwareLocation() + ": " + ex.getMessage());
    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    public int getNotificationPort()
    {
        return notificationPort;
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMHardwareException
    {
        try
        {
            return request(() -> cimClient.enumInstances(path, deep, localOnly));
        }
        catch (CIMException ex)
        {
            throw failure("Enumerating " + path.getObjectName(), ex);
        }
    }

    public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage) throws CIMHardwareException
    {
        try
        {
            return request(() -> cimClient.execQuery(path, query, queryLanguage));
        }
        catch (CIMException ex)
        {
            throw failure("The query " + query, ex);
        }
    }

    public CIMInstance getInstance(CIMObjectPath path) throws CIMException
    {
        return request(() -> cimClient.getInstance(path));
    }

    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams) throws CIMException
    {
        return request(() -> cimClient.invokeMethod(path, methodName, inParams, outParams));
    }

    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException
    {
        return request(() -> cimClient.createInstance(path, instance));
    }

    public void deleteInstance(CIMObjectPath path) throws CIMException
    {
        // Returns null only to fit CIMRequest, whose run must answer a value.
        request(() -> {
            cimClient.deleteInstance(path);
            return null;
        });
    }

    /**
     * Stops the client and closes its connection to the CIM agent.
     */
    public void stopClient(boolean destroyClientInformation)
    {
        // The base stop shuts down the state monitor and the device first, so the device stop can
        // still use the connection before it closes.
        super.stopClient(destroyClientInformation);
        cimClient.close();
    }

    /**
     * @return the heartbeat timeout in seconds: system property <code>svc.heartbeat.timeout.seconds</code>, else the default given
     */
    protected int getMaxHeartbeatTimeoutValue(int defaultMaxHeartbeatTimeoutSecs)
    {
        // Integer.getInteger falls back to the default when the property is unset or not a number.
        return Integer.getInteger("svc.heartbeat.timeout.seconds", defaultMaxHeartbeatTimeoutSecs);
    }

    protected abstract int calculateMaxServerAccessThreads();

    protected abstract int getMaxHeartbeatTimeoutValue();

    /** Creates the element that stands for the client's device in its device box events. */
    protected abstract Element createElement(String deviceName);

    /** The CIM class that the generic heartbeat enumerates. */
    protected abstract String getSpecificSystemReference();

    protected abstract void specificHeartbeatCheck() throws CIMCommandException;

    protected abstract boolean performSpecificHeartbeatCheck();
}
