package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.UnsignedInt64;
import com.ibm.storage.hw.DeviceMemoryMapException;
import com.ibm.storage.hw.cim.CIMElementCatalogPopulator;
import com.ibm.storage.hw.common.VolumeBuildException;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.ec.svc.SVCECConstants;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.LSMemoryMap;
import com.ibm.storage.management.ec.common.Element;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * The LSVolumeElementCatalogPopulator instance is responsible for managing the
 * population of the volume portion of the Element Catalog for the LS
 * controllers.
 */
final class LSVolumeElementCatalogPopulator extends
		CIMElementCatalogPopulator {

	/**
	 * The cached Map of Elements representing the LS volumes defined
	 */
	private Map volumeElementMap = null;

	/**
	 * Whether one complete population session has occurred since
	 * construction
	 */
	private boolean hasInitialized = false;

	/**
	 * Constructor.
	 * 
	 * @param hardwareClient
	 *            A pointer to the parent client responsible for this populator
	 */
	public LSVolumeElementCatalogPopulator(LSHardwareClient hardwareClient) {
		// The volume map outlives single population runs; each run is compared against it to find
		// removed volumes.
		super(hardwareClient);

		// Initialize the Map
		volumeElementMap = new Hashtable();
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#specificRefresh()
	 */
	protected synchronized void specificRefresh() {
		// Don't need to do anything here for LS
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#specificCimClientRefresh()
	 */
	protected void specificCimClientRefresh() {
		// No need to do anything for the LS cim client refresh
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#specificStopThread()
	 */
	protected synchronized void specificStopThread() {
		// No need to do anything for the LS thread stop.
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#specificElementCatalogEvent()
	 */
	protected void specificElementCatalogEvent() {
		// No need to do anything for the LS regardless of the event type
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#threadName()
	 */
	protected String threadName() {
		return "LSVolumeElementCatalogPopulator";
	}

	/**
	 * Create a new Element representing the volume provided.
	 * 
	 * @param theVolume
	 *            The SVCVolumeIdentification instance representing the volume
	 * @param elementNickname
	 *            The hardware nickname of the volume.
	 * 
	 * @return The Element instance representing the LS volume.
	 */
	protected Element createElement(SVCVolumeIdentification theVolume,
			String elementNickname) {
		// The element ID is the volume's string form, which removeFromBitmap parses back through
		// the String constructor, so the two forms must round-trip.
		return new Element(theVolume.toString(), getParentElementID(theVolume),
				elementNickname, SVCECConstants.volumeConstant(),
				SVCECConstants.deviceTypeConstant(), true, theVolume
						.getCapacity(), theVolume.getCapacityUnit(),
				getHardwareClient().getTheService().getServiceName(), true,
				null);
	}

	/**
	 * Construct the appropriate parent Element ID for the given volume
	 * 
	 * @param theVolume
	 *            The SVCVolumeIdentification instance representing the volume
	 * 
	 * @return The properly formatted Element ID of the volume's parent
	 */
	protected String getParentElementID(SVCVolumeIdentification theVolume) {
		// The parent of the volume is of the following format: <deviceType>:<ioGroup>:<systemName>:<ioGroupID>
		return new StringBuffer().append(SVCECConstants.deviceTypeConstant()).append(":")
				.append(SVCECConstants.ioGroupConstant()).append(":").append(
						theVolume.getSystemName()).append(":").append(
						theVolume.getIOGroup()).toString();
	}

	/**
	 * Remove the volume from the memory map
	 * 
	 * @param theElement The Element instance representing the LS volume
	 */
	protected void removeFromBitmap(Element theElement) {
		SVCVolumeIdentification volume = null;

		try {
			// An element ID that does not parse is traced, and the memory map is left unchanged.
			volume = new SVCVolumeIdentification(theElement.getElementID());
		} catch (VolumeBuildException ex) {
			Trace.trace(
					2048L,
					this,
					"removeFromBitmap(Element)",
					"(" + hardwareLocation
							+ ") Error building the volume from the given elementID "
							+ theElement.getElementID() + ": "
							+ ex.getMessage());

			return;
		}

		LSMemoryMap memoryMap = getMemoryMap();

		// Without a memory map nothing is removed, and no error is reported.
		if (memoryMap != null) {
			try {
				memoryMap.removeVolume(volume.getSystemName(), volume
						.getIOGroup(), volume.getDeviceID());
			} catch (DeviceMemoryMapException ex) {
				// Failure to remove the volume is ignored
			}
		}
	}

	/**
	 * Get the LS Memory Map utility instance
	 */
	private LSMemoryMap getMemoryMap() {
		return (LSMemoryMap) getHardwareClient()
				.getStateMonitor().getMemoryMap();
	}

	/**
	 * Populate the Element Catalog with the current set of Volumes on the LS
	 * storage controller.
	 * 
	 * @param elementsToAdd
	 *            The List to which the volume Elements to add can be added
	 * @param elementsToRemove
	 *            The List to which the volume Elements to remove can be added
	 * @return Whether the specific population was successfully completed (does
	 *         not include continuation checks)
	 */
	public boolean startSpecificPopulation(List elementsToAdd,
			List elementsToRemove) {
		// A stopped populator reports failure without querying the CIMOM.
		if (!isRunning()) {
			return false;
		}

		if (!hasInitialized) {
			Trace.trace(
					8192L,
					this,
					"startSpecificPopulation()",
					"(" + hardwareLocation
							+ ") Querying all Volumes from CIMOM...");
		}

		LSHardwareClient hwClient = (LSHardwareClient) getHardwareClient();

		CIMObjectPath copToEnum = new CIMObjectPath(
				"IBMTSSVC_StorageVolume", hwClient.getNameSpace());

		Enumeration enumeration = null;

		try {
			// Any failure while enumerating, including errors as well as exceptions, ends this run
			// as unsuccessful, with both lists untouched.
			enumeration = hwClient.enumInstances(copToEnum, true, false);
		} catch (Throwable ex) {
			Trace.exception(this, "startSpecificPopulation()", ex);
			return false;
		}

		final Map elementCheck = new Hashtable();

		// The running check lets a stop request end the loop part way through the enumeration.
		while (enumeration.hasMoreElements() && isRunning()) {
			CIMInstance instance = (CIMInstance) enumeration.nextElement();

			String currentCluster = (String) instance
					.getProperty("SystemName").getValue()
					.getValue();
			String currentGroup = (String) instance.getProperty(
					"GroupID").getValue().getValue();
			String currentNickname = (String) instance.getProperty(
					"ElementName").getValue().getValue();
			String deviceID = (String) instance.getProperty(
					"DeviceID").getValue().getValue();
			// A DeviceID that is not numeric throws NumberFormatException, which is not caught
			// here.
			int volumeID = Integer.parseInt(deviceID);

			SVCVolumeIdentification theVolume = new SVCVolumeIdentification(
					currentCluster, currentGroup, volumeID);

			long blockSize = ((UnsignedInt64) instance.getProperty(
					"BlockSize").getValue().getValue())
					.longValue();
			long numBlocks = ((UnsignedInt64) instance.getProperty(
					"NumberOfBlocks").getValue().getValue())
					.longValue();

			// Capacity is in bytes, for example a block size of 512 times 2,097,152 blocks gives
			// 1,073,741,824 bytes.
			theVolume.setCapacity(blockSize * numBlocks);
			theVolume.setCapacityUnit("Bytes");

			Element volumeElement = createElement(theVolume, currentNickname);

			// Within one run the first element with a given ID is kept, and later duplicates are
			// ignored.
			if (!elementCheck.containsKey(volumeElement.getElementID())) {
				elementCheck.put(volumeElement.getElementID(), volumeElement);
			}

			// Add this to the central list of Volumes if it hasn't been
			// obtained yet
			if (!volumeElementMap.containsKey(volumeElement.getElementID())) {
				volumeElementMap.put(volumeElement.getElementID(),
						volumeElement);
			}

			LSMemoryMap memoryMap = getMemoryMap();

			// The containment check and the add are made under the map's lock, so other code
			// holding the same lock sees no volume in between.
			synchronized (memoryMap) {
				boolean containsVolume = false;

				try {
					containsVolume = memoryMap.containsVolume(currentCluster,
							currentGroup, theVolume.getDeviceID());
				} catch (DeviceMemoryMapException ex) {
					debugMessage("startPopulation()",
							"Exception with containsVolume check for "
									+ theVolume + ": " + ex.getMessage());
				}

				// Newness is decided by the memory map, not the cached element map; a failed
				// containment check counts as absent, so the volume is added and reported again.
				if (!containsVolume) {
					try {
						memoryMap.addVolume(currentCluster, currentGroup,
								theVolume.getDeviceID());
					} catch (DeviceMemoryMapException ex) {
						debugMessage("startPopulation()",
								"Exception with adding volume " + theVolume
										+ " to memory map: " + ex.getMessage());
					}

					// The element is reported as added even if adding it to the memory map failed.
					elementsToAdd.add(volumeElement);
				}
			}
		}

		enumeration = null;

		// A run stopped part way has seen only some volumes, so computing removals now would
		// report the unseen ones as deleted.
		if (!isRunning()) {
			return false;
		}

		// Find out what has been removed since we last ran
		elementsToRemove.addAll(Arrays.asList(checkForRemovedElements(
				volumeElementMap, elementCheck)));

		// The summary is logged once per initialization, and resetInitialization allows it again.
		if (!hasInitialized) {
			hasInitialized = true;

			Trace.trace(
					2048L,
					this,
					"startSpecificPopulation()",
					"("
							+ hwClient.getHardwareLocation()
							+ ") Hardware client has been fully initialized with "
							+ elementCheck.size() + " volumes.");

			// The count is the number of distinct volume element IDs seen in this run.
			Trace.message("IWNH0006I", new String[] {
					Integer.toString(elementCheck.size()),
					hwClient.getHardwareLocation() });
		}

		return true;
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#resetInitialization()
	 */
	protected void resetInitialization() {
		hasInitialized = false;
	}

	/**
	 * @see com.ibm.storage.hw.cim.CIMElementCatalogPopulator#checkInitialization()
	 */
	protected boolean checkInitialization() {
		return hasInitialized;
	}

	/**
	 * A helper method to provide cleaner debug message calls.
	 * 
	 * @param methodName
	 *            The name of the method indicating where the debug message
	 *            originated
	 * @param message
	 *            The condensed message text describing the debug message
	 */
	private void debugMessage(String methodName, String message) {
		Trace.trace(4096L, this, methodName, message);
	}
}
