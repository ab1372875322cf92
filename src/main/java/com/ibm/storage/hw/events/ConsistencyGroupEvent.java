/*
 * Carries a changed consistency group as a serializable event and names the JMS connection factory
 * and topic it is published through. The constructor refuses a null group.
 */
package com.ibm.storage.hw.events;

import com.ibm.storage.hw.common.ConsistencyGroup;

import java.io.Serializable;

/**
 * Tells that the state of a consistency group changed.
 */
public class ConsistencyGroupEvent implements Serializable
{
    private final ConsistencyGroup consistencyGroup;

    public ConsistencyGroupEvent(ConsistencyGroup consistencyGroup) throws EventCreationException
    {
        // Rejected here so that getConsistencyGroup never answers null.
        if (consistencyGroup == null)
            throw new EventCreationException("A consistency group event needs a consistency group");
        this.consistencyGroup = consistencyGroup;
    }

    public ConsistencyGroup getConsistencyGroup() { return consistencyGroup; }
    /**
     * The factory name is the same in the other hardware events; only the topic name differs.
     */
    public String getJmsFactoryJNDI() { return "HardwareEventConnectionFactory"; }
    public String getJmsTopicJNDI() { return "ConsistencyGroupEventTopic"; }

    public String toString()
    {
        return "ConsistencyGroupEvent(" + consistencyGroup + ")";
    }
}
