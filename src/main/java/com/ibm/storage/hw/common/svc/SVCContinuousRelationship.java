/*
 * Holds a relationship between two SVC volumes together with a native state number that callers
 * set and read; nothing here interprets that number.
 */
package com.ibm.storage.hw.common.svc;

import com.ibm.storage.hw.common.Relationship;

/**
 * A Metro Mirror (synchronous, continuous) relationship between two SVC volumes.
 */
public class SVCContinuousRelationship extends Relationship
{
    /**
     * Stays -1 until setNativeState is called.
     */
    private int nativeState = -1;

    public SVCContinuousRelationship(SVCVolumeIdentification source, SVCVolumeIdentification target)
    {
        super(source, target);
    }

    public int getNativeState() { return nativeState; }
    public void setNativeState(int nativeState) { this.nativeState = nativeState; }
}
