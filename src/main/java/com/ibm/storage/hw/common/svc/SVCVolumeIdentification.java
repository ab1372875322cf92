/*
 * Identifies an SVC volume by cluster name, IO group and device id, with an optional capacity and
 * unit. toString writes five colon-separated fields, starting with the device type and volume
 * names from SVCECConstants. The String constructor parses that same form back, so the two must
 * keep the same field order. The copy constructor takes all five fields.
 */
package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.VolumeBuildException;
import com.ibm.storage.hw.common.VolumeIdentification;
import com.ibm.storage.hw.ec.svc.SVCECConstants;

/**
 * Identifies a volume (virtual disk) of an SVC cluster.  Its string form
 * <code>SVC:Volume:cluster:ioGroup:deviceID</code> is the volume's element id.
 */
public class SVCVolumeIdentification extends VolumeIdentification
{
    private String systemName;
    private String ioGroup;
    private int deviceID;
    private long capacity;
    private String capacityUnit;

    public SVCVolumeIdentification(String systemName, String ioGroup, int deviceID)
    {
        this.systemName = systemName;
        this.ioGroup = ioGroup;
        this.deviceID = deviceID;
    }

    public SVCVolumeIdentification(SVCVolumeIdentification other)
    {
        this(other.systemName, other.ioGroup, other.deviceID);
        this.capacity = other.capacity;
        this.capacityUnit = other.capacityUnit;
    }

    /**
     * Builds the volume back from its element id.
     * @throws VolumeBuildException when the id is not a volume element id
     */
    public SVCVolumeIdentification(String elementID) throws VolumeBuildException
    {
        // A null id becomes zero parts and fails the length check. The limit -1 keeps trailing
        // empty fields, so SVC:Volume:c:g: splits into five parts and then fails on its empty
        // device id rather than on the count.
        String[] parts = elementID == null ? new String[0] : elementID.split(":", -1);
        if (parts.length != 5 || !parts[0].equals(SVCECConstants.deviceTypeConstant())
                || !parts[1].equals(SVCECConstants.volumeConstant()))
            throw new VolumeBuildException("Not an SVC volume element id: " + elementID);
        try
        {
            // For SVC:Volume:c1:io_grp0:17 this gives deviceID 17, then systemName c1 and ioGroup
            // io_grp0. A non-number such as x7 ends in VolumeBuildException.
            this.deviceID = Integer.parseInt(parts[4]);
        }
        catch (NumberFormatException ex)
        {
            throw new VolumeBuildException("Bad device id in the volume element id " + elementID);
        }
        this.systemName = parts[2];
        this.ioGroup = parts[3];
    }

    public String getSystemName() { return systemName; }
    public void setSystemName(String systemName) { this.systemName = systemName; }
    public int getDeviceID() { return deviceID; }
    public void setDeviceID(int deviceID) { this.deviceID = deviceID; }
    public String getIOGroup() { return ioGroup; }
    public void setIOGroup(String ioGroup) { this.ioGroup = ioGroup; }
    public long getCapacity() { return capacity; }
    public void setCapacity(long capacity) { this.capacity = capacity; }
    public String getCapacityUnit() { return capacityUnit; }
    public void setCapacityUnit(String capacityUnit) { this.capacityUnit = capacityUnit; }

    public String toString()
    {
        return SVCECConstants.deviceTypeConstant() + ":" + SVCECConstants.volumeConstant() + ":"
                + systemName + ":" + ioGroup + ":" + deviceID;
    }
}
