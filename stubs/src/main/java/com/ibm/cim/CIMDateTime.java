// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.io.Serializable;

/**
 * A CIM datetime value, kept as its text (yyyymmddhhmmss.mmmmmmsutc).
 */
public class CIMDateTime implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String dateTime;

    public CIMDateTime(String dateTime)
    {
        this.dateTime = dateTime;
    }

    public String getDateTime()
    {
        return dateTime;
    }

    public boolean equals(Object o)
    {
        return o instanceof CIMDateTime && ((CIMDateTime)o).dateTime.equals(dateTime);
    }

    public int hashCode()
    {
        return dateTime.hashCode();
    }

    public String toString()
    {
        return dateTime;
    }
}
