// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.util.EventListener;

/**
 * Receives the indications a CIMIndicationListener reads.
 */
public interface CIMListener extends EventListener
{
    void indicationOccured(CIMEvent e);
}
