// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.io.Serializable;
import java.util.Vector;

/**
 * An instance of a CIM class: its class name and its properties, in the order they were set.
 */
public class CIMInstance implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String className;
    private final Vector<CIMProperty> properties = new Vector<>();

    public CIMInstance(String className)
    {
        this.className = className;
    }

    public String getClassName()
    {
        return className;
    }

    /** The property of that name (case-insensitive), or null. */
    public synchronized CIMProperty getProperty(String name)
    {
        for (CIMProperty p : properties)
        {
            if (p.getName().equalsIgnoreCase(name))
            {
                return p;
            }
        }
        return null;
    }

    /** Sets a property, replacing one of the same name. */
    public synchronized void setProperty(String name, CIMValue value)
    {
        CIMProperty old = getProperty(name);
        CIMProperty p = new CIMProperty(name, value);
        if (old == null)
        {
            properties.add(p);
        }
        else
        {
            properties.set(properties.indexOf(old), p);
        }
    }

    /** A copy of the properties (Vector of CIMProperty). */
    public synchronized Vector getProperties()
    {
        return new Vector<>(properties);
    }

    public boolean equals(Object o)
    {
        return o instanceof CIMInstance && ((CIMInstance)o).className.equalsIgnoreCase(className)
            && ((CIMInstance)o).getProperties().equals(getProperties());
    }

    public int hashCode()
    {
        return className.toLowerCase().hashCode();
    }

    public String toString()
    {
        return "instance of " + className + " " + getProperties();
    }
}
