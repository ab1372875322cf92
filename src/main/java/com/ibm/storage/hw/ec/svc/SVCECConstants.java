package com.ibm.storage.hw.ec.svc;

/**
 * The element catalog names of the SVC device type and its element types.
 */
public final class SVCECConstants
{
    private SVCECConstants()
    {
    }

    public static String deviceTypeConstant()
    {
        return "SVC";
    }

    public static String deviceBoxConstant()
    {
        return "Cluster";
    }

    public static String ioGroupConstant()
    {
        return "IOGroup";
    }

    public static String volumeConstant()
    {
        return "Volume";
    }
}
