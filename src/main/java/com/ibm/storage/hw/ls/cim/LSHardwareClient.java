package com.ibm.storage.hw.ls.cim;

import com.ibm.storage.hw.ClientStartupException;
import com.ibm.storage.hw.CommandThreadPool;
import com.ibm.storage.hw.CommandThreadPoolCreationException;
import com.ibm.storage.hw.CommandThreadPoolProperties;
import com.ibm.storage.hw.HardwareException;
import com.ibm.storage.hw.StateMonitor;
import com.ibm.storage.hw.cim.CIMCommandException;
import com.ibm.storage.hw.cim.CIMCommandProcessorStartupException;
import com.ibm.storage.hw.cim.CIMHardwareClient;
import com.ibm.storage.hw.common.ConsistencyGroup;
import com.ibm.storage.hw.common.GenericPathIdentification;
import com.ibm.storage.hw.common.Relationship;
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
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.LSHardwareLayer;
import com.ibm.storage.hw.ls.mapping.ServerMappingHelperLocal;
import com.ibm.storage.hw.results.CommandResult;
import com.ibm.storage.hw.results.GenericPathStateResult;
import com.ibm.storage.hw.results.QueryConsistencyGroupResult;
import com.ibm.storage.hw.results.RelationshipResult;
import com.ibm.storage.hw.results.svc.SVCPathQueryResult;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareClient;
import com.ibm.storage.management.ec.common.Element;

/**
 LSHardwareClient is the client which communicates with LS hardware devices.

 This class controls the command processors that issue the commands
 to the hardware and thread pools that are used to query relationship and path
 states.
 */
public final class LSHardwareClient extends CIMHardwareClient implements ILSHardwareClient {

    /**
     * The default maximum heartbeat timeout in seconds.
     */
    private static final int DEFAULT_MAX_HEARTBEAT_TIMEOUT_SECS = 120; // two minutes

    /**
     * The number of server threads to allocate for CIM access other than relationship/path query and
     * operational commands.
     */
    private static final int SERVER_THREAD_EXTRA_ACCESS = 16;

    ///////////////////////////////////////////////////////////////
    //                    THREAD POOL SIZES
    ///////////////////////////////////////////////////////////////

    /**
     * The default initial Relationship thread pool size.
     */
    private static int RELATIONSHIP_THREAD_POOL_COUNT = 16;

    /**
     * The default Relationship thread pool increase value.
     */
    private static int RELATIONSHIP_THREAD_POOL_INCREASE = RELATIONSHIP_THREAD_POOL_COUNT;

    /**
     * The default maximum Relationship thread pool size.
     */
    private static int RELATIONSHIP_THREAD_POOL_MAX_SIZE = RELATIONSHIP_THREAD_POOL_COUNT * 2;

    /**
     * The default initial Path State thread pool size.
     */
    private static int PATH_STATE_THREAD_POOL_COUNT = 8;

    /**
     * The default Path State thread pool increase value.
     */
    private static int PATH_STATE_THREAD_POOL_INCREASE = PATH_STATE_THREAD_POOL_COUNT;

    /**
     * The default maximum Path State thread pool size.
     */
    private static int PATH_STATE_THREAD_POOL_MAX_SIZE = PATH_STATE_THREAD_POOL_COUNT * 2;

    /**
     * The default initial Command thread pool size.
     */
    private static int COMMAND_THREAD_POOL_COUNT = 32;

    /**
     * The default Command thread pool increase value.
     */
    private static int COMMAND_THREAD_POOL_INCREASE = COMMAND_THREAD_POOL_COUNT;

    /**
     * The default maximum Command thread pool size.
     */
    private static int COMMAND_THREAD_POOL_MAX_SIZE = COMMAND_THREAD_POOL_COUNT * 2;

    /**
     * Flag saying if the thread pool sizes have been set.
     */
    private boolean setThreadPoolSizes = false;

    /* Private data */

    private CommandThreadPool relationshipThreadPool = null;
    /**
     * These stay null if creation fails, so users must check for null.
     */
    private CommandThreadPool pathStateThreadPool = null;
    private CommandThreadPool syncCopyCommandThreadPool = null;
    private CommandThreadPool fcCommandThreadPool = null;

    private LSFlashCopyCommand fcCommandProcessor = null;
    private LSSyncCopyCommand syncCommandProcessor = null;

    private LSStateMonitor stateMonitor = null;
    private LSStateProcessor relationshipStateProcessor = null;
    private LSPathStateProcessor pathStateProcessor = null;

    /**
     * Passed to the superclass constructor as the namespace. At run time the value is \root\ibm.
     */
    public static final String SVC_NAMESPACE = "\\root\\ibm";
    /**
     * Returned by getSpecificSystemReference.
     */
    private static final String SVC_SYSTEM_REFERENCE = "IBMTSSVC_Cluster";

    /**
     * Constructor method for LSHardwareClient
     * @param hardwareLayer the hardware layer that this client should be associated with.
     * @param hardwareLocation the hardware location string.
     * @param cimUsername the username to access the hardware with.
     * @param cimPassword the password to access the hardware with.
     * @param uniqueName the unique name of the hardware.
     * @param notificationPort the port used by the state monitor for notifications.
     * @throws ClientStartupException if the client cannot be started up at this time.
     */
    public LSHardwareClient(LSHardwareLayer hardwareLayer, String hardwareLocation, String cimUsername, String cimPassword, String uniqueName, int notificationPort) throws ClientStartupException {
        /*
            Create the client with the default namespace
         */
        super(hardwareLayer, hardwareLocation, cimUsername, cimPassword, uniqueName, notificationPort, SVC_NAMESPACE);

        /*
            Initialize internal command and state processors; a command processor that fails to
             start stops the client from starting.
         */
        try {
            // The command processors are built first. A failure in either one aborts the
            // constructor before any state processor, monitor or thread pool exists.
            this.fcCommandProcessor = new LSFlashCopyCommand(this);
        } catch (CIMCommandProcessorStartupException ex) {
            Trace.trace(2048L, this, "LSHardwareClient()", "(" + getHardwareLocation() + ") Error occured starting up the SVC Flash Copy Command Processor: " + ex.getMessage());
            // Both command processor failures report the same message key. Only the trace text
            // above tells them apart.
            throw new ClientStartupException("IWNH1215E", new String[] { }, ex.getMessage());
        }
        try {
            this.syncCommandProcessor = new LSSyncCopyCommand(this);
        } catch (CIMCommandProcessorStartupException ex) {
            Trace.trace(2048L, this, "LSHardwareClient()", "(" + getHardwareLocation() + ") Error occured starting up the SVC Synchronous Copy Command Processor: " + ex.getMessage());
            throw new ClientStartupException("IWNH1215E", new String[] { }, ex.getMessage());
        }
        this.relationshipStateProcessor = new LSStateProcessor(this);
        this.pathStateProcessor = new LSPathStateProcessor(this);
        this.stateMonitor = new LSStateMonitor(this, notificationPort);

         // By invoking the following methods the associated thread pools are started.
        this.syncCopyCommandThreadPool = getSyncCopyCommandThreadPool();
        this.fcCommandThreadPool = getFCCommandThreadPool();
        this.relationshipThreadPool = getRelationshipThreadPool();
        this.pathStateThreadPool = getPathStateThreadPool();
    }

    /**
     * Sets up the thread pool size values if they have not been setup before.
     * They are read from the thread pool properties if possible.
     */
    private void setupThreadLimits() {
        // The flag is per client instance while the limits are static, so every new client reads
        // the properties again and overwrites the shared values. Later calls on the same client
        // keep what was read first.
        if (this.setThreadPoolSizes) {
            return;
        }
        // Relationship thread limits
        RELATIONSHIP_THREAD_POOL_COUNT = CommandThreadPoolProperties.getPropertyValue(
        		"RELATIONSHIP_THREAD_POOL_INITIAL_SIZE", RELATIONSHIP_THREAD_POOL_COUNT);
        RELATIONSHIP_THREAD_POOL_INCREASE = CommandThreadPoolProperties.getPropertyValue(
        		"RELATIONSHIP_THREAD_POOL_INCREASE", RELATIONSHIP_THREAD_POOL_INCREASE);
        RELATIONSHIP_THREAD_POOL_MAX_SIZE = CommandThreadPoolProperties.getPropertyValue(
        		"RELATIONSHIP_THREAD_POOL_MAX_SIZE", RELATIONSHIP_THREAD_POOL_MAX_SIZE);
        // validateThreadPoolParameters returns only an increase value, and this line stores it.
        // The initial and maximum sizes stay exactly as read. It must run after all three values
        // for the pool are read.
        RELATIONSHIP_THREAD_POOL_INCREASE = CommandThreadPoolProperties.validateThreadPoolParameters(
                RELATIONSHIP_THREAD_POOL_COUNT, RELATIONSHIP_THREAD_POOL_INCREASE, RELATIONSHIP_THREAD_POOL_MAX_SIZE);
        // Path State thread limits
        PATH_STATE_THREAD_POOL_COUNT = CommandThreadPoolProperties.getPropertyValue(
        		"PATH_STATE_THREAD_POOL_INITIAL_SIZE", PATH_STATE_THREAD_POOL_COUNT);
        PATH_STATE_THREAD_POOL_INCREASE = CommandThreadPoolProperties.getPropertyValue(
                "PATH_STATE_THREAD_POOL_INCREASE", PATH_STATE_THREAD_POOL_INCREASE);
        PATH_STATE_THREAD_POOL_MAX_SIZE = CommandThreadPoolProperties.getPropertyValue(
                "PATH_STATE_THREAD_POOL_MAX_SIZE", PATH_STATE_THREAD_POOL_MAX_SIZE);
        PATH_STATE_THREAD_POOL_INCREASE = CommandThreadPoolProperties.validateThreadPoolParameters(
                PATH_STATE_THREAD_POOL_COUNT , PATH_STATE_THREAD_POOL_INCREASE, PATH_STATE_THREAD_POOL_MAX_SIZE);
        /// Command thread limits
        COMMAND_THREAD_POOL_COUNT = CommandThreadPoolProperties.getPropertyValue(
                "COMMAND_THREAD_POOL_INITIAL_SIZE", COMMAND_THREAD_POOL_COUNT);
        COMMAND_THREAD_POOL_INCREASE = CommandThreadPoolProperties.getPropertyValue(
                "COMMAND_THREAD_POOL_INCREASE", COMMAND_THREAD_POOL_INCREASE);
        COMMAND_THREAD_POOL_MAX_SIZE = CommandThreadPoolProperties.getPropertyValue(
                "COMMAND_THREAD_POOL_MAX_SIZE", COMMAND_THREAD_POOL_MAX_SIZE);
        COMMAND_THREAD_POOL_INCREASE = CommandThreadPoolProperties.validateThreadPoolParameters(
                COMMAND_THREAD_POOL_COUNT, COMMAND_THREAD_POOL_INCREASE, COMMAND_THREAD_POOL_MAX_SIZE);

        // The flag is set only after all three pools' limits are read, so the early return above
        // never skips a pool.
        this.setThreadPoolSizes = true;
    }

    /**
     * Calculates the default maximum number of CIM server access threads
     * based on the number of command and relationship/path state
     * processor threads.
     * @return the default maximum number of CIM server access threads.
     */
    @Override
    protected int calculateMaxServerAccessThreads() {
        // Reads the property overrides first, so the sum uses configured maximums rather than the
        // static defaults. The pool getters read the static sizes as they stand and do not call
        // this themselves.
        setupThreadLimits();
        // With the defaults this is 32 + 16 + 64 + 16 = 128. The sync copy and FlashCopy pools
        // both use the command limits, but the command maximum is added only once.
        return RELATIONSHIP_THREAD_POOL_MAX_SIZE + PATH_STATE_THREAD_POOL_MAX_SIZE + COMMAND_THREAD_POOL_MAX_SIZE + SERVER_THREAD_EXTRA_ACCESS;
    }

    /**
     * Stops the client by stopping the sync copy, FlashCopy, relationship and path state thread pools.
     * @param destroyClientInformation if true will ask the devices database to be cleaned out of
     * all client relative information.
     */
    @Override
    public void deviceStopClient(boolean destroyClientInformation) {

        Trace.entry(this, "deviceStopClient(boolean)", "Stopping Hardware Client for location " + getHardwareLocation() + "; destroy the client information from the db: " + destroyClientInformation);

        // Each pool is checked for null because a failed creation leaves its field null.
        if (this.syncCopyCommandThreadPool != null) {
            this.syncCopyCommandThreadPool.stopThreads();
        }
        if (this.fcCommandThreadPool != null) {
            this.fcCommandThreadPool.stopThreads();
        }
        if (this.relationshipThreadPool != null) {
            this.relationshipThreadPool.stopThreads();
        }
        if (this.pathStateThreadPool != null) {
            this.pathStateThreadPool.stopThreads();
        }

        // Remove the cluster server mappings from the db.
        if (destroyClientInformation) {
            // A failure to obtain the mapping helper is traced and not rethrown, so stopping still
            // completes. In that case the cluster server mappings stay in the database.
            ServerMappingHelperLocal serverLocal = null;
            try {
                serverLocal = ((LSHardwareLayer) getHardwareLayer()).getServerMappingHelperLocal();
            } catch (HardwareException ex) {
                Trace.trace(2048L, this, "deviceStopClient(boolean)", "(" + getHardwareLocation() + ") Error occured getting the server mapping bean (will not be able to remove svc cluster server locations): " + ex.getMessage());
                Trace.exception(this, "deviceStopClient(boolean)", ex);
            }
            if (serverLocal != null) {
                serverLocal.removeAllClusterServerMappings(getHardwareLocation());
            }
        }

        Trace.exit(this, "deviceStopClient(boolean)", "Hardware Client for location " + getHardwareLocation() + " has been stopped; destroy the client information from the db: " + destroyClientInformation);
    }

    /**
     * Returns the relationship state processor for the client.
     * @return the relationship state processor for the client.
     */
    protected final LSStateProcessor getRelationshipStateProcessor() {
        return this.relationshipStateProcessor;
    }

    /**
     * Returns the state monitor for this client.
     * @return the state monitor for this client.
     */
    public StateMonitor getStateMonitor() {
        return this.stateMonitor;
    }
    
    ///////////////////////////////////////////////////////////////
    //                    THREAD POOL METHODS
    ///////////////////////////////////////////////////////////////
    /**
     * Returns the relationship query thread pool.
     * @return the RELATIONSHIP query thread pool.
     */
    public CommandThreadPool getRelationshipThreadPool() {
        // A creation failure is only traced, so this getter can return null. The field stays null,
        // and the next call tries to create the pool again.
        if (this.relationshipThreadPool == null) {
            try {
                // The method name, result class and parameter types here name
                // queryRelationship(SVCVolumeIdentification, SVCVolumeIdentification) in this
                // class. If that signature changes, this must change with it.
                this.relationshipThreadPool = new CommandThreadPool(getHardwareLocation(), RELATIONSHIP_THREAD_POOL_COUNT, RELATIONSHIP_THREAD_POOL_INCREASE, RELATIONSHIP_THREAD_POOL_MAX_SIZE, this, "queryRelationship", RelationshipResult.class, new Class[]{SVCVolumeIdentification.class, SVCVolumeIdentification.class});
            } catch (CommandThreadPoolCreationException ex) {
                Trace.trace(2048L, this, "getRelationshipThreadPool()", "(" + getHardwareLocation() + ") Error occured creating the " +
                        "Relationship thread pool: " + ex.getMessage());
                Trace.exception(this, "getRelationshipThreadPool()", ex);
            }
        }
        return this.relationshipThreadPool;
    }

    /**
     * Returns the path state query thread pool.
     * @return the path state query thread pool.
     */
    public CommandThreadPool getPathStateThreadPool() {
        if (this.pathStateThreadPool == null) {
            try {
                // The method name, result class and parameter types here must match
                // queryPath(SVCPathIdentification) in this class.
                this.pathStateThreadPool = new CommandThreadPool(getHardwareLocation(), PATH_STATE_THREAD_POOL_COUNT, PATH_STATE_THREAD_POOL_INCREASE, PATH_STATE_THREAD_POOL_MAX_SIZE, this, "queryPath", SVCPathQueryResult.class, new Class[]{SVCPathIdentification.class});
            } catch (CommandThreadPoolCreationException ex) {
                Trace.trace(2048L, this, "getPathStateThreadPool()", "(" + getHardwareLocation() + ") Error occured creating the Path State " +
                        "thread pool: " + ex.getMessage());
                Trace.exception(this, "getPathStateThreadPool()", ex);
            }
        }
        return this.pathStateThreadPool;
    }

    /**
     * Returns the relationship sync copy command thread pool.
     * @return the RELATIONSHIP copy command thread pool.
     */
    public CommandThreadPool getSyncCopyCommandThreadPool() {
        if (this.syncCopyCommandThreadPool == null) {
            try {
                // The method name, result class and parameter types here must match
                // syncCopyCommand(SyncFlags, SVCVolumeIdentification, SVCVolumeIdentification) in
                // this class. It shares the command pool sizes with the FlashCopy pool.
                this.syncCopyCommandThreadPool = new CommandThreadPool(getHardwareLocation(), COMMAND_THREAD_POOL_COUNT, COMMAND_THREAD_POOL_INCREASE, COMMAND_THREAD_POOL_MAX_SIZE, this, "syncCopyCommand", CommandResult.class, new Class[]{SyncFlags.class, SVCVolumeIdentification.class, SVCVolumeIdentification.class});
            } catch (CommandThreadPoolCreationException ex) {
                Trace.trace(2048L, this, "getSyncCopyCommandThreadPool()", "(" + getHardwareLocation() + ") Error occured creating the syncCopyCommand thread pool: " + ex.getMessage());
                Trace.exception(this, "getSyncCopyCommandThreadPool()", ex);
            }
        }
        return this.syncCopyCommandThreadPool;
    }

    /**
     * Returns the FlashCopy command thread pool.
     * @return the FlashCopy command thread pool.
     */
    public CommandThreadPool getFCCommandThreadPool() {
        if (this.fcCommandThreadPool == null) {
            try {
                // The method name, result class and parameter types here must match
                // fcCommand(FCFlags, SVCVolumeIdentification, SVCVolumeIdentification) in this
                // class. It shares the command pool sizes with the sync copy pool.
                this.fcCommandThreadPool = new CommandThreadPool(getHardwareLocation(), COMMAND_THREAD_POOL_COUNT, COMMAND_THREAD_POOL_INCREASE, COMMAND_THREAD_POOL_MAX_SIZE, this, "fcCommand", CommandResult.class, new Class[]{FCFlags.class, SVCVolumeIdentification.class, SVCVolumeIdentification.class});
            } catch (CommandThreadPoolCreationException ex) {
                Trace.trace(2048L, this, "getFCCommandThreadPool()", "(" + getHardwareLocation() + ") Error occured creating the fcCommand thread pool: " + ex.getMessage());
                Trace.exception(this, "getFCCommandThreadPool()", ex);
            }
        }
        return this.fcCommandThreadPool;
    }

    /**
     * Returns the maximum amount of time that can elapse without a CIM indication being sent from
     * the server before marking it unmanaged.
     * @return the maximum amount of time that can elapse without a CIM indication being sent from
     * the server before marking it unmanaged.
     */
    @Override
    protected int getMaxHeartbeatTimeoutValue() {
        // Passes the two-minute default to the superclass overload.
        return getMaxHeartbeatTimeoutValue(DEFAULT_MAX_HEARTBEAT_TIMEOUT_SECS);
    }
    
    @Override
    protected Element createElement(String deviceName) {
        try {
            // Any Throwable, including errors, falls back to a bare Element that carries only the
            // element ID.
            return LSElementCatalogPopulator.createElement(this, deviceName);
        } catch (Throwable ex) {
            return new Element(LSElementCatalogPopulator.getElementID(deviceName));
        }
    }
    @Override
    protected String getSpecificSystemReference() {
        return SVC_SYSTEM_REFERENCE;
    }

    ///////////////////////////////////////////////////////////////
    //               HEARTBEAT / INVENTORY CHECK
    ///////////////////////////////////////////////////////////////

    /**
     * A specific heart beat check for the hardware type; none is
     * required for this client.
     * @throws CIMCommandException if a specific heart beat check did not succeed.
     */
    @Override
    protected void specificHeartbeatCheck() throws CIMCommandException {
        return;
    }

    /**
     * Returns if a specific heart beat check is required by the client type.
     * If a specific heart beat check hasn't been provided, then the generic
     * heartbeat will be performed.
     * @return false since a specific heart beat check is not available.
     */
    @Override
    protected boolean performSpecificHeartbeatCheck() {
        // Returning false means the generic heartbeat runs, so specificHeartbeatCheck is not used.
        return false;
    }

    ///////////////////////////////////////////////////////////////
    //                     COMMAND PROCESSORS
    ///////////////////////////////////////////////////////////////

    /**
     * Issues a FlashCopy-like command to the SAN Volume Controller.
     * @param flags the FC command flags describing the in internal terms how to
     * perform the command
     * @param sourceVolume the source volume
     * @param targetVolume the target volume
     * @return the result of performing the command.
     */
    public CommandResult fcCommand(FCFlags flags, SVCVolumeIdentification sourceVolume, SVCVolumeIdentification targetVolume) {

        // Command code 101 creates a mapping. The four codes in the next test go to
        // modifyFlashCopy, with option 503 passed as a boolean. Any other code returns IWNH1217E
        // with the code as the insert. A null flags throws NullPointerException.
        if (flags.getCommand() == 101) {
            return this.fcCommandProcessor.createFlashCopy(flags.getConsistencyGroup(), flags.getBackgroundCopyRate(), sourceVolume, targetVolume);
        } else if (flags.getCommand() == 32769 || flags.getCommand() == 6 || flags.getCommand() == 4 || flags.getCommand() == 2) {
            return this.fcCommandProcessor.modifyFlashCopy(flags.getCommand(), flags.hasOption(503), sourceVolume, targetVolume);
        }
        return new CommandResult("IWNH1217E", new String[]{Integer.toString(flags.getCommand())});
    }

    /**
     * Issues a FlashCopy-like consistency group command to the SAN Volume Controller.
     * @param flags the FC command flags describing the in internal terms how to
     * perform the command
     * @param cGroup the consistency group
     * @param relationship the relationship to add to or remove from the group
     * @return the result of performing the command.
     */
    public CommandResult fcCGroupCommand(FCCGFlags flags, SVCFCConsistencyGroup cGroup, SVCPITRelationship relationship) {
        // Code 100 creates the group and 101 deletes it, passing option 502. Codes 2, 32769, 6 and
        // 4 all modify the group with no volumes. Codes 0 and 1 need a relationship.
        if (flags.getCommand() == 100) {
            return this.fcCommandProcessor.createFlashCopyGroup(cGroup.getSystemName(), cGroup.getCGroupName());
        } else if (flags.getCommand() == 101) {
            return this.fcCommandProcessor.deleteFlashCopyGroup(cGroup.getSystemName(), flags.hasOption(502), cGroup.getCGroupName());
        } else if(flags.getCommand() == 2) {
            return this.fcCommandProcessor.modifyFlashCopyGroup(cGroup.getSystemName(), flags.getCommand(), cGroup.getCGroupName(), flags.hasOption(503), null, null);
        } else if (flags.getCommand() == 32769 || flags.getCommand() == 6 || flags.getCommand() == 4) {
            return this.fcCommandProcessor.modifyFlashCopyGroup(cGroup.getSystemName(), flags.getCommand(), cGroup.getCGroupName(), flags.hasOption(503), null, null);
        } else if (flags.getCommand() == 0 || flags.getCommand() == 1) {
            // The checks run in order, so the message names the first missing piece: the
            // relationship, then its source, then its target. Each one returns IWNH1210E.
            if(relationship == null) {
                return new CommandResult("IWNH1210E", new String[] {SVCPITRelationship.class.getSimpleName()});
            }
            if(relationship.getSource() == null) {
                return new CommandResult("IWNH1210E", new String[] {SVCPITRelationship.class.getSimpleName() + ".getSource()"});
            }
            if(relationship.getTarget() == null) {
                return new CommandResult("IWNH1210E", new String[] {SVCPITRelationship.class.getSimpleName() + ".getTarget()"});
            }

            // The casts require the source and target to be SVCVolumeIdentification. Any other
            // type throws ClassCastException.
            return this.fcCommandProcessor.modifyFlashCopyGroup(cGroup.getSystemName(), flags.getCommand(), cGroup.getCGroupName(), flags.hasOption(503), (SVCVolumeIdentification)relationship.getSource(), (SVCVolumeIdentification)relationship.getTarget());
        }
        return new CommandResult("IWNH1217E", new String[]{Integer.toString(flags.getCommand())});
    }

    /**
     * Issues a SyncCopy-like command to the LS hardware.
     * @param flags the SyncCopy command flags describing the in internal terms how to
     * perform the command
     * @param sourceVolume the source volume
     * @param targetVolume the target volume
     * @return the result of performing the command.
     */
    public CommandResult syncCopyCommand(SyncFlags flags, SVCVolumeIdentification sourceVolume, SVCVolumeIdentification targetVolume) {

        // Option 506 is read only on the create path. Codes 3, 4, 32768 and 2 go to
        // modifySyncCopy. Any other code returns IWNH1217E.
        if (flags.getCommand() == 101) {
            return this.syncCommandProcessor.createSyncCopy(flags.getConsistencyGroup(), flags.getBackgroundCopyRate(), flags.hasOption(506), sourceVolume, targetVolume);
        } else if (flags.getCommand() == 3 || flags.getCommand() == 4
                || flags.getCommand() == 32768 || flags.getCommand() == 2) {
            // Option 502 is passed negated, while options 503 to 505 are passed as they are. The
            // group commands below follow the same convention.
            return this.syncCommandProcessor.modifySyncCopy(flags.getCommand(), !flags.hasOption(502), flags.hasOption(503), flags.hasOption(504),
                    flags.hasOption(505), sourceVolume, targetVolume);
        }
        return new CommandResult("IWNH1217E", new String[]{Integer.toString(flags.getCommand())});
    }
    
    /**
     * Issues a SyncCopy-like consistency group command to the LS hardware.
     * @param flags the SyncCopy consistency group command flags describing the in internal terms how to
     * perform the command
     * @param cGroup the consistency group
     * @param relationship the relationship to add to or remove from the group
     * @return the result of performing the command.
     */
    public CommandResult syncCopyCGroupCommand(SyncCGFlags flags, SVCSyncConsistencyGroup cGroup, SVCContinuousRelationship relationship) {
        // Create uses the group's remote cluster name as well as its system and group names.
        // Delete passes option 502 unnegated.
        if (flags.getCommand() == 100) {
            return this.syncCommandProcessor.createSyncCopyGroup(cGroup.getSystemName(), cGroup.getRemoteClusterName(), cGroup.getCGroupName());
        } else if (flags.getCommand() == 101) {
            return this.syncCommandProcessor.deleteSyncCopyGroup(cGroup.getSystemName(), flags.hasOption(502), cGroup.getCGroupName());
        } else if(flags.getCommand() == 2) {
            return this.syncCommandProcessor.modifySyncCopyGroup(cGroup.getSystemName(), flags.getCommand(), cGroup.getCGroupName(), null, null,
                    !flags.hasOption(502), flags.hasOption(503), flags.hasOption(504),
                    flags.hasOption(505));
        } else if (flags.getCommand() == 3 || flags.getCommand() == 4 || flags.getCommand() == 32768) {
            return this.syncCommandProcessor.modifySyncCopyGroup(cGroup.getSystemName(), flags.getCommand(), cGroup.getCGroupName(), null, null,
                    !flags.hasOption(502), flags.hasOption(503), flags.hasOption(504),
                    flags.hasOption(505));
        } else if (flags.getCommand() == 0 || flags.getCommand() == 1) {
            // The same ordered null checks as for FlashCopy groups apply, each returning
            // IWNH1210E.
            if(relationship == null) {
                return new CommandResult("IWNH1210E", new String[] {SVCContinuousRelationship.class.getSimpleName()});
            }
            if(relationship.getSource() == null) {
                return new CommandResult("IWNH1210E", new String[] {SVCContinuousRelationship.class.getSimpleName() + ".getSource()"});
            }
            if(relationship.getTarget() == null) {
                return new CommandResult("IWNH1210E", new String[] {SVCContinuousRelationship.class.getSimpleName() + ".getTarget()"});
            }

            // The casts require the source and target to be SVCVolumeIdentification.
            return this.syncCommandProcessor.modifySyncCopyGroup(cGroup.getSystemName(), flags.getCommand(), cGroup.getCGroupName(), 
            		(SVCVolumeIdentification)relationship.getSource(), (SVCVolumeIdentification)relationship.getTarget(),
                    !flags.hasOption(502), flags.hasOption(503), flags.hasOption(504),
                    flags.hasOption(505));
        }
        return new CommandResult("IWNH1217E", new String[] {Integer.toString(flags.getCommand())});
    }

    /**
     * Issues a partnership-like command to the LS hardware.
     * @param flags the partnership command flags describing the in internal terms how to
     * perform the command
     * @param thePath the path description
     * @return the result of performing the command.
     */
    public CommandResult pathCommand(PathFlags flags, SVCPathIdentification thePath) {
        // Code 101 creates a partnership using the path's bandwidth, and 102 deletes it. Other
        // codes return IWNH1217E.
        if (flags.getCommand() == 101) {
            return this.syncCommandProcessor.createRemoteClusterPartnership(thePath.getSourceLocalCluster(), thePath.getTargetRemoteCluster(), thePath.getBandwidth());
        } else if (flags.getCommand() == 102) {
            return this.syncCommandProcessor.deleteRemoteClusterPartnership(thePath.getSourceLocalCluster(), thePath.getTargetRemoteCluster());
        }
        return new CommandResult("IWNH1217E", new String[]{Integer.toString(flags.getCommand())});
    }

    ///////////////////////////////////////////////////////////////
    //                       QUERY METHODS
    ///////////////////////////////////////////////////////////////    
    /**
     * Returns the state of relationships between the source and target volumes specified.
     * @param sourceVolume the source volume.
     * @param targetVolume the target volume.
     * @return the state of the specified relationship.
     */
    public RelationshipResult queryRelationship(SVCVolumeIdentification sourceVolume, SVCVolumeIdentification targetVolume) {

        Trace.entry(this, "queryRelationship(SVCVolumeIdentification,SVCVolumeIdentification)", "Entering parameters: sourceVolume=" + sourceVolume + ", targetVolume=" + targetVolume);

        // Setup Return Type
        RelationshipResult theResult = new RelationshipResult("IWNH1000I", new String[0]);
        // Both arrays are built with exactly one slot, so index 0 exists on the error path and on
        // the success path alike.
        theResult.setTheResults(new RelationshipResult[]{new RelationshipResult()});
        theResult.setTheRelationships(new Relationship[]{null});

        // Retrieve actual relationship state
        Relationship copyRelation = null;
        try {
            copyRelation = this.relationshipStateProcessor.getRelationship(sourceVolume, targetVolume);
        } catch (HardwareException ex) {
            Trace.trace(4096L, this, "queryRelationship(SVCVolumeIdentification,SVCVolumeIdentification)", ex.getMessage());
            Trace.exception(this, "queryRelationship(SVCVolumeIdentification,SVCVolumeIdentification)", ex);
            // On failure the nested result carries the hardware message and inserts, while the
            // outer result is marked IWNH1001E. The relationship slot stays null.
            theResult.getTheResults()[0].setMsgKey(ex.hwMessage());
            theResult.getTheResults()[0].setInserts(ex.messageInserts());
            theResult.setMsgKey("IWNH1001E");
            return theResult;
        }

        // A null relationship is still reported as success. It is only traced, and callers must
        // check the slot for null.
        theResult.getTheRelationships()[0] = copyRelation;

        if (copyRelation == null) {
            Trace.trace(4096L, this, "queryRelationship(SVCVolumeIdentification,SVCVolumeIdentification)", "Relation for source " + sourceVolume + " and target " + targetVolume + " is null");
        }
        // Set successful status
        theResult.getTheResults()[0].setMsgKey("IWNH1000I");
        theResult.getTheResults()[0].setInserts(new String[0]);

        Trace.exit(this, "queryRelationship(SVCVolumeIdentification,SVCVolumeIdentification)", "Exiting parameters: sourceVolume=" + sourceVolume + ", targetVolume=" + targetVolume);

        return theResult;
    }


    /**
     * Delegates directly, without the tracing or error wrapping that queryRelationship does.
     */
    public QueryConsistencyGroupResult queryConsistencyGroup(ConsistencyGroup consistencyGroup) {
        return this.relationshipStateProcessor.queryConsistencyGroup(consistencyGroup);
    }



    /**
     * Returns the state of the path specified.
     * @param thePath the path to query state on.
     * @return the state of the specified path.
     */
    public SVCPathQueryResult queryPath(SVCPathIdentification thePath) {

        Trace.entry(this, "queryPath(SVCPathIdentification)", "Entering parameters: thePath=" + thePath);

        // Setup Return Type        
        SVCPathQueryResult theResult = new SVCPathQueryResult("IWNH1000I", new String[0]);
        theResult.setTheResults(new SVCPathQueryResult[]{new SVCPathQueryResult()});
        // The slot is seeded with the caller's path, so an error, or a null state from the
        // processor, returns the original identification.
        theResult.setThePaths(new SVCPathIdentification[]{thePath});

        // Retrieve actual path state
        try {
            // thePath is reassigned here, so the exit trace shows the processor's result, which
            // may be null.
            thePath = (SVCPathIdentification) this.pathStateProcessor.getPathState(thePath);
        } catch (HardwareException ex) {
            Trace.trace(4096L, this, "queryPath(SVCPathIdentification)", ex.getMessage());
            Trace.exception(this, "queryPath(SVCPathIdentification)", ex);
            theResult.getTheResults()[0].setMsgKey(ex.hwMessage());
            theResult.getTheResults()[0].setInserts(ex.messageInserts());
            theResult.setMsgKey("IWNH1001E");
            return theResult;
        }
        // A null state keeps the seeded input path in the slot.
        if (thePath != null) {
            theResult.getThePaths()[0] = thePath;
        }
        // Set Successful Status        
        theResult.getTheResults()[0].setMsgKey("IWNH1000I");
        theResult.getTheResults()[0].setInserts(new String[0]);

        Trace.exit(this, "queryPath(SVCPathIdentification)", "Exiting parameters: thePath=" + thePath);

        return theResult;
    }

    /**
     * Returns the state of all Paths in the device
     * @return the result of the request.
     */
    public GenericPathStateResult queryAllGenericPaths() {
        Trace.entry(this, "queryAllGenericPaths()", "Entering Method...");

        // Setup Return Type        
        GenericPathStateResult theResult = new GenericPathStateResult("IWNH1000I", new String[0]);

        // Retrieve all paths of the device
        GenericPathIdentification[] thePaths = null;
        try {
            thePaths = this.pathStateProcessor.queryAllGenericPaths();
        } catch (HardwareException ex) {
            Trace.trace(4096L, this, "queryAllGenericPaths()", "(" + getHardwareLocation() + "): " + ex.getMessage());
            Trace.exception(this, "queryAllGenericPaths()", ex);
            // Unlike queryPath, the hardware message goes on the top-level result and the paths
            // stay unset.
            theResult.setMsgKey(ex.hwMessage());
            theResult.setInserts(ex.messageInserts());
            return theResult;
        }
        theResult.setThePaths(thePaths);
        Trace.exit(this, "queryAllGenericPaths()");
        return theResult;
    }

    /**
     * Prints a debug message for the specified method.
     * @param method the method to print a message for.
     * @param message the message.
     */
    private void debugMessage(String method, String message) {
        // Uses the same trace level as the query diagnostics in this class.
        Trace.trace(4096L, this, method, message);
    }
}
