// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * A CIM uint16 value.
 */
public class UnsignedInt16 extends UnsignedInteger
{
    private static final long serialVersionUID = 1L;

    public UnsignedInt16(int value)
    {
        super(value, 0xFFFFL, "uint16");
    }
}
