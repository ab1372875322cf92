// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.util.EventObject;

/**
 * An indication received from a CIMOM; its source is the indication instance.
 */
public class CIMEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    public CIMEvent(CIMInstance indication)
    {
        super(indication);
    }

    public CIMInstance getIndication()
    {
        return (CIMInstance)getSource();
    }
}
