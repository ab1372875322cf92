/*
 * Identifies a path between a local and a remote cluster by their two names, which are fixed at
 * construction. Bandwidth, state, path count and path type can be changed and are filled in by
 * callers. Equality and hashing depend only on the two cluster names, so a path keeps its identity
 * in sets and maps while its other values change.
 */
package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.PathIdentification;

/**
 * A partnership path from a local SVC cluster to a remote one.  Two paths are
 * equal when they join the same clusters.
 */
public class SVCPathIdentification extends PathIdentification
{
    private final String sourceLocalCluster;
    private final String targetRemoteCluster;
    private int bandwidth;
    private int state;
    private int numberOfPaths;
    private int pathType;

    public SVCPathIdentification(String sourceLocalCluster, String targetRemoteCluster)
    {
        // Bandwidth defaults to 0. State, path count and path type start at 0 because they are int
        // fields.
        this(sourceLocalCluster, targetRemoteCluster, 0);
    }

    public SVCPathIdentification(String sourceLocalCluster, String targetRemoteCluster, int bandwidth)
    {
        this.sourceLocalCluster = sourceLocalCluster;
        this.targetRemoteCluster = targetRemoteCluster;
        this.bandwidth = bandwidth;
    }

    public String getSourceLocalCluster() { return sourceLocalCluster; }
    public String getTargetRemoteCluster() { return targetRemoteCluster; }
    public int getBandwidth() { return bandwidth; }
    public void setBandwidth(int bandwidth) { this.bandwidth = bandwidth; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getNumberOfPaths() { return numberOfPaths; }
    public void setNumberOfPaths(int numberOfPaths) { this.numberOfPaths = numberOfPaths; }
    public int getPathType() { return pathType; }
    public void setPathType(int pathType) { this.pathType = pathType; }

    public boolean equals(Object other)
    {
        if (!(other instanceof SVCPathIdentification))
            return false;
        SVCPathIdentification path = (SVCPathIdentification) other;
        // String.valueOf makes a null name compare as the text null, so two paths with null names
        // are equal and no NullPointerException is thrown.
        return String.valueOf(sourceLocalCluster).equals(String.valueOf(path.sourceLocalCluster))
                && String.valueOf(targetRemoteCluster).equals(String.valueOf(path.targetRemoteCluster));
    }

    public int hashCode()
    {
        // Built from the same two names as equals, and concatenation also turns null into the text
        // null, so equal paths always hash equally.
        return (sourceLocalCluster + "->" + targetRemoteCluster).hashCode();
    }

    public String toString()
    {
        return sourceLocalCluster + "->" + targetRemoteCluster + " state=" + state + " bandwidth=" + bandwidth;
    }
}
