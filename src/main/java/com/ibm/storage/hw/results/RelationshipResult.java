/*
 * Carries the outcome of a relationship query as a serializable bean, so it can come back over RMI
 * from ILSHardwareLayer.queryRelationships. It holds a message key with its insert strings, the
 * relationships found and a nested array of results of the same type. The no-argument constructor
 * leaves every field null, and nothing checks that the two arrays line up.
 */
package com.ibm.storage.hw.results;

import com.ibm.storage.hw.common.Relationship;

import java.io.Serializable;

/**
 * The result of a relationship query: the relationships found and a result for each.
 */
public class RelationshipResult implements Serializable
{
    private String msgKey;
    private String[] inserts;
    private RelationshipResult[] theResults;
    private Relationship[] theRelationships;

    public RelationshipResult()
    {
    }

    public RelationshipResult(String msgKey, String[] inserts)
    {
        this.msgKey = msgKey;
        this.inserts = inserts;
    }

    public String getMsgKey() { return msgKey; }
    public void setMsgKey(String msgKey) { this.msgKey = msgKey; }
    public String[] getInserts() { return inserts; }
    public void setInserts(String[] inserts) { this.inserts = inserts; }
    public RelationshipResult[] getTheResults() { return theResults; }
    public void setTheResults(RelationshipResult[] theResults) { this.theResults = theResults; }
    public Relationship[] getTheRelationships() { return theRelationships; }
    public void setTheRelationships(Relationship[] theRelationships) { this.theRelationships = theRelationships; }
}
