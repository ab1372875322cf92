// Stand-in for the CIM client library (com.ibm.cim), written for this project: the Java RMI
// interface through which CIMClient reaches a CIMOM (the real library speaks CIM-XML over HTTP).
package com.ibm.cim;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * A CIMOM as CIMClient calls it, bound as {@link #BIND_NAME} in the RMI registry on the CIMOM's
 * port. Every call carries the login and is refused with CIM_ERR_ACCESS_DENIED when it is wrong.
 */
public interface CIMOMRemote extends Remote
{
    String BIND_NAME = "CIMOM";

    void login(String user, String password) throws RemoteException, CIMException;

    /** All instances of the path's class (Vector of CIMInstance). */
    Vector enumInstances(String user, String password, CIMObjectPath path) throws RemoteException, CIMException;

    /** The instances a {@code SELECT * FROM Class where P = "v" and ...} query selects. */
    Vector execQuery(String user, String password, String query) throws RemoteException, CIMException;

    CIMInstance getInstance(String user, String password, CIMObjectPath path) throws RemoteException, CIMException;

    void createInstance(String user, String password, CIMObjectPath path, CIMInstance instance)
        throws RemoteException, CIMException;

    void deleteInstance(String user, String password, CIMObjectPath path) throws RemoteException, CIMException;

    /**
     * Invokes a method; answers the return CIMValue followed by the out parameters (CIMProperty).
     */
    Vector invokeMethod(String user, String password, CIMObjectPath path, String methodName, Vector inParams)
        throws RemoteException, CIMException;
}
