/*
 * Builds an LSHardwareClient for one device from a five-entry parameter array. Before building it,
 * the method checks the array and the hardware layer it inherits from HardwareClientManager. Each
 * failed check throws ClientStartupException with a message key, inserts and English text.
 */
package com.ibm.storage.hw.ls;

import com.ibm.storage.hw.ClientStartupException;
import com.ibm.storage.hw.HardwareClient;
import com.ibm.storage.hw.HardwareClientManager;
import com.ibm.storage.hw.ls.cim.LSHardwareClient;

/**
 * This class is responsible for setting up and terminating all SVC 
 * hardware clients for this instance of the Server
 */
public class SVCHardwareClientManager extends HardwareClientManager 
{	
	/* (non-Javadoc)
	 * @see com.ibm.storage.hw.HardwareClientManager#startHardwareClient(String[])
	 */
	@Override
	protected HardwareClient startHardwareClient(String[] deviceParms) throws ClientStartupException 
	{      
	    //check parms
	    if(deviceParms == null) 
	    {
	        // A null array is rejected here, before the length check below could dereference it.
	        throw new ClientStartupException("IWNH1210E", new String[] { "deviceParms" }, "The parameters for the command are null.");
	    }
	    
	    //check the number of device parms
	    final int NUMBER_PARAMS = 5;
	    // Exactly five entries are needed. The first four go to the client as strings in order,
	    // and the fifth is parsed as an integer.
	    if(deviceParms.length != NUMBER_PARAMS) 
	    {
	        throw new ClientStartupException("IWNH1213E", 
	                                         new String[] { Integer.toString( deviceParms.length ), "deviceParms", Integer.toString( NUMBER_PARAMS ) },
	                                         new StringBuffer()
	                                            .append( "The device parameters for the command are the incorrect " )
	                                            .append( "length.  Need " )
	                                            .append( NUMBER_PARAMS )
	                                            .append( ", have " )
	                                            .append( deviceParms.length )
	                                            .toString());
	    }      
	    // The cast expects the inherited layer to be an LSHardwareLayer; a layer of another type
	    // makes it throw ClassCastException.
	    LSHardwareLayer hwLayer = (LSHardwareLayer) this.getHardwareLayer();
	    if(hwLayer == null) 
	    {
	        throw new ClientStartupException("IWNH1210E", 
	                                         new String[] { "getHardwareLayer()" }, 
	                                         "The hardware layer reference was null in the client manager");
	    }      
	    // Integer.parseInt throws NumberFormatException for a non-numeric fifth entry such as
	    // "abc", and that exception is not a ClientStartupException.
	    return new LSHardwareClient(hwLayer, deviceParms[0], deviceParms[1], deviceParms[2], 
	                                         deviceParms[3], Integer.parseInt(deviceParms[4]));
	}  
}
