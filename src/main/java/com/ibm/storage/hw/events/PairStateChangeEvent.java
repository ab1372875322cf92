/*
 * Serializable event pairing an event type number with the changed relationship, along with the
 * JMS factory and topic names used to publish it.
 */
package com.ibm.storage.hw.events;

import com.ibm.storage.hw.common.Relationship;

import java.io.Serializable;

/**
 * Tells that the state of a copy relationship changed.
 */
public class PairStateChangeEvent implements Serializable
{
    private final int eventType;
    private final Relationship relationship;

    public PairStateChangeEvent(int eventType, Relationship relationship) throws EventCreationException
    {
        // Only the relationship is checked; the event type is stored as given with no range check.
        if (relationship == null)
            throw new EventCreationException("A pair state change event needs a relationship");
        this.eventType = eventType;
        this.relationship = relationship;
    }

    public int getEventType() { return eventType; }
    public Relationship getRelationship() { return relationship; }
    public String getJmsFactoryJNDI() { return "HardwareEventConnectionFactory"; }
    public String getJmsTopicJNDI() { return "PairStateChangeEventTopic"; }

    public String toString()
    {
        return "PairStateChangeEvent(" + eventType + ", " + relationship + ")";
    }
}
