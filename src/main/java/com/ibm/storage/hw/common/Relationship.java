/*
 * Pairs a source volume with a target volume, both fixed when it is built. The pair state, copy
 * type and per-volume states are filled in afterwards through setters.
 */
package com.ibm.storage.hw.common;

import java.io.Serializable;

/**
 * A copy relationship between a source and a target volume.
 */
public class Relationship implements Serializable
{
    private final VolumeIdentification source;
    private final VolumeIdentification target;
    /**
     * Null until setPairState is called, so toString then prints "null" in its place.
     */
    private String pairState;
    /**
     * The int fields stay 0 until set, so 0 cannot be told apart from never set.
     */
    private int copyType;
    private int sourceState;
    private int targetState;

    public Relationship(VolumeIdentification source, VolumeIdentification target)
    {
        this.source = source;
        this.target = target;
    }

    public VolumeIdentification getSource() { return source; }
    public VolumeIdentification getTarget() { return target; }
    public String getPairState() { return pairState; }
    public void setPairState(String pairState) { this.pairState = pairState; }
    public int getCopyType() { return copyType; }
    public void setCopyType(int copyType) { this.copyType = copyType; }
    public int getSourceState() { return sourceState; }
    public void setSourceState(int sourceState) { this.sourceState = sourceState; }
    public int getTargetState() { return targetState; }
    public void setTargetState(int targetState) { this.targetState = targetState; }

    public String toString()
    {
        // Prints the class name and the pair, for example "Relationship(s -> t, null)" before a
        // pair state is set.
        return getClass().getSimpleName() + "(" + source + " -> " + target + ", " + pairState + ")";
    }
}
