/*
 * Turns the copy-services data that a storage volume controller exposes over CIM into Relationship
 * and ConsistencyGroup objects. The public queries ask the LSStateMonitor held by the hardware
 * client to build an object path, fetch the matching CIMInstance, and pass it to the
 * buildRelationship or buildConsistencyGroup overloads. Every relationship overload ends in one
 * private builder. That builder picks a continuous or point-in-time relationship from the copy
 * type and turns the sync state into a pair-state string. Volume object paths become
 * SVCVolumeIdentification objects through getLocalVolume, which also reads the I/O group from the
 * LSMemoryMap. The class keeps no fields of its own and gets the state monitor again from the
 * hardware client on each call.
 */
package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.storage.hw.HardwareException;
import com.ibm.storage.hw.cim.CIMHardwareClient;
import com.ibm.storage.hw.cim.CIMStateProcessor;
import com.ibm.storage.hw.common.ConsistencyGroup;
import com.ibm.storage.hw.common.Relationship;
import com.ibm.storage.hw.common.VolumeIdentification;
import com.ibm.storage.hw.common.svc.SVCContinuousRelationship;
import com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCGenericRelationship;
import com.ibm.storage.hw.common.svc.SVCPITRelationship;
import com.ibm.storage.hw.common.svc.SVCSyncConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.LSMemoryMap;
import com.ibm.storage.hw.results.QueryConsistencyGroupResult;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Extends the base state processor with logic for additional Storage
 * Volume controller functions.
 * 
 * @see com.ibm.storage.hw.cim.CIMStateProcessor
 */
public final class LSStateProcessor extends CIMStateProcessor {

    /**
     * Keeps no state of its own; the hardware client goes to the base class, and later calls reach
     * the state monitor and memory map through getHardwareClient().
     */
    public LSStateProcessor(
      CIMHardwareClient hardwareClient)
    {
        super(hardwareClient);
    }

    public Relationship[] getRelationships(VolumeIdentification theVolume)
      throws HardwareException {

        return null;
    }

    public Relationship getRelationship(VolumeIdentification sourceVolume,
                                        VolumeIdentification targetVolume)
      throws HardwareException {

        // The entry trace includes the hardware location so that log lines from several
        // controllers can be told apart.
        Trace.entry(this,"getRelationship(VolumeIdentification,VolumeIdentification)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") Entering method with source volume "+sourceVolume+
                    " and target volume "+targetVolume);

        // Both volumes are cast to the SVC type, so any other VolumeIdentification implementation
        // fails here with a ClassCastException.
        SVCVolumeIdentification sourceSVCVolume = (SVCVolumeIdentification) sourceVolume;
        SVCVolumeIdentification targetSVCVolume = (SVCVolumeIdentification) targetVolume;

        LSStateMonitor stateMonitor = (LSStateMonitor)getHardwareClient().getStateMonitor();

        CIMObjectPath sourceVolumeCOP = stateMonitor.
            createVolumeCOP(sourceSVCVolume.getSystemName(),sourceSVCVolume.getDeviceID());
        CIMObjectPath targetVolumeCOP = stateMonitor.
            createVolumeCOP(targetSVCVolume.getSystemName(),targetSVCVolume.getDeviceID());
        // The synchronous-copy association is tried first, so if the same pair also had a flash
        // copy association, the synchronous one would be returned.
        CIMObjectPath syncCOP = stateMonitor.
            createCIMSynchronization(sourceVolumeCOP,targetVolumeCOP,SVCCommandOptions.COPY_TYPE_SYNC_COPY);

        Trace.trace(8192L,this,
                    "getRelationship(VolumeIdentification,VolumeIdentification)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") Before getInstance for synchronous copy..."+syncCOP);
        CIMInstance volInstance = stateMonitor.getObjectInstance(syncCOP);
        // A null instance means the state monitor found no object at the synchronous-copy path, so
        // the same volume pair is tried again as a flash copy association.
        if (volInstance == null) {
            // This was not a synchronous COP, check for a flash COP.
            syncCOP = stateMonitor.
              createCIMSynchronization(sourceVolumeCOP,targetVolumeCOP,SVCCommandOptions.COPY_TYPE_FLASH_COPY);
            Trace.trace(8192L,this,
                        "getRelationship(VolumeIdentification,VolumeIdentification)",
                        "("+getHardwareClient().getHardwareLocation()+
                        ") Before getInstance for flash copy..."+syncCOP);
            volInstance = stateMonitor.getObjectInstance(syncCOP);
        }

        // Neither association exists, so the caller gets a relationship object in the "NO_STATE"
        // state rather than null.
        if (volInstance == null) {
            // There is no relationship between the source/target volume...
            // ...return an unestablished relationship
            Trace.exit(this,"getRelationship(VolumeIdentification,VolumeIdentification)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") There is no relationship for the " +
                    "source volume "+sourceSVCVolume+" -> target volume "+targetSVCVolume);
            return new SVCGenericRelationship(sourceSVCVolume, targetSVCVolume, "NO_STATE");
        }

        Trace.exit(this,"getRelationship(VolumeIdentification,VolumeIdentification)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") Exiting method with source volume "+sourceVolume+
                    " and target volume "+targetVolume);

        // Uses the overload that takes the volumes already known from the caller, so no key
        // parsing or memory-map lookup is needed to rebuild them.
        return buildRelationship(volInstance,sourceSVCVolume,targetSVCVolume);
    }

    public QueryConsistencyGroupResult queryConsistencyGroup(ConsistencyGroup consistencyGroup) {
        Trace.entry(this,"queryConsistencyGroup(ConsistencyGroup)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") Entering method with consistency group "+consistencyGroup);

        // Resets the group state to 0, and for synchronous groups the native state to -1, before
        // the lookup. A group that is not found then reports these values and not those of an
        // earlier query on the same object.
        consistencyGroup.setGroupState(0);
        if (consistencyGroup instanceof SVCSyncConsistencyGroup) {
            ((SVCSyncConsistencyGroup) consistencyGroup).
                setNativeState(-1);
        }

        LSStateMonitor stateMonitor = (LSStateMonitor)getHardwareClient().getStateMonitor();
        // The object path depends on both the group's copy type and its name, so the same name can
        // stand for different groups under different copy types.
        CIMObjectPath cGroupCOP = stateMonitor.
            createCGroupCOP(consistencyGroup.getCopyType(),consistencyGroup.getCGroupName());

        Trace.trace(8192L,this,
                    "queryConsistencyGroup(ConsistencyGroup)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") Before getInstance for consistency group: "+cGroupCOP);
        CIMInstance volInstance = stateMonitor.getObjectInstance(cGroupCOP);

        if (volInstance == null) {
            // Return an error message indicating the lack of consistency group.
            Trace.exit(this,"queryConsistencyGroup(ConsistencyGroup)",
                       "("+getHardwareClient().getHardwareLocation()+
                       ") There is no consistency group for the specified group "+consistencyGroup);
            // A missing group is reported through the result, not by an exception. The result
            // carries the message id and, as its arguments, the group's text and the hardware
            // location.
            return new QueryConsistencyGroupResult(consistencyGroup,
                                                   "IWNH1400E",
                                                   new String[] {consistencyGroup.toString(),
                                                                 getHardwareClient().getHardwareLocation()});
        }

        // buildConsistencyGroup changes and returns the same group object that was passed in, so
        // the caller's object is updated too.
        consistencyGroup = buildConsistencyGroup(volInstance, consistencyGroup);

        Trace.exit(this,"queryConsistencyGroup(ConsistencyGroup)",
                    "("+getHardwareClient().getHardwareLocation()+
                    ") Exiting method with consistency group "+consistencyGroup);

        return new QueryConsistencyGroupResult(consistencyGroup);
    }

    /**
     * Builds a relationship from a copy services CIM instance.
     * @param cimInstance The Storage Volume Controller copy services CIM object instance.
     * @return The relationship.
     */
    protected Relationship buildRelationship(CIMInstance cimInstance) {

        CIMObjectPath sourceSystem = null;
        CIMObjectPath targetSystem = null;

        // If either association property is missing, or has no value, the chained calls throw a
        // NullPointerException. The catch turns that into a trace and a null result. Because
        // sourceSystem is assigned first, the trace may show it set while targetSystem is still
        // null.
        try {
            sourceSystem = (CIMObjectPath)
                cimInstance.getProperty("SystemElement").getValue().getValue();
            targetSystem = (CIMObjectPath)
                cimInstance.getProperty("SyncedElement").getValue().getValue();
        } catch (NullPointerException ex) {
            Trace.exit(this, "buildRelationship(CIMInstance)",
                       "Exiting cause SystemElement ("+sourceSystem +
                       ") or SyncedElement ("+targetSystem+
                       ") were null with instance="+cimInstance.toString());
            return null;
        }

        SVCVolumeIdentification sourceVolume = null;
        // Only endpoints whose class is IBMTSSVC_StorageVolume are turned into volumes; any other
        // class leaves the variable null, and the method then returns null.
        if (sourceSystem.getObjectName().equals("IBMTSSVC_StorageVolume")) {
            sourceVolume = getLocalVolume(sourceSystem);
        }

        // Determine the identification of the target volume identification
        SVCVolumeIdentification targetVolume = null;
        if (targetSystem.getObjectName().equals("IBMTSSVC_StorageVolume")) {
            targetVolume = getLocalVolume(targetSystem);
        }

        // A relationship is built only when both endpoints are known local volumes; otherwise the
        // instance is traced and null is returned.
        if (sourceVolume != null && targetVolume != null) {

            return buildRelationship(cimInstance, sourceVolume, targetVolume);
        } else {
           Trace.exit(this, "buildRelationship(CIMInstance)",
                       "Exiting cause SystemElement ("+sourceSystem +
                       ") or SyncedElement ("+targetSystem+
                       ") were invalid with instance="+cimInstance.toString());
           return null;
        }
    }

    /**
     * Builds a relationship from a copy services CIM instance.
     * @param cimInstance The Storage Volume Controller copy services CIM instance.
     * @return The relationship.
     * @param sourceVolume The source volume in the relationship
     * @param targetVolume The target volume in the relationship
     */
    protected Relationship buildRelationship(CIMInstance cimInstance,
                                             SVCVolumeIdentification sourceVolume,
                                             SVCVolumeIdentification targetVolume) {

        Relationship relation;

        //
        // Get the COPY_TYPE & SYNC_STATE
        //
        int copyType = ((UnsignedInt16)cimInstance.
          getProperty("CopyType").getValue().getValue()).intValue();

        int copyState = ((UnsignedInt16)cimInstance.
          getProperty("SyncState").getValue().getValue()).intValue();

        //
        // Get the NATIVE_STATE
        //
        int nativeState =  -1;
        // NativeState is optional; any failure to read or cast it leaves the value at -1.
        try {
            nativeState = ((UnsignedInt16)cimInstance.
              getProperty("NativeState").getValue().getValue()).intValue();
        } catch (Exception e) {
            // assume nativeState is still -1
        }

        //
        // Get the WHEN_SYNCED (if it exists)
        //
        String whenSynced = null;
        // WhenSynced is optional; when absent or not a CIMDateTime, whenSynced stays null and the
        // relationship is built without it.
        try {
            whenSynced = ((CIMDateTime)cimInstance.
              getProperty("WhenSynced").getValue().getValue()).getDateTime();
        } catch (Exception ex) {
            // assume whenSynced is still null
        }

        relation = buildRelationship(sourceVolume,
                                     targetVolume,
                                     copyType,
                                     copyState,
                                     nativeState,
                                     whenSynced);
        return relation;
    }

    /**
     * Builds a relationship from a copy services SVC CIM object path.
     * @param syncCOP The synchronization CIM object path.
     * @param copyType The copy type of the relationship
     * @param copyState The current copy state of the relationship
     * @param nativeState The native state in the relationship (if applicable)
     * @param whenSynced The time when the relationship was synchronized
     * @return The relationship.
     */
    protected Relationship buildRelationship(CIMObjectPath syncCOP,
                                             int copyType,
                                             int copyState,
                                             int nativeState,
                                             String whenSynced) {

        Relationship relation = null;

        //
        // Get the SystemElement & SyncedElement from the SVCSynchronyCOP
        //
        CIMObjectPath sourceSystem = null;
        CIMObjectPath targetSystem = null;

        // Scans every key of the synchronization path. If a key name appears more than once, the
        // last SystemElement or SyncedElement found wins.
        Vector keyList = syncCOP.getKeys();
        int keySize = keyList.size();
        for (int i = 0; i < keySize; i++) {
            CIMProperty property = (CIMProperty) keyList.get(i);
            if (property.getName().equals("SystemElement")) {
                sourceSystem = buildCOPFromCIMProperty(property);
            } else if (property.getName().equals("SyncedElement")) {
                targetSystem = buildCOPFromCIMProperty(property);
            }
        }

        // Both association keys must be present before any volume lookup is done; a path missing
        // either one yields null.
        if (sourceSystem != null && targetSystem != null) {

            SVCVolumeIdentification sourceVolume = null;
            // Same endpoint rule as the CIMInstance overload: only IBMTSSVC_StorageVolume
            // endpoints are resolved through getLocalVolume.
            if (sourceSystem.getObjectName().equals("IBMTSSVC_StorageVolume")) {
                sourceVolume = getLocalVolume(sourceSystem);
            }

            // Determine the identification of the target volume identification
            SVCVolumeIdentification targetVolume = null;
            if (targetSystem.getObjectName().equals("IBMTSSVC_StorageVolume")) {
                targetVolume = getLocalVolume(targetSystem);
            }
            if (sourceVolume != null && targetVolume != null) {

                relation = buildRelationship(sourceVolume,
                                             targetVolume,
                                             copyType,
                                             copyState,
                                             nativeState,
                                             whenSynced);
            } else {
               Trace.exit(this, "buildRelationship(CIMInstance)",
                           "Exiting cause SystemElement ("+sourceSystem +
                           ") or SyncedElement ("+targetSystem+
                           ") were invalid with instance="+syncCOP.toString());
               relation = null;
            }
        } else {
            Trace.exit(this, "buildRelationship(CIMObjectPath)",
                       "Exiting cause SystemElement ("+sourceSystem +
                       ") or SyncedElement ("+targetSystem+
                       ") were null with syncCOP="+syncCOP.toString());
            relation = null;
        }

        return relation;
    }

    private Relationship buildRelationship(SVCVolumeIdentification origionalSourceVolume,
                                           SVCVolumeIdentification origionalTargetVolume,
                                           int copyType,
                                           int copyState,
                                           int nativeState,
                                           String whenSynced) {


        Relationship rel = null;
        // The relationship gets newly built SVCVolumeIdentification objects made from the
        // arguments rather than the argument objects themselves.
        SVCVolumeIdentification sourceVolume = new SVCVolumeIdentification(origionalSourceVolume);
        SVCVolumeIdentification targetVolume = new SVCVolumeIdentification(origionalTargetVolume);

        // Copy types 2 and 3 are continuous copies, all others are point-in-time
        if (copyType == 2
            || copyType == 3 ) {

            rel = new SVCContinuousRelationship(sourceVolume, targetVolume);

            // Set the native state
            ((SVCContinuousRelationship)rel).setNativeState(nativeState);
            
            // The same number can mean different things in each branch: copyState 4 is "DEFINED"
            // here but "PIT_PREPARED" for point-in-time copies.
            if (copyState == 4) {
                rel.setPairState("DEFINED");
            } else if (copyState == 5) {
                rel.setPairState("SYNCHRONIZING");
            } else if (copyState == 6) {
                rel.setPairState("DUPLEX");
            } else if (copyState == 12) {
                rel.setPairState("BROKEN");
            } else if (copyState == 13) {
                rel.setPairState("SUSPENDED");
            } else if (copyState == 33025) {
                rel.setPairState("FRACTURED_IDLE");
            } else {
                // An unknown continuous state only writes a trace. The pair state is left unset,
                // but the raw number is still stored as the source and target state below.
                Trace.trace(8192L,this,
                        "buildRelationship(SVCVolumeIdentification,SVCVolumeIdentification,int,int)",
                        "("+getHardwareClient().getHardwareLocation()+
                        ") Invalid continuous copy state "+copyState);
            }
        } else {
            rel = new SVCPITRelationship(sourceVolume, targetVolume);

            // Any copy type other than 2 or 3, including unknown ones, lands here and is treated
            // as point in time.
            if (copyState == 2) {
                rel.setPairState("DEFINED");
            } else if (copyState == 3) {
                rel.setPairState("PIT_PREPARING");
            } else if (copyState == 4) {
                rel.setPairState("PIT_PREPARED");
            } else if (copyState == 5) {
                rel.setPairState("PIT_ESTABLISHED");
            } else if (copyState == 11) {
                rel.setPairState("PIT_IDLE");
            } else if (copyState == 12) {
                rel.setPairState("PIT_BROKEN");
            } else if (copyState == 32769) {
                rel.setPairState("PIT_STOPPED");
            } else {
                // As in the continuous branch, an unknown state leaves the pair state unset and is
                // only traced.
                Trace.trace(8192L,this,
                        "buildRelationship(SVCVolumeIdentification,SVCVolumeIdentification,int,int)",
                        "("+getHardwareClient().getHardwareLocation()+
                        ") Invalid point-in-time copy state "+copyState);
            }
        }

        // Set copy type and state
        rel.setCopyType(copyType);
        // The source and target states both receive the same raw sync state, because the CIM
        // association reports one state for the pair.
        rel.setSourceState(copyState);
        rel.setTargetState(copyState);

        return rel;
    }

    /**
     * Builds a consistency group from a copy services CIM instance.
     * @param cimInstance The Storage Volume Controller copy services CIM object instance.
     * @return The instantiated consistency group.
     */
    protected ConsistencyGroup buildConsistencyGroup(CIMInstance cimInstance,
                                                     ConsistencyGroup consistencyGroup) {

        // Status is read as an unsigned 32-bit value, unlike the 16-bit relationship states, and
        // becomes the group state. A missing Status property throws a NullPointerException that
        // goes to the caller.
        int copyState = ((UnsignedInt32)cimInstance.
          getProperty("Status").getValue().getValue()).intValue();

        // get the NATIVE_STATE (if it exists)
        int nativeState =  -1;
        // For groups that are not SVCSyncConsistencyGroup, the cast throws inside the try and the
        // catch swallows it, so only synchronous groups get their native state set here. A missing
        // NativeState likewise leaves the group's native state untouched.
        try {
            nativeState = ((UnsignedInt16)cimInstance.
              getProperty("NativeState").getValue().getValue()).intValue();
            ((SVCSyncConsistencyGroup) consistencyGroup).setNativeState(nativeState);
        } catch (Exception e) {
            // assume nativeState is still -1
        }

        // The group state is set after the native-state attempt, so it is applied even when
        // reading NativeState fails.
        consistencyGroup.setGroupState(copyState);
        return consistencyGroup;
    }

    /**
     * Builds a consistency group from a copy services SVC CIM instance.
     * @param cGroupCOP The Synchronized Set CIM object path.
     * @param copyState The copy state of the consistency group (status)
     * @param nativeState The native state of the consistency group (if applicable)
     * @return The instantiated consistency group.
     */
    protected ConsistencyGroup buildConsistencyGroup(CIMObjectPath cGroupCOP,
                                                     int copyState,
                                                     int nativeState) {

        if (cGroupCOP == null) {
            Trace.exit(this, "buildRelationship(CIMObjectPath)",
                       "Exiting cause the consistency group COP was null");
            return null;
        }

        ConsistencyGroup consGroup;
        String instanceID = null;

        // Takes the value of the InstanceID key from the group path; if it appears more than once,
        // the last one is used.
        Vector keyList = cGroupCOP.getKeys();
        int keySize = keyList.size();
        for (int i = 0; i < keySize; i++) {
            CIMProperty property = (CIMProperty) keyList.get(i);
            if (property.getName().equals("InstanceID")) {
                instanceID = (String) property.getValue().getValue();
            }
        }

        if (instanceID == null) {
             Trace.exit(this,"buildRelationship(CIMObjectPath)",
                        "Exiting cause the InstanceID from"+
                        " the consistency group COP was null"+
                        " with cGroupCOP="+cGroupCOP.toString());
            return null;
        }

        // The system name is the text before the first colon, so an InstanceID of "abc:5" gives
        // "abc". An InstanceID with no colon is used whole as the system name, while the full
        // InstanceID is still passed to the group.
        StringTokenizer strTokenInstanceID =
            new StringTokenizer(instanceID, ":");
        String systemName = strTokenInstanceID.nextToken();

        consGroup = null;
        // The path's class name decides the group type. Only synchronous-copy sets receive the
        // native state; flash-copy sets ignore that argument.
        if (cGroupCOP.getObjectName().equals("IBMTSSVC_FlashCopySynchronizedSet")) {
            consGroup = new SVCFCConsistencyGroup(systemName, instanceID);
        } else if (cGroupCOP.getObjectName().equals("IBMTSSVC_SyncCopySynchronizedSet")) {
            consGroup = new SVCSyncConsistencyGroup(systemName, instanceID);
            ((SVCSyncConsistencyGroup) consGroup).setNativeState(nativeState);
        }
        consGroup.setGroupState(copyState);
        return consGroup;
    }

    /**
     * Converts a CIM object path to a com.ibm.storage.hw.common.svc.SVCVolumeIdentification
     * @param volumeCOP the CIM object path to convert
     * @return the Volume Identification
     */
    private SVCVolumeIdentification getLocalVolume(CIMObjectPath volumeCOP) {
        // A null path gives a null volume, which the callers treat as an endpoint that could not
        // be resolved.
        if (volumeCOP == null) return null;

        LSStateMonitor stateMonitor = (LSStateMonitor)getHardwareClient().getStateMonitor();

        // System name and device ID keep these starting values unless the path has the matching
        // keys.
        SVCVolumeIdentification theVolume = new SVCVolumeIdentification("null","-1",-1);

        Vector keys = volumeCOP.getKeys();
        for (int i=0; i<keys.size(); i++) {
            CIMProperty prop = (CIMProperty)keys.get(i);
            // DeviceID is a string key and goes through Integer.parseInt, so a value that is not a
            // number throws NumberFormatException to the caller.
            if (prop.getName().equals("SystemName")) {
                theVolume.setSystemName((String)prop.getValue().getValue());
            } else if (prop.getName().equals("DeviceID")) {
                theVolume.setDeviceID(
                  Integer.parseInt((String)prop.getValue().getValue()));
            }
        }

        // lookup the iogroup for this volume
        theVolume.setIOGroup(
            ((LSMemoryMap) stateMonitor.getMemoryMap()).
                    getIOGroupFromVolume(theVolume.getSystemName(), theVolume.getDeviceID()));

        return theVolume;
    }
}
