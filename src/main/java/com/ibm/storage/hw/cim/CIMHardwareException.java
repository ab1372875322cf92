package com.ibm.storage.hw.cim;

/**
 * A request to a CIM agent failed.
 */
public class CIMHardwareException extends com.ibm.storage.hw.HardwareException
{
    public CIMHardwareException(String msgKey, String[] inserts, String message)
    {
        super(msgKey, inserts, message);
    }
}
