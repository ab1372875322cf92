/*
 * Serializable event for a device box appearing or disappearing. It holds the status, device type
 * and element id, plus the JMS factory and topic names used to send it.
 */
package com.ibm.storage.hw.events;

import java.io.Serializable;

/**
 * Tells that a device box (an SVC cluster) appeared (status 2) or disappeared (status 1).
 */
public class DeviceBoxEvent implements Serializable
{
    private final int deviceBoxStatus;
    private final String deviceType;
    private final String elementID;

    public DeviceBoxEvent(int deviceBoxStatus, String deviceType, String elementID) throws EventCreationException
    {
        // Only 1 and 2 pass; any other status, such as 0 or 3, fails with EventCreationException.
        // Device type and element id are not checked and may be null.
        if (deviceBoxStatus != 1 && deviceBoxStatus != 2)
            throw new EventCreationException("Unknown device box status " + deviceBoxStatus);
        this.deviceBoxStatus = deviceBoxStatus;
        this.deviceType = deviceType;
        this.elementID = elementID;
    }

    public int getDeviceBoxStatus() { return deviceBoxStatus; }
    public String getDeviceType() { return deviceType; }
    public String getElementID() { return elementID; }
    public String getJmsFactoryJNDI() { return "HardwareEventConnectionFactory"; }
    public String getJmsTopicJNDI() { return "DeviceBoxEventTopic"; }

    public String toString()
    {
        return "DeviceBoxEvent(" + deviceBoxStatus + ", " + deviceType + ", " + elementID + ")";
    }
}
