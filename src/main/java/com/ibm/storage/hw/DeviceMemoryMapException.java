package com.ibm.storage.hw;

/**
 * A device memory map has no such device or IO group.
 */
public class DeviceMemoryMapException extends Exception
{
    public DeviceMemoryMapException(String message)
    {
        super(message);
    }
}
