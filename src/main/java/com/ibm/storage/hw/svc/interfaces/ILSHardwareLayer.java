/*
 * Declares the copy-service operations a client calls remotely over Java RMI: the fc and sync copy
 * commands on volumes or on consistency groups, a partnership path command, and queries for
 * relationships, consistency groups and paths. Every method declares RemoteException, as RMI
 * requires of a Remote interface. Arguments and results cross by serialization, which
 * RelationshipResult and SVCPathQueryResult allow by implementing Serializable. Both of those
 * carry a message key plus a nested result array of their own type.
 */
package com.ibm.storage.hw.svc.interfaces;

import com.ibm.storage.hw.DeviceServerMapping;
import com.ibm.storage.hw.common.ConsistencyGroup;
import com.ibm.storage.hw.common.svc.FCCGFlags;
import com.ibm.storage.hw.common.svc.FCFlags;
import com.ibm.storage.hw.common.svc.PathFlags;
import com.ibm.storage.hw.common.svc.SVCContinuousRelationship;
import com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCPITRelationship;
import com.ibm.storage.hw.common.svc.SVCPathIdentification;
import com.ibm.storage.hw.common.svc.SVCSyncConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.common.svc.SyncCGFlags;
import com.ibm.storage.hw.common.svc.SyncFlags;
import com.ibm.storage.hw.results.CommandResult;
import com.ibm.storage.hw.results.QueryConsistencyGroupResult;
import com.ibm.storage.hw.results.RelationshipResult;
import com.ibm.storage.hw.results.svc.SVCPathQueryResult;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote copy services interface of the SVC hardware layer.
 */
public interface ILSHardwareLayer extends Remote
{
    CommandResult fcCommand(DeviceServerMapping[] location, FCFlags flags, SVCVolumeIdentification[] sourceVolume,
                            SVCVolumeIdentification[] targetVolume) throws RemoteException;

    /**
     * The group commands take one DeviceServerMapping, one group and one relationship, whereas
     * fcCommand and syncCopyCommand take arrays of mappings and of source and target volumes.
     */
    CommandResult fcCGroupCommand(DeviceServerMapping location, FCCGFlags flags, SVCFCConsistencyGroup cGroup,
                                  SVCPITRelationship relationship) throws RemoteException;

    CommandResult syncCopyCommand(DeviceServerMapping[] location, SyncFlags flags, SVCVolumeIdentification[] sourceVolume,
                                  SVCVolumeIdentification[] targetVolume) throws RemoteException;

    CommandResult syncCopyCGroupCommand(DeviceServerMapping location, SyncCGFlags flags, SVCSyncConsistencyGroup cGroup,
                                        SVCContinuousRelationship relationship) throws RemoteException;

    CommandResult pathCommand(DeviceServerMapping location, PathFlags flags, SVCPathIdentification thePath) throws RemoteException;

    RelationshipResult queryRelationships(DeviceServerMapping[] location, SVCVolumeIdentification[] sourceVolumes,
                                          SVCVolumeIdentification[] targetVolumes) throws RemoteException;

    QueryConsistencyGroupResult queryConsistencyGroup(DeviceServerMapping location, ConsistencyGroup consistencyGroup) throws RemoteException;

    SVCPathQueryResult queryPaths(DeviceServerMapping[] location, SVCPathIdentification[] thePaths) throws RemoteException;
}
