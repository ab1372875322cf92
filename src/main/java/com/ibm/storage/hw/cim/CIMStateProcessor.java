package com.ibm.storage.hw.cim;

import com.ibm.cim.CIMException;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.storage.hw.log.Trace;

/**
 * Reads the states of copy relationships and groups from a CIM agent.
 */
public abstract class CIMStateProcessor
{
    private final CIMHardwareClient hardwareClient;

    protected CIMStateProcessor(CIMHardwareClient hardwareClient)
    {
        this.hardwareClient = hardwareClient;
    }

    protected CIMHardwareClient getHardwareClient()
    {
        return hardwareClient;
    }

    /**
     * @return the object path held by a reference property, or parsed from its text; null when it holds neither
     */
    protected CIMObjectPath buildCOPFromCIMProperty(CIMProperty property)
    {
        Object value = property.getValue() == null ? null : property.getValue().getValue();
        if (value instanceof CIMObjectPath)
            return (CIMObjectPath) value;
        if (!(value instanceof String))
            return null;
        CIMObjectPath path = new CIMObjectPath();
        try
        {
            path.parse((String) value);
            return path;
        }
        catch (CIMException ex)
        {
            Trace.exception(this, "buildCOPFromCIMProperty(CIMProperty)", ex);
            return null;
        }
    }
}
