package com.ibm.storage.hw;

import java.io.Serializable;

/**
 * Names a device and the server location (the CIM agent) through which it is reached.
 */
public class DeviceServerMapping implements Serializable
{
    private final String deviceName;
    private final String serverLocation;

    public DeviceServerMapping(String deviceName, String serverLocation)
    {
        this.deviceName = deviceName;
        this.serverLocation = serverLocation;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public String getServerLocation()
    {
        return serverLocation;
    }

    public String toString()
    {
        return deviceName + "@" + serverLocation;
    }
}
