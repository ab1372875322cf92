package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.storage.hw.HardwareException;
import com.ibm.storage.hw.cim.CIMHardwareClient;
import com.ibm.storage.hw.cim.CIMHardwareException;
import com.ibm.storage.hw.cim.CIMPathStateProcessor;
import com.ibm.storage.hw.common.GenericPathIdentification;
import com.ibm.storage.hw.common.PathIdentification;
import com.ibm.storage.hw.common.svc.SVCPathIdentification;
import com.ibm.storage.hw.ec.svc.SVCECConstants;
import com.ibm.storage.hw.log.Trace;

/**
 * The Storage Virtualization device specific CIM path state processor.
 */
public final class LSPathStateProcessor extends CIMPathStateProcessor {
	/**
	 * Creates an instance of this processor.
	 * @param theHW the hardware this is doing work for.
	 */
	public LSPathStateProcessor(LSHardwareClient theHW) {
		super(theHW);
	}

	// The path state is almost the same thing as getting all paths, but this object only sets the state of the
	// supplied object.
	public PathIdentification getPathState(PathIdentification thePath) throws HardwareException {
		SVCPathIdentification svcPath = (SVCPathIdentification)thePath;

		// All three values are zeroed first, so a path with no matching remote cluster comes back
		// with state, path count and bandwidth of 0 rather than whatever it held before.
		svcPath.setState(0);
		svcPath.setNumberOfPaths(0);
		svcPath.setBandwidth(0);

		CIMObjectPath copToEnum = new CIMObjectPath("IBMTSESS_PPRCPath",getCIMNamespace());
		java.util.Enumeration enumeration = null;
		try {
			enumeration = ((CIMHardwareClient)getHardwareClient()).execQuery(copToEnum, "SELECT * FROM IBMTSSVC_RemoteCluster where SystemName = \"" + svcPath.getSourceLocalCluster() +  "\" and IP = \""+ svcPath.getTargetRemoteCluster() +"\"",4);
		}
		catch (CIMHardwareException cimExcept) {
			Trace.trace(4096L, this, "getPathState(PathIdentification)", "(" + getHardwareClient().getHardwareLocation() + ") Unable to get the path state for the path " + thePath.toString() + ": " + cimExcept.getMessage());
			// Rethrows the same exception object, with its stack trace refilled from this point.
			throw (HardwareException)cimExcept.fillInStackTrace();
		}
		while (enumeration!=null && enumeration.hasMoreElements()) {
			SVCPathIdentification aPath = buildSVCPath((CIMInstance)enumeration.nextElement());
			// The first matching instance wins and the loop stops there, so any later match is
			// ignored. The path type is copied too, though it was not reset above.
			if (svcPath.equals(aPath)) {
				svcPath.setState(aPath.getState());
				svcPath.setBandwidth(aPath.getBandwidth());
				svcPath.setNumberOfPaths(aPath.getNumberOfPaths());
				svcPath.setPathType(aPath.getPathType());
				break;
			}
		}
		return svcPath;
	}
	
	/**
	 * Performs a query and discovery of the paths.
	 * @return an array of paths defined for and reported by the device; this will never be null, but may be empty
	 * @exception com.ibm.storage.hw.HardwareException because of a problem reported by the device/client
	 */
	public GenericPathIdentification[] queryAllGenericPaths() throws HardwareException {
	      java.util.List		thePaths = new java.util.ArrayList();

		CIMObjectPath copToEnum = new CIMObjectPath("IBMTSSVC_RemoteCluster",getCIMNamespace());
		java.util.Enumeration enumeration = null;
		try {
			enumeration = ((CIMHardwareClient)getHardwareClient()).enumInstances(copToEnum,true,false);
		}
		catch (CIMHardwareException cimExcept) {
			Trace.trace(4096L, this, "queryAllGenericPaths()", "(" + getHardwareClient().getHardwareLocation() + ") Unable to get query the paths from the CIMOM: " + cimExcept.getMessage());
			throw (HardwareException)cimExcept.fillInStackTrace();
		}

		while (enumeration.hasMoreElements()){
			GenericPathIdentification aPath = buildGenericPath((CIMInstance)enumeration.nextElement());
			thePaths.add(aPath);
		}
		// With no instances this returns an empty array, never null.
		return (GenericPathIdentification[])thePaths.toArray(new GenericPathIdentification[thePaths.size()]);
	}

	protected static SVCPathIdentification buildSVCPath(CIMInstance copInstance) {
		String sourceID= (String)copInstance.getProperty("SystemName").getValue().getValue();
		String targetID= (String)copInstance.getProperty("IP").getValue().getValue();
		String partStatus = (String)copInstance.getProperty("PartnershipStatus").getValue().getValue(); // NOI18N
		int state = getPathState(partStatus);

		// A missing property or non-numeric text fails inside the try and leaves the bandwidth at
		// -1.
		int bandWidth = -1; // Stays -1 when the bandwidth can't be read.
		try {
			bandWidth = Integer.parseInt((String)copInstance.getProperty("PartnershipBandwidth").getValue().getValue()); // NOI18N
		} catch (Exception e) {	/* Bandwidth is left unknown. */ }

		SVCPathIdentification pathID = new SVCPathIdentification(sourceID,targetID, bandWidth);
		pathID.setState(state);
		// Each remote cluster instance counts as exactly one path.
		pathID.setNumberOfPaths(1);
		return pathID;
	}

	private static GenericPathIdentification buildGenericPath(CIMInstance copInstance) {
		String sourceID= (String)copInstance.getProperty("SystemName").getValue().getValue(); // NOI18N
		String targetID= (String)copInstance.getProperty("IP").getValue().getValue(); // NOI18N
		String partStatus = (String)copInstance.getProperty("PartnershipStatus").getValue().getValue(); // NOI18N

		int state = getPathState(partStatus);

		GenericPathIdentification pathID = new GenericPathIdentification(SVCECConstants.deviceTypeConstant(),sourceID,targetID);
		pathID.setNumberOfPaths(1);
		// The detailed state keeps the full 100, 101 or 102 value. The summary state is 1 only for
		// 100 or 101 and 0 otherwise, so a null status gives 0 for both.
		pathID.setDetailedState(state);
		pathID.setState(0);
		if (state == 101 ||
				state == 100)
			pathID.setState(1);
		return pathID;
	}

	// Here we reduce the complex state of the SVC path to the simpler GUI model.	
	private static int getPathState(String partStatus) {
		int state;

		// A null status gives 0, which is outside the 100 to 102 range used for known statuses.
		if (partStatus == null) {
			return 0;
		}

		// Only fully_configured and partially_configured_local are told apart;
		// every other partnership status maps to the same state.
		if (partStatus.equals("fully_configured")) { // NOI18N
			state = 100;
		} else if (partStatus.equals("partially_configured_local")) { // NOI18N
			state = 101;
		} else {
			state = 102;
		}
		
		return state;
	}
}
