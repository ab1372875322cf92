package com.ibm.storage.hw;

import com.ibm.storage.hw.results.ServerMappingResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Adds, updates and removes the hardware locations (CIM agents) a hardware layer serves.
 */
public interface IHardwareMapping extends Remote
{
    ServerMappingResult addHardwareMapping(String[] deviceParms) throws RemoteException;

    ServerMappingResult removeHardwareMapping(String hardwareLocation) throws RemoteException;

    ServerMappingResult updateHardwareMapping(String hardwareLocation, String[] deviceParms) throws RemoteException;
}
