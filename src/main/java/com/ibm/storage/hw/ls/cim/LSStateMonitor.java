package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMEvent;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.storage.hw.CommandThreadPool;
import com.ibm.storage.hw.DeviceMemoryMap;
import com.ibm.storage.hw.ElementCatalogPopulator;
import com.ibm.storage.hw.cim.CIMHardwareClient;
import com.ibm.storage.hw.cim.CIMIndicationMonitor;
import com.ibm.storage.hw.cim.CIMStateMonitor;
import com.ibm.storage.hw.ec.svc.SVCECConstants;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.LSMemoryMap;

/**
 * The Storage Virtualization specific state monitor implementation.
 */
public final class LSStateMonitor extends CIMStateMonitor {
	private LSMemoryMap			memoryMap = null;
	private SVCIndicationMonitor	indicationMonitor = null;
	
	// Tracks the handler used to receive and propagate indications.
	private SVCIndicationHandler indicationHandler = null;

	/**
	 * Creates the state monitor for the given hardware client.
	 */
	public LSStateMonitor(LSHardwareClient theHW, int notificationPort) {
		// The populator passed to the superclass is built here. createECPopulator builds a
		// separate one each time it is called.
		super(theHW, new LSElementCatalogPopulator(theHW), notificationPort);

		memoryMap = new LSMemoryMap();

		indicationHandler = new SVCIndicationHandler(this);
	}

	// Created lazily on first use.
	protected CIMIndicationMonitor getIndicationMonitor() {
		// The notification port comes from the client, not from the constructor argument. Later
		// calls return the same monitor.
		if (indicationMonitor == null)
			indicationMonitor = new SVCIndicationMonitor(this, ((CIMHardwareClient)getHardwareClient()).getNotificationPort());

		return indicationMonitor;
	}

	protected ElementCatalogPopulator createECPopulator() {
		return new LSElementCatalogPopulator((LSHardwareClient)getHardwareClient());
	}

	/**
	 * Returns the device type managed by this state monitor.
	 * @return an instance identifier for the device type managed by the state monitor
	 */
	public String getHardwareDeviceType() {
		return SVCECConstants.deviceTypeConstant();
	}

	// Used to terminate the device specific activities.
	protected void shutDownDeviceSpecific() {
		// The monitor shuts down when its client stops for good: stop the indication handler's threads.
		CommandThreadPool handlerPool = indicationHandler.getIndicationHandlerThreadPool();
		// When the handler has no pool, shutdown stops nothing.
		if (handlerPool != null)
			handlerPool.stopThreads();
	}
		
	protected CIMObjectPath createVolumeCOP(String systemName, int deviceID) {
		CIMObjectPath cop = new CIMObjectPath("IBMTSSVC_StorageVolume",((CIMHardwareClient)getHardwareClient()).getNameSpace());
		cop.addKey("SystemCreationClassName", new CIMValue("IBMTSSVC",new CIMDataType(CIMDataType.STRING)));
		cop.addKey("SystemName", new CIMValue(systemName,new CIMDataType(CIMDataType.STRING)));
		cop.addKey("CreationClassName", new CIMValue("IBMTSSVC_StorageVolume",new CIMDataType(CIMDataType.STRING)));
		// DeviceID is keyed as the decimal string of the number, for example 5 becomes "5".
		cop.addKey("DeviceID", new CIMValue(new Integer(deviceID).toString(),new CIMDataType(CIMDataType.STRING)));
		return cop;
	}

	protected CIMObjectPath createCIMSynchronization(CIMObjectPath source, CIMObjectPath target, int copyType) {
		// Only the sync copy type selects the SyncCopy class. Every other copy type maps to the
		// FlashCopy class.
		CIMObjectPath pair = new CIMObjectPath(copyType == SVCCommandOptions.COPY_TYPE_SYNC_COPY ? "IBMTSSVC_SyncCopyStorageSynchronized" : "IBMTSSVC_FlashCopyStorageSynchronized",((CIMHardwareClient)getHardwareClient()).getNameSpace()); // NOI18N
		pair.addKey("SystemElement", new CIMValue(source,CIMDataType.getPredefinedType(CIMDataType.REFERENCE))); // NOI18N
		pair.addKey("SyncedElement", new CIMValue(target,CIMDataType.getPredefinedType(CIMDataType.REFERENCE))); // NOI18N
		return pair;
	}
	
	protected CIMObjectPath createCGroupCOP(int copyType, String groupName) {
		// This test is the reverse of the one above: only the flash copy type yields the FlashCopy
		// set, and any other type yields the SyncCopy set.
		String groupType = (copyType == SVCCommandOptions.COPY_TYPE_FLASH_COPY?"IBMTSSVC_FlashCopySynchronizedSet":"IBMTSSVC_SyncCopySynchronizedSet");
		CIMObjectPath cgroup = new CIMObjectPath(groupType,((CIMHardwareClient)getHardwareClient()).getNameSpace());
		cgroup.addKey("InstanceID", new CIMValue(groupName,CIMDataType.getPredefinedType(CIMDataType.STRING))); // NOI18N
		// The copy type number is sent as an unsigned 16-bit key.
		cgroup.addKey("CopyType",new CIMValue(new UnsignedInt16(copyType),CIMDataType.getPredefinedType(CIMDataType.UINT16)));
		return cgroup;
	}

	public void indicationOccured(CIMEvent event) {
		// Hands the indication to the handler's thread pool and waits for its result.
		int handler = indicationHandler.getIndicationHandlerThreadPool().issueCommand(new Object[]{ event });
		// A negative handle means no handler was free, so the indication is only traced and never
		// processed.
		if (handler < 0) {
			Trace.trace(2048L, this, "indicationOccured(CIMEvent)", "(" + getHardwareClient().getHardwareLocation() + ") Couldn't find a free indication handler to handle the indication that occured: " + event);
		} else {
			// The returned result is not used.
			indicationHandler.getIndicationHandlerThreadPool().getWorkResult(handler);
		}
	}

	/**
	 * @return the memory map for the device managed by this state monitor, this should be constant for the lifetime of this object
	 * @see com.ibm.storage.hw.DeviceMemoryMap
	 */
	public DeviceMemoryMap getMemoryMap() {
		// Always the same map created in the constructor.
		return memoryMap;
	}
}
