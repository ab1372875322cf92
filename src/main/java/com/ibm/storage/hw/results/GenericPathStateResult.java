/*
 * Serializable result of a path query. It carries either the paths found or a message key with
 * inserts, plus an optional report made of further results of the same type. The constructor sets
 * only the key and inserts; the paths and the report stay null until their setters are called.
 */
package com.ibm.storage.hw.results;

import com.ibm.storage.hw.common.GenericPathIdentification;

import java.io.Serializable;

/**
 * The result of a query of all paths: the paths found, or a message key and a report of the failures.
 */
public class GenericPathStateResult implements Serializable
{
    private String msgKey;
    private String[] inserts;
    private GenericPathIdentification[] thePaths;
    /**
     * Each entry is itself a result, so a report may nest further reports.
     */
    private GenericPathStateResult[] failureReport;

    public GenericPathStateResult(String msgKey, String[] inserts)
    {
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public String getMsgKey() { return msgKey; }
    public void setMsgKey(String msgKey) { this.msgKey = msgKey; }
    public String[] getInserts() { return inserts; }
    public void setInserts(String[] inserts) { this.inserts = inserts; }
    public GenericPathIdentification[] getThePaths() { return thePaths; }
    public void setThePaths(GenericPathIdentification[] thePaths) { this.thePaths = thePaths; }
    public GenericPathStateResult[] getFailureReport() { return failureReport; }
    public void setFailureReport(GenericPathStateResult[] failureReport) { this.failureReport = failureReport; }
}
