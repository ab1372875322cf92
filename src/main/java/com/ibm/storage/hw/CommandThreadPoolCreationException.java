package com.ibm.storage.hw;

/**
 * A command thread pool could not be created.
 */
public class CommandThreadPoolCreationException extends Exception
{
    public CommandThreadPoolCreationException(String message)
    {
        super(message);
    }
}
