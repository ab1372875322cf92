// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * A CIM uint32 value.
 */
public class UnsignedInt32 extends UnsignedInteger
{
    private static final long serialVersionUID = 1L;

    public UnsignedInt32(int value)
    {
        super(value, Integer.MAX_VALUE, "uint32");
    }
}
