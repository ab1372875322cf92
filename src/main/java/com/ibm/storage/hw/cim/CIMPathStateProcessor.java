/*
 * Holds the CIM client through which subclasses read copy path states; it gives out that client as
 * a plain HardwareClient and passes on its CIM namespace.
 */
package com.ibm.storage.hw.cim;

import com.ibm.storage.hw.HardwareClient;

/**
 * Reads the states of copy paths from a CIM agent.
 */
public abstract class CIMPathStateProcessor
{
    private final CIMHardwareClient hardwareClient;

    protected CIMPathStateProcessor(CIMHardwareClient hardwareClient)
    {
        this.hardwareClient = hardwareClient;
    }

    protected HardwareClient getHardwareClient()
    {
        return hardwareClient;
    }

    protected String getCIMNamespace()
    {
        return hardwareClient.getNameSpace();
    }
}
