package com.ibm.storage.hw.ls;

import com.ibm.schryption.Schryption;
import com.ibm.schryption.SchryptionException;
import com.ibm.storage.hw.DeviceServerMapping;
import com.ibm.storage.hw.HardwareException;
import com.ibm.storage.hw.HardwareLayer;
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
import com.ibm.storage.hw.ec.svc.SVCECConstants;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.cim.LSHardwareClient;
import com.ibm.storage.hw.ls.mapping.LSServerLocationMappingLocal;
import com.ibm.storage.hw.ls.mapping.ServerMappingHelperLocal;
import com.ibm.storage.hw.ls.mapping.ServerMappingHelperLocalHome;
import com.ibm.storage.hw.results.CommandResult;
import com.ibm.storage.hw.results.GenericPathStateResult;
import com.ibm.storage.hw.results.QueryConsistencyGroupResult;
import com.ibm.storage.hw.results.RelationshipResult;
import com.ibm.storage.hw.results.ServerMappingResult;
import com.ibm.storage.hw.results.svc.SVCPathQueryResult;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <p>Handles the hardware layer requests for SVC clusters.  Each request is
 * sent to the {@link com.ibm.storage.hw.ls.cim.LSHardwareClient} for processing.  The server mapping EJB local
 * interface is cached in the instance of this class.</p>
 */
public final  class LSHardwareLayer extends HardwareLayer  implements  ILSHardwareLayer
{
    private static final long serialVersionUID = 1898643188000001L;

    /** The number of times to look up the server mapping home interface before giving up */
    private static final int RETRY_SERVER_LOCATION_LOOKUP = 10;

    /** The number of seconds to wait before re-trying a server mapping home lookup */
    private static final int RETRY_SERVER_LOCATION_WAIT_SECONDS = 3;

    /** The name of the context to lookup to get the EJB local home interface */
    private static final String SERVER_MAPPING_HOME = "local:ejb/ejb/com/ibm/storage/hw/ls/mapping/ServerMappingHelperLocalHome";

    /** This interface is used to find the EJB home of the DB entries */
    private ServerMappingHelperLocal serverMapHelperLocal = null;
    
	/**
     * Creates a new LSHardwareLayer bound under the name "SVCHardwareLayerBIND", using an SVC hardware client manager.
      */
    public LSHardwareLayer() throws HardwareException, RemoteException
    {
    	super("SVCHardwareLayerBIND", new SVCHardwareClientManager());
    	startUp();
    }

    /**
     * Starts the SVC hardware layer service: creates the RMI registry and binds the hardware layer in it.
     */
    public static void main(String[] args) throws Exception
    {
    	// The registry is created in this JVM at registryPort() before the layer is constructed.
    	// It is then in place when the constructor runs startUp().
    	java.rmi.registry.LocateRegistry.createRegistry(registryPort());
    	new LSHardwareLayer();
    }

    /**
     * Gets the device type handled by this hardware layer.
     * 
     * @return SVCECConstants.deviceTypeConstant();
     */
    public String getHardwareLayerDeviceType()
    {
    	return SVCECConstants.deviceTypeConstant();
    }

    /**
     * Start up the hardware layer, adding a hardware mapping for each server location stored in the
     * location mapping registry, using the decrypted password of that location.
     */
    protected void startHardwareLayer()
    {
    	ServerMappingHelperLocal serverLocations = null;
    	try
    	{
    		serverLocations = getServerMappingHelperLocal();
    	}
    	catch(HardwareException ex)
    	{
    		// Without the mapping helper no stored locations can be read, so no hardware clients
    		// are started at all.
    		debugMessage("startHardwareLayer()","Error looking up server location EJB: Will not be able to start up SVC hardware layer clients: (" + ex.hwMessage() + ") " + ex.getMessage());
    		Trace.exception(this,"startHardwareLayer()",ex);
    		return;
    	}

    	// A null collection and an empty one are told apart only for the log message. In both
    	// cases no client is started.
    	Collection locations = serverLocations.getAllServerLocations();
    	if (locations == null)
    	{
    		debugMessage("startHardwareLayer()","Error finding any locations from the Location mapping registry: Will not be able to start up SVC hardware layer clients");
    		return;
    	}

    	if (locations.size() <= 0)
    	{
    		debugMessage("startHardwareLayer()", "There are no Hardware Clients to start up.");
    		return;
    	}

        //create the encryption mechanism
    	byte[] rbpk = "SCHRYPTION_KEY_PLACEHOLDER".getBytes();
    	Schryption sch = null;
    	try
    	{
    		// If the decryption object cannot be built, no stored password can be read. Startup
    		// stops for every location, not just one.
    		sch = new Schryption(new String(rbpk));
    	}
    	catch(SchryptionException ex)
    	{
    		debugMessage("startHardwareLayer()", "(IWNH1300E) Error setting up encryption mechanism for the Lodestone client passwords: " + ex.getMessage());    		
    		return;
    	}

    	Iterator theIterator = locations.iterator();
    	LSServerLocationMappingLocal loc = null;
    	String hwLoc;
    	ServerMappingResult addResult = null;
    	
        while (theIterator.hasNext())
        {
        	loc = (LSServerLocationMappingLocal) theIterator.next();
        	hwLoc = (String) loc.getPrimaryKey();
        	try
        	{
        		// The mapping arguments go in this order: location key, user name, decrypted
        		// password, unique name, notification port as a string.
        		addResult = addHardwareMapping(new String[] { hwLoc, loc.getUsername(), sch.deschrypt(loc.getPassword()), loc.getUniqueName(), loc.getNotificationPort().toString() });
        	}
        	catch(SchryptionException ex)
        	{
        		debugMessage("startHardwareLayer()","(IWNH1302E) Unable to decrypt password for SVC Hardware Client at " + hwLoc + ": " + ex.getMessage());
        		continue;
        	}
	        
        	if (addResult == null)
        	{
        		debugMessage("startHardwareLayer()","(IWNH9999E) The result from adding the SVCHW mapping was null");
        		continue;
        	}
	 	    
	 	    // A non-success key is traced, and the loop carries on with the other locations.
	 	    if (!addResult.getMsgKey().equals("IWNH1000I"))
	 	    {
	 	    	Trace.trace(4096L, this,"startHardwareLayer()", "Error starting SVCHW at " + hwLoc + ": (" + addResult.getMsgKey() + ")",addResult.getInserts());
	 	    }
        }
        
        return;
    }
    
    /**
     * Reset the Server mapping DB, clearing all existing cluster server mappings.
     */
    protected void resetDeviceBoxMappingDB()
    {
    	ServerMappingHelperLocal serverLocations = null;
    	try
    	{
    		serverLocations = getServerMappingHelperLocal();
    	}
    	catch(HardwareException ex)
    	{
    		debugMessage("resetDeviceBoxMappingDB()","Error looking up SVC cluster location EJB: Will not be able to remove any SVC cluster servers from the DB: (" + ex.hwMessage() + ") " + ex.getMessage());
    		Trace.exception(this,"resetESSMappingDB()",ex);
    		return;
    	}

        // A false return means some mappings were not removed. It is only logged, and the caller
        // gets no signal.
        if (!serverLocations.removeAllClusterServerMappings())
        {
            debugMessage("resetDeviceBoxMappingDB()","There were failures removing some SVC cluster mappings from the DB.");
        }
        
        return;
    }
        
    /**
     * Gets the EJB local interface to get access to the DB, looking it up and caching it on first use.
     * 
     * @return ServerMappingHelperLocal for persistent storage and retrieval of hardware location issues
     */
    public ServerMappingHelperLocal getServerMappingHelperLocal() throws HardwareException
	{
    	// Only a successful create() is cached. A failed lookup leaves the field null, so the next
    	// call runs the whole retry loop again.
    	if (serverMapHelperLocal != null)
    		return serverMapHelperLocal;
    	
		Context ctx = null;
		ServerMappingHelperLocalHome serverMapHelperLocalHome = null;
		try
		{
			ctx = new InitialContext();
		}
		catch(NamingException ex)
		{
			Trace.exception(this, "getServerMappingHelperLocalHome()", ex);
			// Server error:  Failure to lookup the EJB.
			throw new HardwareException(
					"IWNH1100E", 
					new String[] {}, 
					"Failure looking up the initial context to get the ServerMappingHelperLocalHome: "+ ex.getMessage());			 
		}
		// Up to RETRY_SERVER_LOCATION_LOOKUP attempts, with a sleep after every failed one,
		// including the last. With 10 attempts and 3 seconds each, a lookup that never succeeds
		// blocks for about 30 seconds before IWNH1105E is thrown.
		for (int i = 0; i < RETRY_SERVER_LOCATION_LOOKUP; i++)
		{
			try
			{
				serverMapHelperLocalHome = (ServerMappingHelperLocalHome) ctx.lookup(SERVER_MAPPING_HOME);
				serverMapHelperLocal = serverMapHelperLocalHome.create();
				// The field is assigned only after create() returns, so it never holds a
				// half-built helper.
				return serverMapHelperLocal;
			}
			catch (Exception ex)
			{
				// Failures are logged only when i > 10/2 = 5, that is on the last four attempts (i
				// = 6 to 9). Earlier failures while the EJB may still be starting stay quiet.
				if (i > (RETRY_SERVER_LOCATION_LOOKUP/2))
				{
					debugMessage("getServerMappingHelperLocalHome()","(IWNH1105E) Failure looking up the EJB local interface for "
							+ ServerMappingHelperLocalHome.class.getName() + ": "+ ex.getMessage());
					Trace.exception(this, "getServerMappingHelperLocalHome()", ex);
				}								
			}
			catch(NoClassDefFoundError err)
			{
				debugMessage("getServerMappingHelperLocalHome()","(IWNH0003E) ClassNotFoundError:  Won't be able to start up hardware layer: "
					+ ServerMappingHelperLocalHome.class.getName() + ": " + err.getMessage());
				Trace.exception(this, "getServerMappingHelperLocalHome()", err);
				Trace.message("IWNH0003E", new String[] {ServerMappingHelperLocalHome.class.getName()});
				throw new HardwareException(
					"IWNH0003E", 
					new String[] {"com.ibm.storage.hw.ess.mapping.ServerMappingHelperLocalHome"}, 
					"ClassNotFoundError for " + ServerMappingHelperLocalHome.class.getName() + ":  Won't be able to start up hardware layer.");						
			}
			try
			{
				Thread.sleep(RETRY_SERVER_LOCATION_WAIT_SECONDS * 1000);
			}
			catch(InterruptedException ex){
				// going to try again, just wait
			}
		}
		
		throw new HardwareException(
				"IWNH1105E", 
				new String[] {ServerMappingHelperLocalHome.class.getName()}, 
				"Failure looking up the EJB local interface for " + ServerMappingHelperLocalHome.class.getName());		
	}
    
    /**
	 * Issues a FlashCopy command for each pair of <code>source</code> and <code>target</code> volumes.
	 * This method blocks for the lifetime of the command's execution.
	 * @param location At which hardware location each relationship is identified
     * @param flags the fcCommand type being executed
	 * @param sourceVolume the {@link SVCVolumeIdentification}s for the sources of the FlashCopy
	 * @param targetVolume the {@link SVCVolumeIdentification}s for the targets of the FlashCopy
	 * @return the result of the FlashCopy command or an error
	 */
	public CommandResult fcCommand(
	        DeviceServerMapping[] location,
			FCFlags flags,
			SVCVolumeIdentification[] sourceVolume,
			SVCVolumeIdentification[] targetVolume)
	{
		try{
		    // sourceVolume sets the element count. location and targetVolume must be at least this
		    // long. A shorter array throws, and the Throwable catch below turns that into a single
		    // IWNH1215E.
		    int arrLen = sourceVolume.length;
		    CommandResult result = new CommandResult(new CommandResult[arrLen]);
		    LSHardwareClient[] hwClient = new LSHardwareClient[arrLen];
		    int[] workerIndex = new int[arrLen];

		    // Phase one queues every command on its client's FC pool before any result is read.
		    // Results are only collected in the second loop, so work for later volumes is not held
		    // up waiting on earlier ones.
		    for (int i = 0; i < arrLen; i++)
		    {
    			try
    			{
    				hwClient[i] = (LSHardwareClient) getHardwareClient(location[i]);
    			}
    			catch(ClassCastException ex)
    			{
    			    // On a wrong client type the handled error is stored now, and hwClient[i] is
    			    // set to null. The second loop then keeps this result instead of replacing it
    			    // with IWNH1204E.
    			    result.getTheResults()[i] = (CommandResult) handleCommandException(ex, CommandResult.class);
    			    hwClient[i] = null;

    			    workerIndex[i] = -1;
    				continue;
    			}

    		   	// No client for this location. workerIndex[i] stays 0, but the second loop tests
    		   	// hwClient[i] first, so that index is never used.
    		   	if (hwClient[i] == null)
    			    continue;
    			
        		workerIndex[i] = hwClient[i].getFCCommandThreadPool().issueCommand(new Object[] {flags,sourceVolume[i],targetVolume[i]});
		    }

		   	for (int i = 0; i < arrLen; i++)
		    {		    	
		    	if (hwClient[i] == null)
		    	{
		    		if (result.getTheResults()[i] == null)
		    		    result.getTheResults()[i] = new CommandResult("IWNH1204E", new String[] {location[i].getDeviceName()});
		    		// Any failing element turns the overall key into IWNH1001E. Each element's own
		    		// result keeps the detail.
		    		result.setMsgKey("IWNH1001E");
		    		continue;
		    	}

		   	    // A negative index is treated as no work having been queued for this element.
		   	    if (workerIndex[i] < 0)
		   	    {
		   	        Trace.trace(2048L,this,"fcCommand(DeviceServerMapping[],FCFlags,SVCVolumeIdentification[],SVCVolumeIdentification[])","(Cluster=" + location[i] + ") The worker index for the fc command thread pool is " + workerIndex[i] + " for the volume " + sourceVolume[i]);
		   	        result.getTheResults()[i] = new CommandResult("IWNH1215E", new String[] { });
				    result.setMsgKey("IWNH1001E");
				    continue;
		   	    }		   	    

		   	    CommandResult singleResult = (CommandResult) hwClient[i].getFCCommandThreadPool().getWorkResult(workerIndex[i]);
		   	    // A worker result that carries sub-results contributes only its first one. A plain
		   	    // result is tagged with the source volume so the caller can tell which pair it
		   	    // belongs to.
		   	    if (singleResult.getTheResults() != null)
		   	    {
		   	    	result.getTheResults()[i] = singleResult.getTheResults()[0];
		   	    } 
		   	    else
		   	    {
		   	    	singleResult.setStorageIdentifier(sourceVolume[i]);
		   	    	result.getTheResults()[i] = singleResult;
		   	    }
		   	    if (!singleResult.getMsgKey().equals("IWNH1000I"))
		   	    	result.setMsgKey("IWNH1001E");
		    }   
		   	
		   	return result;
		}catch(Throwable ex){ // ClassNotFoundError, NoClassDefFoundError, etc
			Trace.exception(this,"fcCommand(DeviceServerMapping[],FCFlags,SVCVolumeIdentification[],SVCVolumeIdentification[])",ex);
		}
		return new CommandResult("IWNH1215E", new String[] { });
	}

	/**
	 * Executes a FlashCopy command on the members of the consistency group.
	 * This method blocks for the lifetime of the command's execution.
	 * @param location the hardware location to identify this relationship
     * @param flags the type of command to execute on the consistency group 
	 * @param cGroup the consistency group on which to execute the command
	 * @param relationship the object identifying the mapping for the relationship of the consistency group relationship
	 * @return the result of the consistency group FlashCopy command
	 */
	public CommandResult fcCGroupCommand(
	        DeviceServerMapping location, 
			FCCGFlags flags,
			SVCFCConsistencyGroup cGroup,
			SVCPITRelationship relationship)
	{
	    LSHardwareClient client = null;
	    try
	    {
			// Any exception here, not only a ClassCastException, is reported as IWNH1215E. A null
			// client, meaning no client for the location, gives IWNH1204E with the location text.
			client = (LSHardwareClient) getHardwareClient(location);
		}
	    catch(Exception ex)
	    {
	        Trace.trace(2048L,this,"fcCGroupCommand(DeviceServerMapping,FCCGFlags,SVCFCConsistencyGroup,SVCPITRelationship)","The wrong type of Hardware Client has been returned: " + ex.getMessage());
	        Trace.exception(this,"fcCGroupCommand(DeviceServerMapping,FCCGFlags,SVCFCConsistencyGroup,SVCPITRelationship)",ex);
	        return new CommandResult("IWNH1215E", new String[] { });	
	    }
	    if (client == null)
	        return new CommandResult("IWNH1204E", new String[] { location.toString() });
	        
	    return client.fcCGroupCommand(flags,cGroup,relationship);
	}
	
    /**
	 * This method issues a synch copy command for each pair of source and target volumes,
     * depending on the type of flags specified.
	 * 
	 * @param location the peers on which the relationships exist
     * @param flags indication of the type of command to execute on the relationship
	 * @param sourceVolume the volume identifications of the source volumes for the relationships
	 * @param targetVolume the volume identifications of the target volumes for the relationships
	 * @return the result of the synch copy commands or an error
	 */
	public CommandResult syncCopyCommand(	
	        DeviceServerMapping[] location,
            SyncFlags flags,
			SVCVolumeIdentification[] sourceVolume,
			SVCVolumeIdentification[] targetVolume)
	{
		try{
		    // This uses the same two-phase issue-then-collect pattern and the same failure keys as
		    // fcCommand, but on the sync copy thread pool.
		    int arrLen = sourceVolume.length;
		    CommandResult result = new CommandResult(new CommandResult[arrLen]);
		    LSHardwareClient[] hwClient = new LSHardwareClient[arrLen];
		    int[] workerIndex = new int[arrLen];

		    for (int i = 0; i < arrLen; i++)
		    {
    			try
    			{
    				hwClient[i] = (LSHardwareClient) getHardwareClient(location[i]);
    			}
    			catch(ClassCastException ex)
    			{
    			    result.getTheResults()[i] = (CommandResult) handleCommandException(ex, CommandResult.class);
    			    hwClient[i] = null;

    			    workerIndex[i] = -1;
    				continue;
    			}

    		   	if (hwClient[i] == null)
    			    continue;
    			
        		// All sync copy commands are queued before any result is collected.
        		workerIndex[i] = hwClient[i].getSyncCopyCommandThreadPool().issueCommand(new Object[] {flags,sourceVolume[i],targetVolume[i]});
		    }

		   	for (int i = 0; i < arrLen; i++)
		    {		    	
		    	if (hwClient[i] == null)
		    	{
		    		if (result.getTheResults()[i] == null)
		    		    result.getTheResults()[i] = new CommandResult("IWNH1204E", new String[] {location[i].getDeviceName()});
		    		result.setMsgKey("IWNH1001E");
		    		continue;
		    	}

		   	    if (workerIndex[i] < 0)
		   	    {
		   	        Trace.trace(2048L,this,"syncCopyCommand(DeviceServerMapping[],SyncFlags,SVCVolumeIdentification[],SVCVolumeIdentification[])","(Cluster=" + location[i] + ") The worker index for the sync copy command thread pool is " + workerIndex[i] + " for the volume " + sourceVolume[i]);
		   	        result.getTheResults()[i] = new CommandResult("IWNH1215E", new String[] { });
				    result.setMsgKey("IWNH1001E");
				    continue;
		   	    }		   	    

		   	    CommandResult singleResult = (CommandResult) hwClient[i].getSyncCopyCommandThreadPool().getWorkResult(workerIndex[i]);
		   	    if (singleResult.getTheResults() != null)
		   	    {
		   	    	result.getTheResults()[i] = singleResult.getTheResults()[0];
		   	    } 
		   	    else
		   	    {
		   	    	singleResult.setStorageIdentifier(sourceVolume[i]);
		   	    	result.getTheResults()[i] = singleResult;
		   	    }
		   	    if (!singleResult.getMsgKey().equals("IWNH1000I"))
		   	    	result.setMsgKey("IWNH1001E");
		    }   
		   	return result;
		} catch(Throwable ex){ // ClassNotFoundError, NoClassDefFoundError, etc
			Trace.exception(this,"syncCopyCommand(DeviceServerMapping[],SyncFlags,SVCVolumeIdentification[],SVCVolumeIdentification[])",ex);
		}
		return new CommandResult("IWNH1215E", new String[] { });		
	}
    
	/**
	 * Executes a synch copy command on a consistency group at a peer hardware location.
	 * This method blocks for the lifetime of the command's execution.
	 * @param location the hardware location to identify this relationship
     * @param flags the type of command to execute on the consistency group 
	 * @param cGroup the consistency group on which to execute the synch copy command
	 * @param relationship the relationship of the consistency group the command applies to
	 * @return the result of the consistency group synch copy command
	 */
	public CommandResult syncCopyCGroupCommand(
	        DeviceServerMapping location, 
			SyncCGFlags flags,
			SVCSyncConsistencyGroup cGroup,
			SVCContinuousRelationship relationship)
	{
	    LSHardwareClient client = null;
	    try
	    {
			// Any exception here is reported as IWNH1215E. A null client gives IWNH1204E with the
			// location text.
			client = (LSHardwareClient) getHardwareClient(location);
		}
	    catch(Exception ex)
	    {
	        Trace.trace(2048L,this,"syncCopyCGroupCommand(DeviceServerMapping,SyncCGFlags,SVCSyncConsistencyGroup,SVCContinuousRelationship)","The wrong type of Hardware Client has been returned: " + ex.getMessage());
	        Trace.exception(this,"syncCopyCGroupCommand(DeviceServerMapping,SyncCGFlags,SVCSyncConsistencyGroup,SVCContinuousRelationship)",ex);
	        return new CommandResult("IWNH1215E", new String[] { });	
	    }
	    if (client == null)
	        return new CommandResult("IWNH1204E", new String[] { location.toString() });
	        
	    return client.syncCopyCGroupCommand(flags,cGroup,relationship);
	}

	/**
	 * This method executes a command on a volume copy path, depending on the type of flags specified.
	 * 
	 * @param location the peer on which the path exists
     * @param flags which type of command to execute on the path
	 * @param thePath the fully qualified name of the path
	 * @return the result of the path command or an error
	 */
	public CommandResult pathCommand(	
	        DeviceServerMapping location,
            PathFlags flags,
			SVCPathIdentification thePath)
	{
	    LSHardwareClient client = null;
	    try
	    {
			// Any exception here is reported as IWNH1215E. A null client gives IWNH1204E with the
			// location text.
			client = (LSHardwareClient) getHardwareClient(location);
		}
	    catch(Exception ex)
	    {
	        Trace.trace(2048L,this,"pathCommand(DeviceServerMapping,PathFlags,SVCPathIdentification)","The wrong type of Hardware Client has been returned: " + ex.getMessage());
	        Trace.exception(this,"pathCommand(DeviceServerMapping,PathFlags,SVCPathIdentification)",ex);
	        return new CommandResult("IWNH1215E", new String[] { });	
	    }
	    if (client == null)
	        return new CommandResult("IWNH1204E", new String[] { location.toString() });
	        
	    return client.pathCommand(flags,thePath);
	}	

	/**
	 * This method queries the relationships and returns the objects for them.
	 * 
	 * @param location which hardware locations the detail is being requested for
	 * @param sourceVolumes the SVC volume identifications of the source volumes for the detailed relationship request
	 * @param targetVolumes the SVC volume identifications of the target volumes for the detailed relationship request
	 * @return RelationshipResult if relationship was interrogated successfully, or otherwise the failure string 
	 */
	public RelationshipResult queryRelationships(DeviceServerMapping[] location, SVCVolumeIdentification[] sourceVolumes, SVCVolumeIdentification[] targetVolumes)
	{
		try
		{
		    int arrLen = sourceVolumes.length;
		    // The overall key starts as IWNH1000I. It is lowered to IWNH1001E by the first element
		    // that fails.
		    RelationshipResult result = new RelationshipResult("IWNH1000I", new String[] {});
		    result.setTheResults(new RelationshipResult[arrLen]);
		    // theResults and theRelationships are parallel. Index i in both refers to the pair
		    // sourceVolumes[i] and targetVolumes[i].
		    result.setTheRelationships(new Relationship[arrLen]);
		    LSHardwareClient[] hwClient = new LSHardwareClient[arrLen];
		    int[] workerIndex = new int[arrLen];

		    for (int i = 0; i < arrLen; i++)
		    {
    			try
    			{
    				hwClient[i] = (LSHardwareClient) getHardwareClient(location[i]);
    			}
    			catch(ClassCastException ex)
    			{
    			    result.getTheResults()[i] = (RelationshipResult) handleCommandException(ex, RelationshipResult.class);
    			    hwClient[i] = null;

    			    workerIndex[i] = -1;
    				continue;
    			}

    		   	if (hwClient[i] == null)
    			    continue;
    			
        		// Every relationship query is queued before any is collected.
        		workerIndex[i] = hwClient[i].getRelationshipThreadPool().issueCommand(new Object[] {sourceVolumes[i],targetVolumes[i]});
		    }

		   	for (int i = 0; i < arrLen; i++)
		    {		    	
		    	if (hwClient[i] == null)
		    	{
		    		if (result.getTheResults()[i] == null)
		    		    result.getTheResults()[i] = new RelationshipResult("IWNH1204E", new String[] {location[i].getDeviceName()});
		    		result.setMsgKey("IWNH1001E");
		    		continue;
		    	}

		   	    if (workerIndex[i] < 0)
		   	    {
		   	        Trace.trace(2048L,this,"queryRelationships(DeviceServerMapping[], SVCVolumeIdentification[],SVCVolumeIdentification[])","The worker index for the relationship thread pool is " + workerIndex[i] + " for the source " + sourceVolumes[i] + " and target " + targetVolumes[i] + " at the location " + location[i]);
		   	        result.getTheResults()[i] = new RelationshipResult("IWNH1215E", new String[] { });
				    result.setMsgKey("IWNH1001E");
				    continue;
		   	    }		   	    

		   	    RelationshipResult stateResult = (RelationshipResult) hwClient[i].getRelationshipThreadPool().getWorkResult(workerIndex[i]);
		   	    // Only the first result and relationship from the worker are used. Each queued
		   	    // query covers exactly one source and target pair.
		   	    result.getTheResults()[i] = stateResult.getTheResults()[0];
		   	    result.getTheRelationships()[i] = stateResult.getTheRelationships()[0];
		   	    
		   	    // The key is read from the stored per-element result, not from the worker's outer
		   	    // result.
		   	    if (!result.getTheResults()[i].getMsgKey().equals("IWNH1000I"))
		   	    	result.setMsgKey("IWNH1001E");
		    } 
		   	return result;
		} catch(Throwable ex){ // ClassNotFoundError, NoClassDefFoundError, etc
			Trace.exception(this,"queryRelationships(DeviceServerMapping[], SVCVolumeIdentification[],SVCVolumeIdentification[])",ex);
		}		
		return new RelationshipResult("IWNH1215E", new String[] { });
	}
	
	/**
	 * This method queries a flash or synch consistency group for group properties.
     * 
     * @param location the hardware location of the lodestone subsystem containing the CG
     * @param consistencyGroup the consistency group to query the hardware for
	 * @return a result object for the CG queries
	 */
	public QueryConsistencyGroupResult queryConsistencyGroup(DeviceServerMapping location, ConsistencyGroup consistencyGroup)
	{
	    LSHardwareClient client = null;
	    try
	    {
			// Any exception here is reported as IWNH1215E. A null client gives IWNH1204E with the
			// location text.
			client = (LSHardwareClient) getHardwareClient(location);
		}
	    catch(Exception ex)
	    {
	        Trace.trace(2048L,this,"queryConsistencyGroup(DeviceServerMapping,ConsistencyGroup)","The wrong type of Hardware Client has been returned: " + ex.getMessage());
	        Trace.exception(this,"queryConsistencyGroup(DeviceServerMapping,ConsistencyGroup)",ex);
	        return new QueryConsistencyGroupResult("IWNH1215E", new String[] { });	
	    }
	    if (client == null)
	        return new QueryConsistencyGroupResult("IWNH1204E", new String[] { location.toString() });
	        
	    return client.queryConsistencyGroup(consistencyGroup);
	}

	/**
	 * This method queries volume copy paths for states.
     * 
     * @param location the hardware locations of the LS clusters containing the paths
     * @param thePaths the LS paths being queried for
	 * @return a result object for the path queries
	 */
	public SVCPathQueryResult queryPaths(DeviceServerMapping[] location, SVCPathIdentification[] thePaths)
	{
		try
		{
		    int arrLen = thePaths.length;
		    // Built from thePaths so that getThePaths() can be written by index further down.
		    SVCPathQueryResult result = new SVCPathQueryResult(thePaths);
		    result.setTheResults(new SVCPathQueryResult[arrLen]);
		    LSHardwareClient[] hwClient = new LSHardwareClient[arrLen];
		    int[] workerIndex = new int[arrLen];

		    for (int i = 0; i < arrLen; i++)
		    {
    			try
    			{
    				hwClient[i] = (LSHardwareClient) getHardwareClient(location[i]);
    			}
    			catch(ClassCastException ex)
    			{
		            Trace.trace(2048L,this,"queryPaths(String[],SVCPathIdentification[])","The wrong type of Hardware Client has been returned: " + ex.getMessage());
		            Trace.exception(this,"queryPaths(String[],SVCPathIdentification[])",ex);    			    
    			    // Unlike the other batch methods, a wrong client type here gives IWNH1215E
    			    // directly rather than going through handleCommandException.
    			    result.getTheResults()[i] = new SVCPathQueryResult("IWNH1215E", new String[] { });
    			    hwClient[i] = null;

    			    workerIndex[i] = -1;
    				continue;
    			}

    		   	if (hwClient[i] == null)
    			    continue;
    			
        		// Each queued path query carries a single path, so the worker's results are read
        		// at index 0.
        		workerIndex[i] = hwClient[i].getPathStateThreadPool().issueCommand(new Object[] {thePaths[i]});
		    }

		   	for (int i = 0; i < arrLen; i++)
		    {		    	
		    	if (hwClient[i] == null)
		    	{
		    		if (result.getTheResults()[i] == null)
		    		    result.getTheResults()[i] = new SVCPathQueryResult("IWNH1204E", new String[] {location[i].getDeviceName()});
		    		result.setMsgKey("IWNH1001E");
		    		continue;
		    	}

		   	    if (workerIndex[i] < 0)
		   	    {
		   	        Trace.trace(2048L,this,"queryPaths(String[],SVCPathIdentification[])","The worker index for the path state thread pool is " + workerIndex[i] + " for the path " + thePaths[i] + " at the location " + location[i]);
		   	        result.getTheResults()[i] = new SVCPathQueryResult("IWNH1215E", new String[] { });
				    result.setMsgKey("IWNH1001E");
				    continue;
		   	    }		   	    

		   	    SVCPathQueryResult pathStateResult = (SVCPathQueryResult) hwClient[i].getPathStateThreadPool().getWorkResult(workerIndex[i]);
		   	    if (pathStateResult == null)
		   	    {
		   	        Trace.trace(2048L,this,"queryPaths(String[],SVCPathIdentification[])","pathStateResult is null from query");		   	        
		   	    }
		   	    if (pathStateResult.getTheResults() == null)
		   	    {
		   	        Trace.trace(2048L,this,"queryPaths(String[],SVCPathIdentification[])","pathStateResult.getTheResults() is null from query");		   	        		   	        
		   	    }
		   	    result.getTheResults()[i] = pathStateResult.getTheResults()[0];
		   	    // The path stored at index i is replaced by the one the worker returned, so state
		   	    // fetched from the cluster replaces the caller's identification.
		   	    result.getThePaths()[i] = pathStateResult.getThePaths()[0];
		   	    
		   	    if (!result.getTheResults()[i].getMsgKey().equals("IWNH1000I"))
		   	    	result.setMsgKey("IWNH1001E");
		    } 
		   	return result;
		} catch(Throwable ex){ // ClassNotFoundError, NoClassDefFoundError, etc
			Trace.exception(this,"queryPaths(String[],SVCPathIdentification[])",ex);
		}
		
		return new SVCPathQueryResult("IWNH1215E", new String[] { });
	}
		    
	/**
	 * This method queries for all of the existing generic paths on all hardware clients
     * known by the SVC hardware layer.  If the result msg key is "IWNH1000I", then the thePaths will contain all 
     * generic path state identifications.  If the msgkey is "IWNH1001E" then the failure report is set.
     * If there are no hardware clients the msgkey is "IWNH1208I".
	 * @return a generic result object for the path queries
	 */
	public GenericPathStateResult queryAllGenericPaths()
	{
	    // The key starts as IWNH1000I. Later checks may lower it to IWNH1001E or IWNH1208I.
	    GenericPathStateResult theResult = new GenericPathStateResult("IWNH1000I", new String[] {});
	    List pathList = new ArrayList();
	    List failureList = new ArrayList();
	    Iterator theIterator = null;  
	    boolean hasHWClients = false;
	    
		theIterator = getHardwareClientIterator();
		LSHardwareClient hwClient = null;
		GenericPathStateResult pathResult = null;
		
		while(theIterator.hasNext())
		{
		    hasHWClients = true;
			hwClient = (LSHardwareClient) theIterator.next();
			pathResult = hwClient.queryAllGenericPaths();
			// Only clients that succeed contribute paths. A failing client adds only its key and
			// inserts to the failure report.
			if (pathResult.getMsgKey().equals("IWNH1000I"))
			{
			    GenericPathIdentification[] aPath = pathResult.getThePaths();
			    // A successful client may return no path array. That adds nothing rather than
			    // failing the whole query.
			    if (aPath != null)
			        pathList.addAll(Arrays.asList(aPath));
			} else {
			    GenericPathStateResult failure = new GenericPathStateResult(pathResult.getMsgKey(), pathResult.getInserts());
			    failureList.add(failure);
			}
		}

		if (!failureList.isEmpty())
		{
		    theResult.setFailureReport((GenericPathStateResult[]) failureList.toArray(new GenericPathStateResult[failureList.size()]));
		    theResult.setMsgKey("IWNH1001E");
		}
		// This is checked after the failure test, so an empty client set always reports IWNH1208I.
		// No client means no failures, so nothing is overwritten.
		if (!hasHWClients)
		    theResult.setMsgKey("IWNH1208I");
		
		// The path array is always set, even on IWNH1001E. It holds the paths from the clients
		// that succeeded, or an empty array.
		theResult.setThePaths((GenericPathIdentification[]) pathList.toArray(new GenericPathIdentification[pathList.size()]));
		return theResult;
	}

	/**
 	 * Uses a trace call to report a message.
 	 * 
 	 * @param methodName what method is reporting the message?
 	 * @param message the message to report
 	 */
 	private void debugMessage(String methodName, String message)
 	{
 	    // Trace level 4096 is the one also used at startup for the per-location add failures.
 	    Trace.trace(4096L,this,methodName,message);
 	}
}
