package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.storage.hw.cim.CIMCommandException;
import com.ibm.storage.hw.cim.CIMCommandProcessor;
import com.ibm.storage.hw.cim.CIMCommandProcessorStartupException;
import com.ibm.storage.hw.common.ConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCSyncConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.results.CommandResult;

import java.util.Vector;

/**
 * This class provides a layer between the hardware calls and the standard CIM
 * processing.
 */
abstract class LSCommandProcessor extends CIMCommandProcessor
{
    /*------------------------------------------------------------
     Construction
    ------------------------------------------------------------*/

    /**
     * LSCommandProcessor constructor with one arguments
     * @param hardwareClient 
     *            an instance of LSHardwareClient
     * @throws CIMCommandProcessorStartupException 
     */
    LSCommandProcessor(LSHardwareClient hardwareClient) throws CIMCommandProcessorStartupException 
    {
        super(hardwareClient);
    }

    /*------------------------------------------------------------
     Public interface
    ------------------------------------------------------------*/

    /**
     * Returns the storage configuration service constant
     * 
     * @return the String of IBMTSSVC_StorageConfigurationService
     */
    protected final String getStorageConfigurationConstant() 
    {
        return "IBMTSSVC_StorageConfigurationService";
    }

    /**
     * Returns the storage system constant
     * 
     * @return the String of IBMTSSVC
     */
    protected final String getStorageSystemConstant() 
    {
        return "IBMTSSVC";
    }

    /**
     * get the name of the storage configuration
     * 
     * @param hardwareSystemName 
     *            the name of the hardware system
     * @return the hardware system name
     */
    protected final String getStorageConfigurationName( String hardwareSystemName )
    {
        // The configuration name is the hardware system name unchanged, so both identify the same
        // system.
        return hardwareSystemName;
    }

    /**
     * Create a volume object path from a volume identification.
     * 
     * @param theVolume 
     *            an instance of SVCVolumeIdentification
     * @return theVolumeCOP an instance of CIMObjectPath
     */
    protected CIMObjectPath createVolumeCOP(SVCVolumeIdentification theVolume) 
    {
        // The client's state monitor must be an LSStateMonitor; the monitor builds the path from
        // the volume's system name and device ID, so a null volume throws NullPointerException.
        LSStateMonitor m = (LSStateMonitor)getHardwareClient().getStateMonitor();
         return m.createVolumeCOP(theVolume.getSystemName(),
                                     theVolume.getDeviceID());
    }

    /**
     * Create a pair object path from a volume identification.
     * 
     * @param pairType 
     *            the type of volume pair
     * @param sourceVolume 
     *            the source volume
     * @param targetVolume 
     *            the target volume
     * @return pairCOP an instance of CIMObjectPath
     */
    protected CIMObjectPath createPairCOP(String pairType, SVCVolumeIdentification sourceVolume, 
    		                               SVCVolumeIdentification targetVolume) 
    {
    	// The pair path lives in the client's namespace, and both of its keys are volume paths
    	// built the same way as createVolumeCOP.
    	CIMObjectPath pairCOP = new CIMObjectPath( pairType, 
                                                   getHardwareClient().getNameSpace());      


        CIMObjectPath sysCOP = createVolumeCOP(sourceVolume);

        CIMObjectPath volumeCOP = createVolumeCOP(targetVolume);

        // The source volume becomes the SystemElement key and the target becomes SyncedElement, so
        // swapping the arguments swaps the roles in the pair.
        pairCOP.addKey( "SystemElement", 
                        new CIMValue(
                                     sysCOP, 
                                     new CIMDataType( "IBMTSSVC_StorageVolume" ) ) );
    
        pairCOP.addKey( "SyncedElement", 
                        new CIMValue(
                                     volumeCOP, 
                                     new CIMDataType( "IBMTSSVC_StorageVolume" ) ));

        return pairCOP;

    }

    /**
     * Add a pair into a consistency group.
     * Calls LSStateMonitor createCGroupCOP method
     * 
     * @param copyType 
     *            the type of copy
     * @param consistencyGroup 
     *            the consistency group
     * @param backgroundCopyRate 
     *            the copy Rate
     * @param isSynchronized 
     *            is it Synchronized
     * @param sourceVolume 
     *            the source volume
     * @param targetVolume 
     *            the target volume
     * @return theResult the CommandResult
     * @see CommandResult
     */
    protected CommandResult attachReplica( int copyType, String consistencyGroup, 
    		                               int backgroundCopyRate, boolean isSynchronized, 
    		                               SVCVolumeIdentification sourceVolume,  
  	                                       SVCVolumeIdentification targetVolume) 
    {  
        // Identifies this method in the entry, exit and exception trace records.
        final String METHOD_NAME = "attachReplica(int,String,int,boolean,SVCVolumeIdentification,SVCVolumeIdentification)";
        
        Trace.entry(this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() + ") Entering params "
                    + "command=" + "AttachReplica"
                    + ", copyType=" + copyType
                    + ", consistencyGroup=" + consistencyGroup
                    + ", backgroundCopyRate=" + backgroundCopyRate
                    + ", isSynchronized=" + isSynchronized
                    + ", sourceVolume=" + sourceVolume
                    + ", targetVolume=" + targetVolume );    

        // Both volume paths are built first and sent as references; either volume being null
        // throws NullPointerException here.
        CIMObjectPath sourceVolumeCOP = createVolumeCOP(sourceVolume);
        CIMObjectPath targetVolumeCOP = createVolumeCOP(targetVolume);

        Vector inputParams = new Vector();

        inputParams.add( new CIMProperty(
                                         "SourceElement",
                                         new CIMValue(
                                                      sourceVolumeCOP,
                                                      CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ) );

        inputParams.add( new CIMProperty(
                                         "TargetElement",
                                         new CIMValue(
                                                      targetVolumeCOP,
                                                      CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ) );

        // copyType is sent as a CIM uint16, and the same value also selects how the consistency
        // group path is built below.
        inputParams.add( new CIMProperty(
                                         "CopyType",
                                         new CIMValue(
                                                      new UnsignedInt16( copyType ),
                                                      CIMDataType.getPredefinedType( CIMDataType.UINT16 ) ) ) );


        inputParams.add( new CIMProperty(
                                         "Synchronized",
                                         new CIMValue(
                                                      new Boolean( isSynchronized ),
                                                      CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ) ) ) );

   	
   	// BackgroundCopyRate is optional: it is sent only for 0 to 100 inclusive, so a value such as
   	// -1 or 150 leaves the parameter out entirely.
   	if( ( backgroundCopyRate >= 0 ) && ( backgroundCopyRate <= 100 ) )
        {
            inputParams.add( new CIMProperty(
                                             "BackgroundCopyRate",
                                             new CIMValue(
                                                          new UnsignedInt16( backgroundCopyRate ),
                                                          CIMDataType.getPredefinedType( CIMDataType.UINT16 ) ) ) );
   	}

   	// A null group name leaves out Set, so the pair is attached without a consistency group;
   	// otherwise the monitor builds the group path from copyType and the name.
   	if( consistencyGroup != null )
        {
            LSStateMonitor m = (LSStateMonitor)getHardwareClient().getStateMonitor();
            CIMObjectPath setCOP = m.createCGroupCOP(copyType, consistencyGroup);
            inputParams.add( new CIMProperty(
                                             "Set",
                                             new CIMValue(
                                                          setCOP,
                                                          CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ) );
        }

    	// The -1 is never reported: either runCommand assigns the code or an exception returns
    	// early.
    	int returnCode = -1;
    	try
        {
            // The command runs against the source volume's system, and its output parameters are
            // discarded.
            returnCode = this.runCommand( sourceVolume.getSystemName(), 
                                          "AttachReplica", 
                                          inputParams, 
                                          new Vector() );
    	}
    	catch (CIMCommandException e)
        {
            Trace.exception(this, METHOD_NAME, e);
            // On a command exception the result carries the hardware message and inserts instead
            // of a return code, and no exit trace is written.
            return new CommandResult( e.hwMessage(), e.messageInserts() );
    	}

        // Only a return code of zero leaves the message key unset; any other code gets IWNH1002E
        // with the code and the source volume as inserts.
        CommandResult theResult = new CommandResult( returnCode );

        // The result always identifies the source volume; the target volume is never recorded in
        // it.
        theResult.setStorageIdentifier( sourceVolume );
    	if ( returnCode != 0 )
        {
            theResult.setMsgKey( "IWNH1002E" );
            theResult.setInserts( new String[] {Integer.toString( returnCode ), sourceVolume.toString()} );
    	}

        Trace.exit (this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() + ") Exiting params "
                    + "command=" + "AttachReplica"
                    + ", copyType=" + copyType
                    + ", consistencyGroup=" + consistencyGroup
                    + ", backgroundCopyRate=" + backgroundCopyRate
                    + ", isSynchronized=" + isSynchronized
                    + ", sourceVolume=" + sourceVolume                            
                    + ", targetVolume=" + targetVolume
                    + ", returnCode=" + returnCode );    

    return theResult;

    }
    
    /**
    * Modify the synchronization of two volumes.
    * 
    * @param commandOperation
    *            the operation requested
    * @param pairStorageSync
    *            the synchronization of the volume pair, should already been created.
    * @param sourceVolume 
    *            the source volume
    * @param targetVolume 
    *            the target volume
    * @param direction
    *            the direction for a reversal of copy contents
    * @param force
    *            whether the operation overrides possible error conditions
    * @param clean
    *            whether the volumes should be deleted on stop
    * @param allowAccess
    *            whether risk to data consistency of target volumes is allowed
    * @return theResult the CommandResult
    * @see CommandResult
    */
    protected CommandResult modifySynchronization(int commandOperation, 
    		                                      CIMObjectPath pairStorageSync, 
    		                                      SVCVolumeIdentification sourceVolume, 
    		                                      SVCVolumeIdentification targetVolume,
                                                  boolean direction, boolean force, 
                                                  boolean clean, boolean allowAccess) 
    {
        final String METHOD_NAME = "modifySynchronization(int,CIMObjectPath,SVCVolumeIdentification,SVCVolumeIdentification,boolean,boolean,boolean,boolean)";
        
        Trace.entry(this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() + ") Entering params "
                    + "cimCommand=" + "ModifySynchronization"
                    + ", commandOperation=" + commandOperation
                    + ", pairStorageSync=" + pairStorageSync
                    + ", direction=" + direction  
                    + ", force=" + force
                    + ", clean=" + clean  
                    + ", allowAccess=" + allowAccess  
                    + ", sourceVolume=" + sourceVolume
                    + ", targetVolume=" + targetVolume );

        // As in attachReplica, the command is sent to the source volume's system.
        String systemName = sourceVolume.getSystemName();
        
        Vector inputParams = new Vector();
        
        //Operation (required): Defines the operation requested 
        //Synchronization (required): Defines the synchronization of the pair
        //Direction: Specifies the direction for a reversal of copy contents
        //Force (required): Identifies whether the requested operation overrides possible error conditions
        //Clean: Indicates whether source and target volumes should be deleted from the mirroring stop command
        //AllowAccess: Indicates whether risk to data consistency of target volumes is allowed

        inputParams.add( new CIMProperty("Operation",
                                         new CIMValue(new UnsignedInt16( commandOperation ),
                                                      CIMDataType.getPredefinedType( CIMDataType.UINT16 ) ) ));
        
        // pairStorageSync is passed through unchanged; it must already identify an existing pair,
        // for example one built by createPairCOP.
        inputParams.add( new CIMProperty("Synchronization",
                                        new CIMValue(pairStorageSync,
                                                     CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ));
        
        // Direction is only sent for operation 32768
        if(commandOperation == 32768){
            inputParams.add( new CIMProperty("Direction",
                                             new CIMValue( new Boolean( direction ), 
                                                           CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));
        }
        // Force, Clean and AllowAccess are sent for every operation, unlike Direction.
        inputParams.add( new CIMProperty("Force", 
                                         new CIMValue( new Boolean( force ),
                                                       CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));
        inputParams.add( new CIMProperty("Clean", 
                                         new CIMValue( new Boolean( clean ),
                                                       CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));
        inputParams.add( new CIMProperty("AllowAccess", 
                                        new CIMValue( new Boolean( allowAccess ),
                                                      CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));

        // The -1 is never reported: either runCommand assigns the code or an exception returns
        // early.
        int returnCode = -1;
        try
        {
           returnCode = this.runCommand( systemName, "ModifySynchronization", inputParams, new Vector() );
        }
        catch (CIMCommandException e)
        {
            Trace.exception(this, METHOD_NAME, e);
            // On a command exception the result carries the hardware message and inserts, and no
            // exit trace is written.
            return new CommandResult(e.hwMessage(), e.messageInserts());
        }
        
        CommandResult theResult = new CommandResult( returnCode );

        theResult.setStorageIdentifier( sourceVolume );
        // Failure handling matches attachReplica: any non-zero code gets IWNH1002E with the code
        // and the source volume as inserts.
        if (returnCode != 0)
        {
            theResult.setMsgKey("IWNH1002E");
            theResult.setInserts( new String[] {Integer.toString( returnCode ), sourceVolume.toString()} );
        }

        Trace.exit (this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() + ") Exiting params " 
                    + "cimCommand=" + "ModifySynchronization"
                    + ", commandOperation=" + commandOperation
                    + ", pairStorageSync=" + pairStorageSync
                    + ", direction=" + direction    
                    + ", force=" + force
                    + ", clean=" + clean 
                    + ", allowAccess=" + allowAccess  
                    + ", sourceVolume=" + sourceVolume
                    + ", targetVolume=" + targetVolume
                    + ", returnCode=" + returnCode );

        return theResult;
    }

    /**
    * Create a synchronization group with the specified parameters
    * 
    * @param systemName
    *            the systemName to create this new group in.
    * @param copyType
    *            Type of synchronization to be established for the volume pair 
    * @param cGroupname
    *            the new synchronization group name
    * @param remoteCluster
    *               For symmetric pair creation, the caller provides a handle on the remote 
    *               StorageSubSystem. For asymmetric pairs, the caller leaves the value of this 
    *               parameter as null. 
    * @return theResult the CommandResult, carrying the name of the newly created synchronization group
    */
    protected CommandResult createSynchronizationGroup(String systemName, int copyType, 
		    								String cGroupname, CIMObjectPath remoteCluster) 
    {
        final String METHOD_NAME = "createSynchronizationGroup(String,int,String,com.ibm.cim.CIMObjectPath)";
        
        Trace.entry (this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() + ") Entering params "                     
                     + "systemName="+ systemName
                     + ", copyType=" + copyType
                     + ", cGroupname=" + cGroupname );

        Vector inputParams = new Vector();

        // CopyType: Type of synchronization to be established for the volume pair
        // ElementName: The name of this consistency group
        // RemoteCluster: For symmetric pair creation, the caller provides a handle on the 
        //                remote StorageSubSystem. For asymmetric pairs, the caller 
        //                leaves the value of this parameter as to null. 

        inputParams.add( new CIMProperty("CopyType",
                                         new CIMValue(new UnsignedInt16( copyType ),
                                                      CIMDataType.getPredefinedType( CIMDataType.UINT16 ) ) ));
        inputParams.add( new CIMProperty("ElementName",
                                         new CIMValue(cGroupname,
                                                      CIMDataType.getPredefinedType( CIMDataType.STRING ) ) ));
        // RemoteCluster is added even when it is null, as it is for an asymmetric group.
        inputParams.add( new CIMProperty("RemoteCluster",
                                         new CIMValue(remoteCluster,
                                                      CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ));

       int returnCode = -1;
        // Unlike the other commands, the output vector is kept, because the identity of the new
        // group comes back in it.
        Vector output = new Vector();
        // Stays null if the output has no Set property or the Set path has no InstanceID key, and
        // the result then carries a null group name.
        String syncSetName = null;
        CIMProperty cp;
        CIMObjectPath syncSet;
        try
        {
            returnCode = this.runCommand( systemName, "CreateSynchronizedSet", inputParams, output );

            // Only the first Set property is examined; the outer loop stops after it.
            for (int i = 0; i < output.size(); i++)
            {
                cp = (CIMProperty)output.elementAt( i );
                if (cp.getName().equals( "Set" ))
                {
                    // The Set value must be an object path and InstanceID a string; other types
                    // throw ClassCastException, which is not caught here.
                    syncSet = (CIMObjectPath)cp.getValue().getValue();
                    Vector groupKeyList = syncSet.getKeys();

                    int arrLen = groupKeyList.size();

                    for (int j = 0; j < arrLen; j++)
                    {
                        CIMProperty prop = ((CIMProperty)groupKeyList.get( j ));
                        // The name handed back is the device's InstanceID, not the requested
                        // cGroupname, and the first matching key is used.
                        if (prop.getName().equals( "InstanceID" ))
                        {
                            syncSetName = ((String)prop.getValue().getValue());
                            break;
                        }
                    }
                    Trace.trace(2048L, this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() 
                   		     +") Return Synchronized Group: systemName="+ systemName 
                    		+ ", copyType=" + copyType
                    		+ ", cGroupname=" + cGroupname 
                    		+", ReturningName=" + syncSetName 
                            + ", Set=" + syncSet);
                    break;
                }
            }
        }
        catch (CIMCommandException ex)
        {
            Trace.exception(this, METHOD_NAME, ex);
            // On a command exception the result carries the hardware message and inserts, and no
            // exit trace is written.
            return new CommandResult( ex.hwMessage(), ex.messageInserts() );
        }
     
        // The result is built for any return code; only an exception skips it.
        CommandResult theResult = new CommandResult( returnCode );

        // the name of the created group is handed back as the string return code
        theResult.setStringReturnCode(syncSetName);

        // The identifier uses the name returned by the device, so it can hold a null name when no
        // InstanceID came back.
        theResult.setStorageIdentifier( getConsistencyGroup(systemName, syncSetName, copyType)  );
        // A non-zero code is reported against the system name because no single volume is
        // involved.
        if (returnCode != 0)
        {
            theResult.setMsgKey("IWNH1002E");
            theResult.setInserts( new String[] {Integer.toString( returnCode ), systemName} );
        }

        Trace.exit (this, METHOD_NAME, "("+ getHardwareClient().getHardwareLocation() + ") Exiting params " 
                    + "systemName=" + systemName
                    + ", copyType=" + copyType
                    + ", cGroupname=" + cGroupname 
                    + ", returnCode=" + returnCode );                    

        return theResult;
    }
    
    /**
    * Modify a synchronization group.
    * 
    * @param systemName
    *            the system the group belongs to
    * @param commandOperation
    *            the operation requested
    * @param syncGroup
    *            the synchronized set
    * @param pairStorageSync
    *            the synchronization of a volume pair, may be null
    * @param direction
    *            the direction for a reversal of copy contents
    * @param force
    *            whether the operation overrides possible error conditions
    * @param clean
    *            whether the volumes should be deleted on stop
    * @param allowAccess
    *            whether risk to data consistency of target volumes is allowed
    * @param copyType
    *            the type of copy of the group
    * @param cGroupName
    *            the name of the group
    * @return theResult the CommandResult
    * @see CommandResult
    */
    protected CommandResult modifySynchronizationGroup(String systemName, int commandOperation, 
    		                                           CIMObjectPath syncGroup, CIMObjectPath pairStorageSync, 
                                                       boolean direction, boolean force, boolean clean, boolean allowAccess,
                                                       int copyType, String cGroupName) 
    {
        final String METHOD_NAME = "modifySynchronizationGroup(String,int,CIMObjectPath,CIMObjectPath,boolean,boolean,boolean,boolean)";
        
        Trace.entry(this, METHOD_NAME, 
                    "("+ getHardwareClient().getHardwareLocation() + ") Entering params " 
                    + "systemName=" + systemName 
                    + ", commandOperation=" + commandOperation
                    + ", direction=" + direction 
                    + ", force=" + force
                    + ", clean=" + clean 
                    + ", allowAccess=" + allowAccess 
                    + ", syncGroup=" + syncGroup
                    + ", pairStorageSync=" + pairStorageSync);

        Vector inputParams = new Vector();

        //Operation (required): Defines the operation requested 
        //SynchronizedSet (required): ( Asynchronous copy services only ) 
        //Synchronization: (Optional): (Asynchronous copy services only )
        //Direction: Specifies the direction for a reversal of copy contents
        //Force (required): Identifies whether the requested operation overrides possible error conditions.
        //Clean: Indicates whether source and target volumes should be deleted from the mirroring stop command
        //AllowAccess: Indicates whether risk to data consistency of target volumes is allowed

        inputParams.add( new CIMProperty("Operation",
                                         new CIMValue(new UnsignedInt16( commandOperation ),
                                                      CIMDataType.getPredefinedType( CIMDataType.UINT16 ) ) ));
        
        inputParams.add( new CIMProperty("SynchronizedSet",
                                         new CIMValue(syncGroup,
                                                      CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ));
        
        // Synchronization is optional here: a null pair path leaves the parameter out and only the
        // set is named.
        if (pairStorageSync != null)
        {
            inputParams.add( new CIMProperty("Synchronization",
                                             new CIMValue(pairStorageSync,
                                                          CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ));
        }
            inputParams.add( new CIMProperty("Direction",
                                             new CIMValue( new Boolean( direction ), 
                                                           CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));
        inputParams.add( new CIMProperty("Force", 
                                         new CIMValue( new Boolean( force ),
                                                       CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));
        inputParams.add( new CIMProperty("Clean", 
                                         new CIMValue( new Boolean( clean ),
                                                       CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));
        inputParams.add( new CIMProperty("AllowAccess", 
                                        new CIMValue( new Boolean( allowAccess ),
                                                      CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));

        int  returnCode = -1;
        try
        {
            returnCode = this.runCommand( systemName, "ModifySynchronizedSet", inputParams, new Vector() );
        }

        catch (CIMCommandException e)
        {
            Trace.exception(this, METHOD_NAME, e);
            // On a command exception the result carries the hardware message and inserts, and no
            // exit trace is written.
            return new CommandResult( e.hwMessage(), e.messageInserts() );
        }

        CommandResult theResult = new CommandResult( returnCode );

        // The identifier is built from the caller's cGroupName and copyType, not from anything the
        // device returns.
        theResult.setStorageIdentifier(getConsistencyGroup(systemName, cGroupName, copyType) );
        // A non-zero code gets IWNH1002E with the code and the system name as inserts.
        if( returnCode != 0 ) 
        {
            theResult.setMsgKey( "IWNH1002E" );

            theResult.setInserts( new String[] {Integer.toString( returnCode ), systemName} );
        }

        Trace.exit (this, METHOD_NAME, 
                    "("+ getHardwareClient().getHardwareLocation() + ") Exiting params " 
                    +  "systemName=" + systemName 
                    + ", commandOperation=" + commandOperation
                    + ", direction=" + direction 
                    + ", force=" + force
                    + ", clean=" + clean 
                    + ", allowAccess=" + allowAccess
                    + ", syncGroup=" + syncGroup  
                    + ", pairStorageSync=" + pairStorageSync                          
                    + ", returnCode=" + returnCode );

        return theResult;
    }

    /**
    * Delete a synchronization group.
    * 
    * @param systemName
    *            the system the group belongs to
    * @param force
    *            whether the operation overrides possible error conditions
    * @param syncGroup
    *            the synchronized set to delete
    * @param copyType
    *            the type of copy of the group
    * @param cGroupName
    *            the name of the group
    * @return theResult the CommandResult
    * @see CommandResult
    */
   protected CommandResult deleteSynchronizationGroup(String systemName, boolean force, 
		                                      CIMObjectPath syncGroup, int copyType, String cGroupName) 
   {
      final String METHOD_NAME = "deleteSynchronizationGroup(String,boolean,CIMObjectPath)";
      
      Trace.entry(this, METHOD_NAME, 
                  "("+ getHardwareClient().getHardwareLocation() + ") Entering params " 
                  + "systemName=" + systemName
                  + ", force=" + force  
                  + ", syncGroup=" + syncGroup); 

      Vector inputParams = new Vector();

      // Set (required): This parameter specifies which synchronized set is deleted
      // Force (required): Identifies whether the requested operation overrides possible error conditions

      inputParams.add( new CIMProperty("Set",
                                      new CIMValue(syncGroup,
                                                   CIMDataType.getPredefinedType( CIMDataType.REFERENCE ) ) ));
      // Set and Force are the only parameters sent; copyType and cGroupName are used only to build
      // the result.
      inputParams.add( new CIMProperty("Force", 
                                      new CIMValue( new Boolean( force ),
                                                    CIMDataType.getPredefinedType( CIMDataType.BOOLEAN ))));

      int returnCode = -1;
      try
      {
         returnCode = this.runCommand( systemName, "DeleteSynchronizedSet", inputParams, new Vector() );
      }

      catch (CIMCommandException e)
      {
          Trace.exception(this, METHOD_NAME, e);
          // On a command exception the result carries the hardware message and inserts, and no
          // exit trace is written.
          return new CommandResult(e.hwMessage(), e.messageInserts());
      }

      CommandResult theResult = new CommandResult( returnCode );

      // Even after a successful delete, the result identifies the group by the caller's name and
      // copyType.
      theResult.setStorageIdentifier( getConsistencyGroup(systemName, cGroupName, copyType) );
      if( returnCode != 0 ) 
      {
          theResult.setMsgKey( "IWNH1002E" );
          theResult.setInserts( new String[] { Integer.toString( returnCode ), systemName } );
      }
      Trace.exit (this, METHOD_NAME, 
                  "("+ getHardwareClient().getHardwareLocation() + ") Exiting params params "
                  + "systemName=" + systemName 
                  + ", force=" + force 
                  + ", syncGroup=" + syncGroup 
                  + ", returnCode=" + returnCode );
      
      return theResult;
   }

   /**
    * COPY_TYPE_FLASH_COPY maps to SVCFCConsistencyGroup; every other copy type, including
    * unrecognised values, maps to SVCSyncConsistencyGroup. The group name may be null.
    */
   private ConsistencyGroup getConsistencyGroup(String systemName, String groupName, int copyType) 
   {
      ConsistencyGroup cGroup = null;
      if (copyType == SVCCommandOptions.COPY_TYPE_FLASH_COPY)
    	  cGroup = new SVCFCConsistencyGroup(systemName, groupName);
      else
    	  cGroup = new SVCSyncConsistencyGroup(systemName, groupName);
      return cGroup;
   }
}
