// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * A CIM uint32 value.
 */
public class UnsignedInt32 extends Number
{
    private static final long serialVersionUID = 1L;

    private final long value;

    public UnsignedInt32(int value)
    {
        if (value < 0)
        {
            throw new NumberFormatException("out of range for uint32: " + value);
        }
        this.value = value;
    }

    public int intValue()
    {
        return (int)value;
    }

    public long longValue()
    {
        return value;
    }

    public float floatValue()
    {
        return value;
    }

    public double doubleValue()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        return o instanceof UnsignedInt32 && ((UnsignedInt32)o).value == value;
    }

    public int hashCode()
    {
        return Long.hashCode(value);
    }

    public String toString()
    {
        return Long.toString(value);
    }
}
