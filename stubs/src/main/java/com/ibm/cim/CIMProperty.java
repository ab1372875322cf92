// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named CIM value: a property of an instance, a key of an object path or a method parameter.
 */
public class CIMProperty implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;
    private final CIMValue value;

    public CIMProperty(String name, CIMValue value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public CIMValue getValue()
    {
        return value;
    }

    public boolean equals(Object o)
    {
        return o instanceof CIMProperty && ((CIMProperty)o).name.equalsIgnoreCase(name)
            && Objects.equals(((CIMProperty)o).value, value);
    }

    public int hashCode()
    {
        return name.toLowerCase().hashCode() ^ Objects.hashCode(value);
    }

    public String toString()
    {
        return name + "=" + value;
    }
}
