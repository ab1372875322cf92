package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.Relationship;

/**
 * A FlashCopy (point-in-time) relationship between two SVC volumes.
 */
public class SVCPITRelationship extends Relationship
{
    public SVCPITRelationship(SVCVolumeIdentification source, SVCVolumeIdentification target)
    {
        super(source, target);
    }
}
