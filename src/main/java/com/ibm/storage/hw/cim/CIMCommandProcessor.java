package com.ibm.storage.hw.cim;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;

import java.util.Vector;

/**
 * Runs commands as methods of the storage configuration service of a storage system.
 */
public abstract class CIMCommandProcessor
{
    private final CIMHardwareClient hardwareClient;

    protected CIMCommandProcessor(CIMHardwareClient hardwareClient) throws CIMCommandProcessorStartupException
    {
        this.hardwareClient = hardwareClient;
    }

    protected CIMHardwareClient getHardwareClient()
    {
        return hardwareClient;
    }

    protected abstract String getStorageConfigurationConstant();

    protected abstract String getStorageSystemConstant();

    protected abstract String getStorageConfigurationName(String hardwareSystemName);

    /**
     * Invokes the method on the storage configuration service of the system.
     * @param outputParams filled with the method's output parameters (CIMProperty)
     * @return the method's return value
     * @throws CIMCommandException when the CIM agent refuses the request
     */
    protected int runCommand(String systemName, String methodName, Vector inputParams, Vector outputParams) throws CIMCommandException
    {
        // The service instance is named by its three keys; all of them must match what the CIM
        // agent holds.
        CIMObjectPath service = new CIMObjectPath(getStorageConfigurationConstant(), hardwareClient.getNameSpace());
        service.addKey("CreationClassName", new CIMValue(getStorageConfigurationConstant(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        service.addKey("SystemCreationClassName", new CIMValue(getStorageSystemConstant(), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        // The SystemName key is derived from the system name by the subclass, not passed through
        // as is.
        service.addKey("SystemName", new CIMValue(getStorageConfigurationName(systemName), CIMDataType.getPredefinedType(CIMDataType.STRING)));
        try
        {
            // The return value must be a Number. Any other type raises a ClassCastException here,
            // which is not caught and reaches the caller.
            return ((Number) hardwareClient.invokeMethod(service, methodName, inputParams, outputParams).getValue()).intValue();
        }
        catch (CIMException ex)
        {
            // The inserts are the hardware location and the CIM error ID; the method name is only
            // in the text.
            throw new CIMCommandException("IWNH1203E", new String[] { hardwareClient.getHardwareLocation(), ex.getID() },
                                          methodName + " failed at " + hardwareClient.getHardwareLocation() + ": " + ex.getMessage());
        }
    }
}
