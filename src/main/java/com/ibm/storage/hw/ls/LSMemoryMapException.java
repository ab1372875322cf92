package com.ibm.storage.hw.ls;

/**
 * An exception of this type might be thrown when mapping memory to backing storage.
 * 
 */
public class LSMemoryMapException extends Exception
{
    /**
     * Constructor for LSMemoryMapException
     */
    public LSMemoryMapException() 
    {
        //nothing to do
    }

    /**
     * Constructor for LSMemoryMapException with a detailed message
     *
     * @param message The string holds a detailed error message describing this exception
     */
    public LSMemoryMapException(String message) 
    {
        // The message is passed to Exception, so getMessage returns it; the no-argument
        // constructor leaves it null.
        super(message);
    }
}
