/*
 * Runs the sync copy (remote copy) commands for the LS controllers on top of the inherited
 * command-processor helpers. Each public method turns volume identifications or names into CIM
 * object paths in the hardware client's namespace, hands them with copy type 3 (sync copy) to a
 * shared helper such as attachReplica or modifySynchronizationGroup, and returns that helper's
 * CommandResult. Group operations first get the group's path from the state monitor and return
 * IWNH1400E when there is none. The two partnership methods build their CIM input parameters
 * themselves, run a named method on the cluster and turn a nonzero return code into IWNH1002E.
 */
package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.storage.hw.cim.CIMCommandException;
import com.ibm.storage.hw.cim.CIMCommandProcessorStartupException;
import com.ibm.storage.hw.common.svc.SVCPathIdentification;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.results.CommandResult;

import java.util.Vector;

/**
 * A class to implement the synchronous copy (remote copy) commands for the LS
 * controllers.
 */
final class LSSyncCopyCommand extends LSCommandProcessor {
	/**
	 * Constructor.
	 * 
	 * @param hardwareClient
	 *            The hardware client used by the new LSSyncCopyCommand.
	 */
	public LSSyncCopyCommand(LSHardwareClient hardwareClient)
			throws CIMCommandProcessorStartupException {
		super(hardwareClient);
	}

	/**
	 * Create Sync Copy Pair COP
	 * 
	 * @param source
	 *            the source volume
	 * @param target
	 *            the target volume
	 * @return {@link CIMObjectPath}
	 */
	private CIMObjectPath createSyncCopyPairCOP(SVCVolumeIdentification source,
			SVCVolumeIdentification target) {
		// The pair path comes from the inherited createPairCOP, using the sync copy
		// synchronization class and the given source and target.
		return createPairCOP("IBMTSSVC_SyncCopyStorageSynchronized", source, target);
	}

	/**
	 * Create a COP for RemoteCluster
	 * 
	 * @param remoteCluster
	 *            the remote cluster name
	 * @return {@link CIMObjectPath}, or null if no name is given
	 */
	private CIMObjectPath createRemoteClusterCOP(String remoteCluster) {
		// A null name gives a null path rather than a path with a null key, so callers can test
		// the result.
		if (remoteCluster == null) {
			return null;
		}
		CIMObjectPath rcCOP = new CIMObjectPath(
				"IBMTSSVC_RemoteCluster", getHardwareClient()
						.getNameSpace());

		// The remote cluster path is keyed by both SystemCreationClassName and Name, while the
		// candidate cluster path below carries only Name.
		rcCOP.addKey("SystemCreationClassName", new CIMValue(
				"IBMTSSVC", new CIMDataType(CIMDataType.STRING)));

		rcCOP
				.addKey("Name", new CIMValue(
						remoteCluster, new CIMDataType(CIMDataType.STRING)));
		return rcCOP;
	}

	/**
	 * Create a COP for CandidateCluster
	 * 
	 * @param candidateRemoteCluster
	 *            the candidate remote cluster name
	 * @return {@link CIMObjectPath}, or null if no name is given
	 */
	private CIMObjectPath createCandidateRemoteClusterCOP(
			String candidateRemoteCluster) {
		if (candidateRemoteCluster == null) {
			return null;
		}
		CIMObjectPath rcCOP = new CIMObjectPath(
				"IBMTSSVC_CandidateCluster", getHardwareClient()
						.getNameSpace());

		// Only the Name key is set on this path.
		rcCOP.addKey("Name", new CIMValue(
				candidateRemoteCluster, new CIMDataType(CIMDataType.STRING)));
		return rcCOP;
	}

	/**
	 * Create a sync copy relationship between the given volumes.
	 */
	public CommandResult createSyncCopy(String consistencyGroup,
			int backgroundCopyRate, boolean isSynchronized, SVCVolumeIdentification source,
			SVCVolumeIdentification target) {
		// All relationship settings are passed through unchanged; only the copy type is fixed to
		// sync copy.
		return attachReplica(SVCCommandOptions.COPY_TYPE_SYNC_COPY,
				consistencyGroup, backgroundCopyRate, isSynchronized, source, target);
	}

	/**
	 * Modify the sync copy relationship between the given volumes.
	 */
	public CommandResult modifySyncCopy(int commandOperation,
			boolean direction, boolean force,
			boolean clean, boolean allowAccess, SVCVolumeIdentification source,
			SVCVolumeIdentification target) {
		// The pair path is built from the same source and target that are also passed on, so the
		// helper sees the relationship both as a path and as the two volumes.
		return modifySynchronization(commandOperation,
				createSyncCopyPairCOP(source, target), source, target, direction,
				force, clean, allowAccess);
	}

	/**
	 * Create a sync copy consistency group, optionally with a remote cluster.
	 */
	public CommandResult createSyncCopyGroup(String clusterName,
			String remoteClusterName, String consistencyGroupName) {
		// Without a remote cluster name the group is created with a null remote cluster reference.
		CIMObjectPath remoteClusterCOP = null;

		if (remoteClusterName != null) {
			remoteClusterCOP = createRemoteClusterCOP(remoteClusterName);
		}

		return createSynchronizationGroup(clusterName,
				SVCCommandOptions.COPY_TYPE_SYNC_COPY, consistencyGroupName, remoteClusterCOP);
	}

	/**
	 * Modify a sync copy consistency group. For operations 0 and 1 a volume
	 * pair is passed along when both volumes are given.
	 */
	public CommandResult modifySyncCopyGroup(String clusterName,
			int commandOperation, String consistencyGroupName, SVCVolumeIdentification source,
			SVCVolumeIdentification target, boolean direction,
			boolean force, boolean clean, boolean access) {
		// The cast requires the client's state monitor to be an LSStateMonitor; any other monitor
		// type throws ClassCastException here.
		CIMObjectPath syncGroup = ((LSStateMonitor) getHardwareClient()
				.getStateMonitor()).createCGroupCOP(
				SVCCommandOptions.COPY_TYPE_SYNC_COPY, consistencyGroupName);

		// The inserts are the group name and the hardware location, so the message names both the
		// missing group and the controller.
		if (syncGroup == null) {
			return new CommandResult("IWNH1400E", new String[] { consistencyGroupName,
					getHardwareClient().getHardwareLocation() });
		}

		CIMObjectPath pairStorageSync = null;
		// Only operations 0 and 1 get a pair path, and only when both volumes are given; otherwise
		// pairStorageSync stays null, for example operation 2, or operation 0 with a null target.
		if ((commandOperation == 0)
				|| (commandOperation == 1)) {
			if ((source != null) && (target != null)) {
				pairStorageSync = createSyncCopyPairCOP(source, target);
			}
		}

		return modifySynchronizationGroup(clusterName, commandOperation,
				syncGroup, pairStorageSync, direction,
				force, clean, access,
				SVCCommandOptions.COPY_TYPE_SYNC_COPY, consistencyGroupName);
	}

	/**
	 * Delete a sync copy consistency group.
	 */
	public CommandResult deleteSyncCopyGroup(String clusterName, boolean forceDelete,
			String consistencyGroupName) {
		// Same group lookup and not-found handling as in modifySyncCopyGroup, so a missing group
		// never reaches the delete helper.
		CIMObjectPath syncGroup = ((LSStateMonitor) getHardwareClient()
				.getStateMonitor()).createCGroupCOP(
				SVCCommandOptions.COPY_TYPE_SYNC_COPY, consistencyGroupName);

		if (syncGroup == null) {
			return new CommandResult("IWNH1400E", new String[] { consistencyGroupName,
					getHardwareClient().getHardwareLocation() });
		}

		return deleteSynchronizationGroup(clusterName, forceDelete, syncGroup,
				SVCCommandOptions.COPY_TYPE_SYNC_COPY, consistencyGroupName);
	}

	/**
	 * Create a partnership with a candidate remote cluster.
	 */
	public CommandResult createRemoteClusterPartnership(String clusterName,
			String remoteClusterName, int bandwidth) {
		Trace.entry(this, "createRemoteClusterPartnership(String,String,int)",
				"(" + getHardwareClient().getHardwareLocation() + ") "
						+ "Entering params clusterName=" + clusterName
						+ ", remoteClusterName=" + remoteClusterName
						+ ", bandwidth=" + bandwidth);
		int returnCode;

		// The path is null only when remoteClusterName is null, so IWNH1410E reports a missing
		// name, with inserts null and the hardware location.
		CIMObjectPath candidateRemoteCluster = createCandidateRemoteClusterCOP(remoteClusterName);

		if (candidateRemoteCluster == null) {
			return new CommandResult("IWNH1410E", new String[] {
					remoteClusterName, getHardwareClient().getHardwareLocation() });
		}

		Vector inputParams = new Vector();
		inputParams.add(new CIMProperty("RemoteCluster",
				new CIMValue(candidateRemoteCluster, CIMDataType
						.getPredefinedType(CIMDataType.REFERENCE))));
		// The bandwidth is sent as a CIM uint16, so it must lie in 0 to 65535.
		inputParams.add(new CIMProperty("Bandwidth",
				new CIMValue(new UnsignedInt16(bandwidth),
						CIMDataType.getPredefinedType(CIMDataType.UINT16))));

		// The -1 preset is never read on the success path, since runCommand then sets returnCode;
		// on an exception the method returns from the catch block.
		returnCode = -1;
		try {
			returnCode = runCommand(clusterName,
					"CreateRemoteClusterPartnership",
					inputParams, new Vector());
		} catch (CIMCommandException e) {
			Trace.exception(this,
					"createRemoteClusterPartnership(String,String,int)", e);
			// An exception returns the exception's own message key and inserts, skipping the
			// storage identifier and the Trace.exit call.
			return new CommandResult(e.hwMessage(), e.messageInserts());
		}

		CommandResult theResult = new CommandResult(returnCode);
		// The storage identifier records the path from the local cluster to the remote cluster,
		// whatever the return code.
		theResult.setStorageIdentifier(new SVCPathIdentification(clusterName,
				remoteClusterName));

		// A nonzero code becomes IWNH1002E; for example returnCode 5 gives inserts "5" and
		// clusterName.
		if (returnCode != 0) {
			theResult.setMsgKey("IWNH1002E");
			theResult.setInserts(new String[] { Integer.toString(returnCode),
					clusterName });
		}

		Trace.exit(this, "createRemoteClusterPartnership(String,String,int)",
				"(" + getHardwareClient().getHardwareLocation() + ") "
						+ "Exiting params clusterName=" + clusterName
						+ ", remoteClusterName=" + remoteClusterName
						+ ", bandwidth=" + bandwidth + ", returnCode="
						+ returnCode);
		return theResult;
	}

	/**
	 * Delete the partnership with a remote cluster.
	 */
	public CommandResult deleteRemoteClusterPartnership(String clusterName,
			String remoteClusterName) {
		Trace.entry(this, "deleteRemoteClusterPartnership(String,String)",
				"(" + getHardwareClient().getHardwareLocation()
						+ ") Entering params clusterName=" + clusterName
						+ ", remoteClusterName=" + remoteClusterName);

		int returnCode;

		Vector inputParams = new Vector();
		// Unlike the create method there is no null check, so a null remote cluster name sends a
		// reference value holding a null path.
		inputParams.add(new CIMProperty("RemoteCluster",
				new CIMValue(createRemoteClusterCOP(remoteClusterName),
						CIMDataType.getPredefinedType(CIMDataType.REFERENCE))));

		returnCode = -1;
		try {
			returnCode = runCommand(clusterName,
					"DeleteRemoteClusterPartnership",
					inputParams, new Vector());
		} catch (CIMCommandException e) {
			Trace.exception(this,
					"deleteRemoteClusterPartnership(String,String)", e);
			return new CommandResult(e.hwMessage(), e.messageInserts());
		}

		CommandResult theResult = new CommandResult(returnCode);
		theResult.setStorageIdentifier(new SVCPathIdentification(clusterName,
				remoteClusterName));

		// Error mapping matches createRemoteClusterPartnership: any nonzero code gives IWNH1002E
		// with the code and the local cluster name.
		if (returnCode != 0) {
			theResult.setMsgKey("IWNH1002E");
			theResult.setInserts(new String[] { Integer.toString(returnCode),
					clusterName });
		}

		Trace.exit(this, "deleteRemoteClusterPartnership(String,String)", "("
				+ getHardwareClient().getHardwareLocation() + ")"
				+ " Exiting params clusterName=" + clusterName
				+ ", remoteClusterName=" + remoteClusterName + ", returnCode="
				+ returnCode);
		return theResult;
	}
}
