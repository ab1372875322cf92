// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * A CIM uint16 value.
 */
public class UnsignedInt16 extends Number
{
    private static final long serialVersionUID = 1L;

    private final long value;

    public UnsignedInt16(int value)
    {
        if (value < 0 || value > 65535L)
        {
            throw new NumberFormatException("out of range for uint16: " + value);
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
        return o instanceof UnsignedInt16 && ((UnsignedInt16)o).value == value;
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
