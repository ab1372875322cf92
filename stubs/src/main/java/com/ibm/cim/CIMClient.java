// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A connection to a CIMOM at host:port, over Java RMI (see {@link CIMOMRemote}). A call that fails
 * with a RemoteException looks the CIMOM up once more and is retried once, so that a CIMOM
 * restarted on the same port is picked up again; if that fails too it answers CIM_ERR_FAILED.
 */
public class CIMClient
{
    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final String nameSpace;
    private CIMOMRemote cimom;
    private boolean closed;

    /** One call to the CIMOM. */
    private interface Call<T>
    {
        T run(CIMOMRemote cimom) throws RemoteException, CIMException;
    }

    /**
     * Connects and checks the login (CIM_ERR_ACCESS_DENIED when wrong, CIM_ERR_FAILED when the
     * CIMOM cannot be reached).
     */
    public CIMClient(String host, int port, String user, String password, String nameSpace) throws CIMException
    {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
        this.nameSpace = nameSpace;
        call(c -> { c.login(user, password); return null; });
    }

    public Enumeration enumInstances(CIMObjectPath path, boolean deep, boolean localOnly) throws CIMException
    {
        return call(c -> c.enumInstances(user, password, path)).elements();
    }

    /** Runs a {@code SELECT * FROM Class where P = "v" and ...} query; the path is not used. */
    public Enumeration execQuery(CIMObjectPath path, String query, int queryLanguage) throws CIMException
    {
        return call(c -> c.execQuery(user, password, query)).elements();
    }

    public CIMInstance getInstance(CIMObjectPath path) throws CIMException
    {
        return call(c -> c.getInstance(user, password, path));
    }

    public CIMObjectPath createInstance(CIMObjectPath path, CIMInstance instance) throws CIMException
    {
        call(c -> { c.createInstance(user, password, path, instance); return null; });
        return path;
    }

    public void deleteInstance(CIMObjectPath path) throws CIMException
    {
        call(c -> { c.deleteInstance(user, password, path); return null; });
    }

    /** Invokes a method; its out parameters (CIMProperty) are appended to outParams. */
    public CIMValue invokeMethod(CIMObjectPath path, String methodName, Vector inParams, Vector outParams)
        throws CIMException
    {
        Vector in = inParams == null ? new Vector() : inParams;
        Vector result = call(c -> c.invokeMethod(user, password, path, methodName, in));
        if (outParams != null)
        {
            outParams.addAll(result.subList(1, result.size()));
        }
        return (CIMValue)result.get(0);
    }

    public synchronized void close()
    {
        closed = true;
        cimom = null;
    }

    public String toString()
    {
        return "CIMClient(" + user + "@" + host + ":" + port + " " + nameSpace + ")";
    }

    private <T> T call(Call<T> call) throws CIMException
    {
        try
        {
            return call.run(cimom(false));
        }
        catch (RemoteException e)
        {
            try
            {
                return call.run(cimom(true));
            }
            catch (RemoteException e2)
            {
                throw new CIMException("CIM_ERR_FAILED", "CIMOM at " + host + ":" + port + " failed: " + e2);
            }
        }
    }

    /** The CIMOM's stub; looked up again when fresh or not yet known. */
    private synchronized CIMOMRemote cimom(boolean fresh) throws CIMException
    {
        if (closed)
        {
            throw new CIMException("CIM_ERR_FAILED", "client closed");
        }
        if (fresh || cimom == null)
        {
            try
            {
                cimom = (CIMOMRemote)LocateRegistry.getRegistry(host, port).lookup(CIMOMRemote.BIND_NAME);
            }
            catch (RemoteException | NotBoundException | ClassCastException e)
            {
                cimom = null;
                throw new CIMException("CIM_ERR_FAILED", "no CIMOM at " + host + ":" + port + ": " + e);
            }
        }
        return cimom;
    }
}
