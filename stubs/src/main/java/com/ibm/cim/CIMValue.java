// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.io.Serializable;
import java.util.Objects;

/**
 * A typed CIM value. Two values are equal when their Java values are; numbers compare by value.
 */
public class CIMValue implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final Object value;
    private final CIMDataType type;

    public CIMValue(Object value, CIMDataType type)
    {
        this.value = value;
        this.type = type;
    }

    public Object getValue()
    {
        return value;
    }

    public CIMDataType getType()
    {
        return type;
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof CIMValue))
        {
            return false;
        }
        Object other = ((CIMValue)o).value;
        if (value instanceof Number && other instanceof Number)
        {
            return ((Number)value).longValue() == ((Number)other).longValue();
        }
        return Objects.equals(value, other);
    }

    public int hashCode()
    {
        return value instanceof Number ? Long.hashCode(((Number)value).longValue()) : Objects.hashCode(value);
    }

    public String toString()
    {
        return String.valueOf(value);
    }
}
