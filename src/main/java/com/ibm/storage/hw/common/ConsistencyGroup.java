/*
 * Records a consistency group's system, name and copy type, fixed when it is built, and a group
 * state that stays 0 until setGroupState changes it. The protected constructor means only
 * subclasses or this package create instances.
 */
package com.ibm.storage.hw.common;

import java.io.Serializable;

/**
 * A consistency group of copy relationships on a storage system.
 */
public class ConsistencyGroup implements Serializable
{
    private final String systemName;
    private final String cGroupName;
    private final int copyType;
    /**
     * The only mutable field; toString shows it, for example "ConsistencyGroup(sys, grp, state=0)"
     * before any set.
     */
    private int groupState;

    protected ConsistencyGroup(String systemName, String cGroupName, int copyType)
    {
        this.systemName = systemName;
        this.cGroupName = cGroupName;
        this.copyType = copyType;
    }

    public String getSystemName() { return systemName; }
    public String getCGroupName() { return cGroupName; }
    public int getCopyType() { return copyType; }
    public int getGroupState() { return groupState; }
    public void setGroupState(int groupState) { this.groupState = groupState; }

    public String toString()
    {
        return getClass().getSimpleName() + "(" + systemName + ", " + cGroupName + ", state=" + groupState + ")";
    }
}
