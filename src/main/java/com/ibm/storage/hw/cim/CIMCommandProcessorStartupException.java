package com.ibm.storage.hw.cim;

/**
 * A CIM command processor could not be started.
 */
public class CIMCommandProcessorStartupException extends Exception
{
    public CIMCommandProcessorStartupException(String message)
    {
        super(message);
    }
}
