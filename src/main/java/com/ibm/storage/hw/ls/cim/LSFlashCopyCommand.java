package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMObjectPath;
import com.ibm.storage.hw.cim.CIMCommandProcessorStartupException;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.results.CommandResult;

/**
 * Takes in commands from the Command Framework and routes them over
 * to the CIMOM for execution.
 * 
 */
final class LSFlashCopyCommand extends LSCommandProcessor
{
    LSFlashCopyCommand(LSHardwareClient hardwareClient) throws CIMCommandProcessorStartupException
    {
        // Startup problems in the parent processor surface as CIMCommandProcessorStartupException
        // from this constructor.
        super(hardwareClient);
    }
    
    private CIMObjectPath createFCPairCOP(SVCVolumeIdentification sourceVolume, SVCVolumeIdentification targetVolume)
    {
        // The pair path for a source and target volume uses the CIM class
        // IBMTSSVC_FlashCopyStorageSynchronized. modifyFlashCopy and modifyFlashCopyGroup both use
        // this class.
        return createPairCOP("IBMTSSVC_FlashCopyStorageSynchronized", sourceVolume, targetVolume);
    }
    
    /**
     * Starts a flashcopy pairing and added to an existing consistency
     * group.
     * 
     * @param consistencyGroup The name of the consistency group that 
     *                         the flash copy pair will be added to.
     * @param backgroundCopyRate The rate that the schedule copy will be
     *                           completed.
     * @param sourceVolume The source volume for which the replicated
     *                     source volume is to reside.
     * @param targetVolume The target volume that is to be replicated for
     *                     the related source volume.
     * 
     * @return A CommandResult object will be returned indicating the
     *         success or failure of the command.
     */
    public CommandResult createFlashCopy(String consistencyGroup, int backgroundCopyRate, SVCVolumeIdentification sourceVolume, SVCVolumeIdentification targetVolume)
    {
        // The copy type is always flash copy here, and the boolean argument is fixed at false.
        return attachReplica(SVCCommandOptions.COPY_TYPE_FLASH_COPY, consistencyGroup, backgroundCopyRate, false, sourceVolume, targetVolume);
    }
    
    /**
     * Modifies a flashcopy pair relationship.
     * 
     * @param commandOperation The modification operate that will be performed
     *                         on the flashcopy relationship.
     * @param force Whether or not to force the operation.
     * @param sourceVolume The source volume for the backup replication relationship,
     *                     also called the primary volume.
     * @param targetVolume The backup or target volume.
     * 
     * @return A CommandResult object will be returned indicating the
     *         success or failure of the command.
     */
    public CommandResult modifyFlashCopy(int commandOperation, boolean force, SVCVolumeIdentification sourceVolume, SVCVolumeIdentification targetVolume)
    {
        // The pair path is always built from both volumes. The fixed false arguments and the
        // caller's force flag go to modifySynchronization unchanged.
        return modifySynchronization(commandOperation,
                                     createFCPairCOP(sourceVolume, targetVolume),
                                     sourceVolume, targetVolume,
                                     false,
                                     force, false, false);
    }
    
    /**
     * Creates a consistency group for a set of flash copy relationships.
     * 
     * @param clusterName The name of the cluster for which the consistency
     *                    group will be created on.
     * @param consistencyGroupName The name of the newly created consistency group.
     * 
     * @return A CommandResult object will be returned indicating the
     *         success or failure of the command.
     */
    public CommandResult createFlashCopyGroup(String clusterName, String consistencyGroupName)
    {
        // The copy type is fixed to flash copy, and null is passed as the last argument.
        return createSynchronizationGroup(clusterName, SVCCommandOptions.COPY_TYPE_FLASH_COPY, consistencyGroupName, null);
    }
    
    /**
     * Adds or removes flash copy pairs to a consistency group.
     * 
     * @param clusterName The name of the cluster that the consistency group is
     *                    located on.
     * @param commandOperation The specific operation to perform on the
     *                         consistency group.
     * @param consistencyGroupName The name of the consistency group for which
     *                             the membership update will take place.
     * @param force Whether or not the operation should be forced.
     * @param sourceVolume The primary or source volume for the backup relationship.
     * @param targetVolume The backup or target volume for the primary volume.
     * 
     * @return A CommandResult object will be returned indicating the
     *         success or failure of the command.
     */
    public CommandResult modifyFlashCopyGroup(String clusterName,
                                              int commandOperation,
                                              String consistencyGroupName,
                                              boolean force,
                                              SVCVolumeIdentification sourceVolume,
                                              SVCVolumeIdentification targetVolume)
    {
        // The state monitor resolves the group name to a path. If no path comes back, the method
        // returns IWNH1400E with the group name and hardware location, and no group command is
        // sent.
        CIMObjectPath syncGroup = ((LSStateMonitor)getHardwareClient().getStateMonitor()).createCGroupCOP(SVCCommandOptions.COPY_TYPE_FLASH_COPY, consistencyGroupName);
        if (syncGroup == null)
        {
            return new CommandResult("IWNH1400E",
                                     new String[]{consistencyGroupName,
                                                  getHardwareClient().getHardwareLocation()});
        }
        
        CIMObjectPath pairStorageSync = null;
        // A pair path is built only when both volumes are given. Otherwise null is passed as the
        // pair.
        if ((sourceVolume != null) && (targetVolume != null))
        {
           pairStorageSync = createFCPairCOP(sourceVolume, targetVolume);            
        }

        return modifySynchronizationGroup(clusterName,
                                          commandOperation,
                                          syncGroup,
                                          pairStorageSync,
                                          false,
                                          force,
                                          false, false,
                                          SVCCommandOptions.COPY_TYPE_FLASH_COPY,
                                          consistencyGroupName);
    }
    
    /**
     * Removes a flash copy consistency group.
     * 
     * @param clusterName The name of the cluster that the consistency group is
     *                    on.
     * @param forceDelete Whether or not the operation should be forced.
     * @param consistencyGroupName The name of the consistency group that is to be
     *                             removed.
     * 
     * @return A CommandResult object will be returned indicating the
     *         success or failure of the command.
     */
    public CommandResult deleteFlashCopyGroup(String clusterName, boolean forceDelete, String consistencyGroupName)
    {
        // The same group lookup and IWNH1400E result as modifyFlashCopyGroup apply before any
        // delete is attempted.
        CIMObjectPath syncGroup = ((LSStateMonitor)getHardwareClient().getStateMonitor()).createCGroupCOP(SVCCommandOptions.COPY_TYPE_FLASH_COPY, consistencyGroupName);
        if (syncGroup == null)
        {
            return new CommandResult("IWNH1400E",
                                     new String[]{consistencyGroupName,
                                                  getHardwareClient().getHardwareLocation()});
        }
        
        return deleteSynchronizationGroup(clusterName, forceDelete, syncGroup, SVCCommandOptions.COPY_TYPE_FLASH_COPY, consistencyGroupName);
    }
}
