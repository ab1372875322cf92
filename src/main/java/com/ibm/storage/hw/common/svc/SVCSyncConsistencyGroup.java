package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.ConsistencyGroup;

/**
 * A Metro Mirror consistency group of an SVC cluster (copy type 3), optionally
 * with the remote cluster it mirrors to.
 */
public class SVCSyncConsistencyGroup extends ConsistencyGroup
{
    private int nativeState = -1;
    private String remoteClusterName;

    public SVCSyncConsistencyGroup(String systemName, String cGroupName)
    {
        super(systemName, cGroupName, 3);
    }

    public int getNativeState() { return nativeState; }
    public void setNativeState(int nativeState) { this.nativeState = nativeState; }
    public String getRemoteClusterName() { return remoteClusterName; }
    public void setRemoteClusterName(String remoteClusterName) { this.remoteClusterName = remoteClusterName; }
}
