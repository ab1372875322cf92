/*
 * Immutable result of a consistency group query, holding the group found or null, with a message
 * key and inserts.
 */
package com.ibm.storage.hw.results;

import com.ibm.storage.hw.common.ConsistencyGroup;

import java.io.Serializable;

/**
 * The result of a consistency group query: the group with its state, or a message key.
 */
public class QueryConsistencyGroupResult implements Serializable
{
    private final ConsistencyGroup consistencyGroup;
    private final String msgKey;
    private final String[] inserts;

    public QueryConsistencyGroupResult(String msgKey, String[] inserts)
    {
        // A failure result: the group is null and the key says why.
        this(null, msgKey, inserts);
    }

    public QueryConsistencyGroupResult(ConsistencyGroup consistencyGroup)
    {
        // A success result with key IWNH1000I and an empty inserts array.
        this(consistencyGroup, "IWNH1000I", new String[0]);
    }

    public QueryConsistencyGroupResult(ConsistencyGroup consistencyGroup, String msgKey, String[] inserts)
    {
        this.consistencyGroup = consistencyGroup;
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public ConsistencyGroup getConsistencyGroup() { return consistencyGroup; }
    public String getMsgKey() { return msgKey; }
    public String[] getInserts() { return inserts; }
}
