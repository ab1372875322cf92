package com.ibm.storage.hw.results;

import java.io.Serializable;

/**
 * The result of adding, updating or removing a hardware mapping; "IWNH1000I" means success.
 */
public class ServerMappingResult implements Serializable
{
    private final String msgKey;
    private final String[] inserts;

    public ServerMappingResult(String msgKey, String[] inserts)
    {
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public String getMsgKey() { return msgKey; }
    public String[] getInserts() { return inserts; }
}
