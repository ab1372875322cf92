package com.ibm.storage.hw;

/**
 * The in-memory picture of the elements a state monitor has discovered on its device.
 */
public abstract class DeviceMemoryMap
{
}
