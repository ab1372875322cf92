package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.Relationship;

/**
 * A relationship between two SVC volumes whose copy type is not known, such as NO_STATE.
 */
public class SVCGenericRelationship extends Relationship
{
    public SVCGenericRelationship(SVCVolumeIdentification source, SVCVolumeIdentification target, String pairState)
    {
        super(source, target);
        setPairState(pairState);
    }
}
