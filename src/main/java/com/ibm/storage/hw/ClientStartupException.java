package com.ibm.storage.hw;

/**
 * A hardware client could not be started.
 */
public class ClientStartupException extends HardwareException
{
    public ClientStartupException(String msgKey, String[] inserts, String message)
    {
        super(msgKey, inserts, message);
    }
}
