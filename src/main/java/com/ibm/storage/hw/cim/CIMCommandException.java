package com.ibm.storage.hw.cim;

/**
 * A command sent to a CIM agent failed.
 */
public class CIMCommandException extends com.ibm.storage.hw.HardwareException
{
    public CIMCommandException(String msgKey, String[] inserts, String message)
    {
        super(msgKey, inserts, message);
    }
}
