/*
 * Identifies a copy path by device type, source and target, which are fixed when it is built. Its
 * path count and states are settable ints that stay 0 until set.
 */
package com.ibm.storage.hw.common;

import java.io.Serializable;

/**
 * A copy path of any device type with its state.
 */
public class GenericPathIdentification implements Serializable
{
    private final String deviceType;
    private final String sourceID;
    private final String targetID;
    /**
     * Not part of toString, so two paths that differ only in path count print alike.
     */
    private int numberOfPaths;
    private int detailedState;
    private int state;

    public GenericPathIdentification(String deviceType, String sourceID, String targetID)
    {
        this.deviceType = deviceType;
        this.sourceID = sourceID;
        this.targetID = targetID;
    }

    public String getDeviceType() { return deviceType; }
    public String getSourceID() { return sourceID; }
    public String getTargetID() { return targetID; }
    public int getNumberOfPaths() { return numberOfPaths; }
    public void setNumberOfPaths(int numberOfPaths) { this.numberOfPaths = numberOfPaths; }
    public int getDetailedState() { return detailedState; }
    public void setDetailedState(int detailedState) { this.detailedState = detailedState; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }

    public String toString()
    {
        // Source "a", target "b", device type "dev", state 1 and detailed state 3 print as
        // "dev:a->b state=1/3".
        return deviceType + ":" + sourceID + "->" + targetID + " state=" + state + "/" + detailedState;
    }
}
