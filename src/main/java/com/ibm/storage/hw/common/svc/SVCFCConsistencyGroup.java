package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.ConsistencyGroup;

/**
 * A FlashCopy consistency group of an SVC cluster (copy type 4).
 */
public class SVCFCConsistencyGroup extends ConsistencyGroup
{
    public SVCFCConsistencyGroup(String systemName, String cGroupName)
    {
        super(systemName, cGroupName, 4);
    }
}
