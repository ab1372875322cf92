// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * The common part of the CIM unsigned integer values: a value from 0 to the type's maximum,
 * equal to a value of the same type with the same number.
 */
abstract class UnsignedInteger extends Number
{
    private static final long serialVersionUID = 1L;

    private final long value;

    UnsignedInteger(long value, long max, String type)
    {
        if (value < 0 || value > max)
        {
            throw new NumberFormatException("out of range for " + type + ": " + value);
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
        return o != null && o.getClass() == getClass() && ((UnsignedInteger)o).value == value;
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
