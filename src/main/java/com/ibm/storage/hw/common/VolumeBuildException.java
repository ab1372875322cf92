package com.ibm.storage.hw.common;

/**
 * A volume identification could not be built from an element id.
 */
public class VolumeBuildException extends Exception
{
    public VolumeBuildException(String message)
    {
        super(message);
    }
}
