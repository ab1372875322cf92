package com.ibm.storage.hw.events;

/**
 * An event could not be created from the values given.
 */
public class EventCreationException extends Exception
{
    public EventCreationException(String message)
    {
        super(message);
    }
}
