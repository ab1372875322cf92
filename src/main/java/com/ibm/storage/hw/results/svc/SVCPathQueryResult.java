/*
 * Holds the outcome of a partnership path query in a serializable bean returned by
 * ILSHardwareLayer.queryPaths: a message key with its inserts, the paths, and nested results of
 * the same type. Each field stays null unless a constructor or setter sets it, and the setters
 * store the arrays as given.
 */
package com.ibm.storage.hw.results.svc;

import com.ibm.storage.hw.common.svc.SVCPathIdentification;

import java.io.Serializable;

/**
 * The result of a partnership path query: the paths with their states and a result for each.
 */
public class SVCPathQueryResult implements Serializable
{
    private String msgKey;
    private String[] inserts;
    private SVCPathQueryResult[] theResults;
    private SVCPathIdentification[] thePaths;

    public SVCPathQueryResult()
    {
    }

    public SVCPathQueryResult(String msgKey, String[] inserts)
    {
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public SVCPathQueryResult(SVCPathIdentification[] thePaths)
    {
        // Delegates to the message constructor with the key that ServerMappingResult documents as
        // success and an empty inserts array, then stores the paths; theResults stays null.
        this("IWNH1000I", new String[0]);
        this.thePaths = thePaths;
    }

    public String getMsgKey() { return msgKey; }
    public void setMsgKey(String msgKey) { this.msgKey = msgKey; }
    public String[] getInserts() { return inserts; }
    public void setInserts(String[] inserts) { this.inserts = inserts; }
    public SVCPathQueryResult[] getTheResults() { return theResults; }
    public void setTheResults(SVCPathQueryResult[] theResults) { this.theResults = theResults; }
    public SVCPathIdentification[] getThePaths() { return thePaths; }
    public void setThePaths(SVCPathIdentification[] thePaths) { this.thePaths = thePaths; }
}
