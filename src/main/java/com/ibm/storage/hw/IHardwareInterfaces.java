package com.ibm.storage.hw;

import com.ibm.storage.hw.results.GenericPathStateResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The requests every hardware layer answers, whatever its device type.
 */
public interface IHardwareInterfaces extends Remote
{
    GenericPathStateResult queryAllGenericPaths() throws RemoteException;
}
