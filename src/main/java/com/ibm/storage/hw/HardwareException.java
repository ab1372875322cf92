package com.ibm.storage.hw;

/**
 * A failure of the hardware layer, carrying its message key and inserts.
 */
public class HardwareException extends Exception
{
    private final String msgKey;
    private final String[] inserts;

    public HardwareException(String msgKey, String[] inserts, String message)
    {
        super(message);
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public String hwMessage()
    {
        return msgKey;
    }

    public String[] messageInserts()
    {
        return inserts;
    }
}
