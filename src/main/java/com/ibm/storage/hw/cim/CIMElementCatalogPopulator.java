package com.ibm.storage.hw.cim;

import com.ibm.storage.hw.ElementCatalogPopulator;
import com.ibm.storage.hw.HardwareClient;

/**
 * An element catalog populator that discovers the elements through a CIM agent.
 */
public abstract class CIMElementCatalogPopulator extends ElementCatalogPopulator
{
    protected String hardwareLocation;
    private final CIMHardwareClient hardwareClient;

    protected CIMElementCatalogPopulator(CIMHardwareClient hardwareClient)
    {
        this.hardwareClient = hardwareClient;
        this.hardwareLocation = hardwareClient.getHardwareLocation();
    }

    protected HardwareClient getHardwareClient()
    {
        return hardwareClient;
    }

    protected abstract void specificCimClientRefresh();

    /**
     * Passes on that the CIM agent answers again, and starts the next pass now.
     */
    public void cimClientRefresh()
    {
        specificCimClientRefresh();
        wake();
    }
}
