package com.ibm.storage.hw.results;

import java.io.Serializable;

/**
 * The result of a copy services command: a message key ("IWNH1000I" when it was done)
 * with its inserts, the CIM return code, and for a command on several pairs the result of each.
 */
public class CommandResult implements Serializable
{
    private String msgKey = "IWNH1000I";
    private String[] inserts = new String[0];
    private CommandResult[] theResults;
    private int returnCode;
    private String stringReturnCode;
    private Serializable storageIdentifier;

    public CommandResult(CommandResult[] theResults)
    {
        this.theResults = theResults;
    }

    public CommandResult(String msgKey, String[] inserts)
    {
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public CommandResult(int returnCode)
    {
        this.returnCode = returnCode;
    }

    public CommandResult[] getTheResults() { return theResults; }
    public String getMsgKey() { return msgKey; }
    public void setMsgKey(String msgKey) { this.msgKey = msgKey; }
    public String[] getInserts() { return inserts; }
    public void setInserts(String[] inserts) { this.inserts = inserts; }
    public int getReturnCode() { return returnCode; }
    public String getStringReturnCode() { return stringReturnCode; }
    public void setStringReturnCode(String stringReturnCode) { this.stringReturnCode = stringReturnCode; }
    public Serializable getStorageIdentifier() { return storageIdentifier; }
    public void setStorageIdentifier(Serializable storageIdentifier) { this.storageIdentifier = storageIdentifier; }
}
