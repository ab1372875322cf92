// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.io.Serializable;
import java.util.Objects;

/**
 * The type of a CIM value: a predefined type number or a reference to a class.
 */
public class CIMDataType implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int UINT16 = 3;
    public static final int UINT32 = 5;
    public static final int UINT64 = 7;
    public static final int STRING = 9;
    public static final int BOOLEAN = 10;
    public static final int DATETIME = 13;
    public static final int STRING_ARRAY = 22;
    public static final int REFERENCE = 41;

    private final int type;
    private final String referenceClassName;

    public CIMDataType(int type)
    {
        this.type = type;
        this.referenceClassName = null;
    }

    /** A reference to an instance of the given class. */
    public CIMDataType(String referenceClassName)
    {
        this.type = REFERENCE;
        this.referenceClassName = referenceClassName;
    }

    public static CIMDataType getPredefinedType(int type)
    {
        return new CIMDataType(type);
    }

    public int getType()
    {
        return type;
    }

    public boolean equals(Object o)
    {
        return o instanceof CIMDataType && ((CIMDataType)o).type == type
            && Objects.equals(((CIMDataType)o).referenceClassName, referenceClassName);
    }

    public int hashCode()
    {
        return type;
    }

    public String toString()
    {
        return referenceClassName == null ? "type " + type : "reference to " + referenceClassName;
    }
}
