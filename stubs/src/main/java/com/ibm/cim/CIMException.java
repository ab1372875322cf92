// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

/**
 * A CIM failure, identified by a CIM error name such as CIM_ERR_NOT_FOUND.
 */
public class CIMException extends Exception
{
    private static final long serialVersionUID = 1L;

    private final String id;

    public CIMException(String id)
    {
        super(id);
        this.id = id;
    }

    public CIMException(String id, String message)
    {
        super(id + ": " + message);
        this.id = id;
    }

    public String getID()
    {
        return id;
    }
}
