// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * A CIM uint64 value.
 */
public class UnsignedInt64 extends UnsignedInteger
{
    private static final long serialVersionUID = 1L;

    public UnsignedInt64(long value)
    {
        super(value, Long.MAX_VALUE, "uint64");
    }
}
