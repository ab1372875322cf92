package com.ibm.storage.hw;

/**
 * A client of one hardware location (the CIM agent of one or more devices).
 */
public abstract class HardwareClient
{
    private final HardwareLayer hardwareLayer;
    private final String hardwareLocation;

    protected HardwareClient(HardwareLayer hardwareLayer, String hardwareLocation)
    {
        this.hardwareLayer = hardwareLayer;
        this.hardwareLocation = hardwareLocation;
    }

    public String getHardwareLocation()
    {
        return hardwareLocation;
    }

    public HardwareLayer getHardwareLayer()
    {
        return hardwareLayer;
    }

    /**
     * @return the hardware layer serving this client, whose service name is its bind name
     */
    public HardwareLayer getTheService()
    {
        return hardwareLayer;
    }

    public abstract StateMonitor getStateMonitor();

    /**
     * Stops what is specific to the device.
     * @param destroyClientInformation true to remove what is stored about the client's devices
     */
    public abstract void deviceStopClient(boolean destroyClientInformation);

    /**
     * Shuts the state monitor down and stops the client.
     */
    public void stopClient(boolean destroyClientInformation)
    {
        getStateMonitor().shutDown();
        deviceStopClient(destroyClientInformation);
    }
}
