package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.storage.hw.HardwareClient;
import com.ibm.storage.hw.HardwareException;
import com.ibm.storage.hw.cim.CIMElementCatalogPopulator;
import com.ibm.storage.hw.cim.CIMHardwareException;
import com.ibm.storage.hw.ec.svc.SVCECConstants;
import com.ibm.storage.hw.events.DeviceBoxEvent;
import com.ibm.storage.hw.events.EventCreationException;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.LSHardwareLayer;
import com.ibm.storage.hw.ls.LSMemoryMap;
import com.ibm.storage.hw.ls.mapping.ServerMappingHelperLocal;
import com.ibm.storage.management.ec.common.Element;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Top-level populator for the clusters of an SVC storage system.
 * 
 */
final class LSElementCatalogPopulator extends CIMElementCatalogPopulator
{
    private ServerMappingHelperLocal serverMappingHelperLocal = null;

    // Keeps track of which cluster elements have been found
    private Map clusterElementMap = null;

    /**
     * Created after the first successful cluster pass and dropped by resetInitialization. Until it
     * exists, the forwarding methods below do nothing.
     */
    private LSIOGroupElementCatalogPopulator ioGroupECPopulator = null;

    /**
     * False until a cluster pass completes. While false, each pass writes the start and finish
     * traces at level 8192.
     */
    private boolean hasInitialized = false;
    
    /**
     * Constructor for the LSElementCatalogPopulator that initializes
     * the map that will hold all of the clusters for the
     * current StoreService device.
     * 
     * @param hardwareClient the HardwareClient that this populator works
     * under.
     */
    public LSElementCatalogPopulator(LSHardwareClient hardwareClient)
    {
        super(hardwareClient);
        clusterElementMap = new Hashtable();
    }

    /**
     * Takes the passed in refresh request and passes it along to its
     * specific populator children.
     */
    protected synchronized void specificRefresh()
    {
        // Before the first successful population there is no child, so the refresh goes nowhere.
        if (ioGroupECPopulator != null)
        {
            ioGroupECPopulator.refresh();
        }
    }
    
    /**
     * Passes the refresh request to the IO group EC populator
     * child.
     */
    protected void specificCimClientRefresh()
    {
        if (ioGroupECPopulator != null)
        {
            ioGroupECPopulator.cimClientRefresh();
        }
    }
    
    /**
     * Takes the passed in stop thread request and passes it along to its
     * specific populator children.
     */
    protected synchronized void specificStopThread()
    {
        if (ioGroupECPopulator != null)
        {
            ioGroupECPopulator.stopThread();
        }
    }

    /**
     * Takes the passed in EC event request and passes it along to its
     * specific populator children.
     */
    protected void specificElementCatalogEvent()
    {
        if (ioGroupECPopulator != null)
        {
            ioGroupECPopulator.elementCatalogEvent();
        }
    }
    
    protected String threadName()
    {
        return "LSElementCatalogPopulator";
    }
    
    protected Element createElement(String specificElementName)
    {
        // The hardware client this populator runs under supplies the service name.
        return createElement(getHardwareClient(), specificElementName);
    }
    
    protected static Element createElement(HardwareClient hwClient, String specificElementName)
    {
        // The element ID is passed as both the first and third argument. getParentElementID gives
        // these cluster elements an empty parent ID.
        return new Element(getElementID(specificElementName),
                           getParentElementID(), 
                           getElementID(specificElementName),
                           SVCECConstants.deviceBoxConstant(), 
                           SVCECConstants.deviceTypeConstant(),
                           true, 
                           -1L, 
                           null, 
                           hwClient.getTheService().getServiceName(), 
                           true,
                           null);
    }
    
    protected static String getElementID(String specificElementName)
    {
        // Builds the cluster ID as type:box:clusterName, for example T:B:c1 when the type is T,
        // the box is B and the cluster is c1. removeFromBitmap and startSpecificPopulation parse
        // this layout back by position, and the IO group populator rebuilds it as its parent ID,
        // so all of them must change together.
        return new StringBuffer().append(SVCECConstants.deviceTypeConstant())
                   .append(":")
                   .append(SVCECConstants.deviceBoxConstant())
                   .append(":")
                   .append(specificElementName)
                   .toString();
    }
    
    protected static String getParentElementID()
    {
        return "";
    }
     
    /**
     * SVC processor can override this to remove the request
     * storageSystem from the LSMemoryMap when the 
     * non-operational thread can not contact the SVC anymore.
     * 
     * @param theElement The SVC storageSystem that needs to be
     *                   removed.
     */
    protected void removeFromBitmap(Element theElement)
    {
        String clusterName = null;
        
        // Element ID: DeviceType:DeviceBox:ClusterName
        StringTokenizer tokens = new StringTokenizer(theElement.getElementID(), ":");
        if (tokens.hasMoreTokens())
        {
            tokens.nextToken(); // DeviceType
            if (tokens.hasMoreTokens())
            {
                tokens.nextToken(); // DeviceBox
                if (tokens.hasMoreTokens())
                {
                    clusterName = tokens.nextToken();
                }
            }
        }

        LSMemoryMap memoryMap = getMemoryMap();
        // If the ID has fewer than three tokens, clusterName stays null and nothing is removed
        // from the memory map.
        if ((memoryMap != null) && (clusterName != null))
        {
            memoryMap.removeDevice(clusterName);
        }
    }
    
    // Convenience method to get the cast MemoryMap
    private LSMemoryMap getMemoryMap()
    {
        // This cast assumes the state monitor always holds an LSMemoryMap. Any other type throws
        // ClassCastException.
        return (LSMemoryMap)getHardwareClient().getStateMonitor().getMemoryMap();
    }
    
    /**
     * Decides if an element/subelement is wanted for the population.
     * Routes the request to the correct populators.  Checks to see
     * what has been removed.
     * 
     * @param ecElementsToAdd A list of elements to add to the EC.
     * @param ecElementsToRemove A container for elements to remove from
     *        the EC.
     * 
     * @return true if the method completed successfully.
     */
    public boolean startSpecificPopulation(List ecElementsToAdd, List ecElementsToRemove)
    {
        // A stopped thread reports failure and leaves hasInitialized and the child populator
        // unchanged.
        if (! isRunning())
        {
            return false;
        }
                
        if (! hasInitialized)
        {
            Trace.trace(8192L, this, "startSpecificPopulation()",
                        new StringBuffer().append("(")
                                          .append(hardwareLocation)
                                          .append(")")
                                          .append(" Querying all Clusters from CIMOM...")
                                          .toString());
        }
     
        // Check what is currently on the box
        LSHardwareClient hwClient = (LSHardwareClient)getHardwareClient();
        CIMObjectPath copToEnum = new CIMObjectPath("IBMTSSVC_Cluster",
                                                    hwClient.getNameSpace());
        Enumeration enumeration = null;
        try
        {
            // If the enumeration fails, the method returns before the removal check. A failed
            // query therefore never marks known clusters as removed, and hasInitialized keeps its
            // previous value.
            enumeration = hwClient.enumInstances(copToEnum, true, false);
        }
        catch (CIMHardwareException ex)
        {
            Trace.exception(this, "startSpecificPopulation()", ex);
            return false;
        }

        // Here we will keep track of what is still connected in case
        // something goes missing.
        Map elementCheck = new Hashtable();
        // The loop also ends as soon as the thread stops. The isRunning check after the loop then
        // discards the partial pass.
        while (enumeration.hasMoreElements() && isRunning())
        {
            CIMInstance instance = (CIMInstance)enumeration.nextElement();

            // Assumes OtherIdentifyingInfo is present and holds a Vector whose first entry is the
            // cluster name. A missing property or an empty vector throws here.
            CIMProperty propid = instance.getProperty("OtherIdentifyingInfo");
            Vector idInfo = (Vector)propid.getValue().getValue();
            String currentSystemName = (String)idInfo.get(0);
        
            Element clusterElement = createElement(currentSystemName);
            
            // If the CIMOM returns the same cluster twice in one pass, the first element is kept.
            if (! elementCheck.containsKey(clusterElement.getElementID()))
            {
                elementCheck.put(clusterElement.getElementID(), clusterElement);
            }
            
            // Every cluster ever seen is recorded here. checkForRemovedElements compares this map
            // with the clusters seen in this pass.
            if (! clusterElementMap.containsKey(clusterElement.getElementID()))
            {
                clusterElementMap.put(clusterElement.getElementID(),
                                      clusterElement);
            }
            
            LSMemoryMap memMap = getMemoryMap();
            // Holding the memory map lock keeps the containsDevice check and the add or revive
            // together as one step for anyone else who synchronizes on the same map.
            synchronized (memMap)
            {
                // A new cluster goes into four places: the memory map, the EC add list, the
                // cluster location DB, and a status 2 device box event. A cluster that is already
                // known is only revived.
                if (! memMap.containsDevice(currentSystemName))
                {
                    memMap.addDevice(currentSystemName);
                    ecElementsToAdd.add(clusterElement);
                    
                    addClusterSystemToDB(currentSystemName);
                    
                    sendDeviceBoxEvent(2, currentSystemName);
                }
                else
                {
                    memMap.reviveDevice(currentSystemName);
                }
            }
        }
        
        enumeration = null;
        
        // Returning here means a pass cut short by a stop never reaches the removal check.
        // Elements already queued for adding stay in the list.
        if (! isRunning())
        {
            return false;
        }
        
        // At this point we now need to check to see what was not returned
        // and then remove it completely from
        // the EC.
        ecElementsToRemove.addAll(Arrays.asList(checkForRemovedElements(clusterElementMap, elementCheck)));
        
        int arrSize = ecElementsToRemove.size();
        for(int i=0; i < arrSize; i++)
        {
            String clusterName = null;
            
            // Element ID: DeviceType:DeviceBox:ClusterName
            StringTokenizer tokens = new StringTokenizer(((Element)ecElementsToRemove.get(i)).getElementID(), ":");
            if (tokens.hasMoreTokens())
            {
                tokens.nextToken(); // DeviceType
                if (tokens.hasMoreTokens())
                {
                    tokens.nextToken(); // DeviceBox
                    if (tokens.hasMoreTokens())
                    {
                        clusterName = tokens.nextToken();
                    }
                }
            }

            // An ID with fewer than three tokens sends no status 1 event. The DB removal below is
            // still attempted.
            if (clusterName != null)
            {
                sendDeviceBoxEvent(1, clusterName);                
            }
            
            // Any exception is caught and logged, so one failed DB removal does not stop the rest
            // of the list.
            try
            {
                removeClusterSystemFromDB(clusterName);
            }
            catch (Exception ex)
            {
                debugMessage("startSpecificPopulation()",
                             new StringBuffer().append("(")
                                               .append(hardwareLocation)
                                               .append(")")
                                               .append(" Exception occured trying to remove the cluster ")
                                               .append(clusterName)
                                               .append(" from the DB: ")
                                               .append(ex.getMessage())
                                               .toString());
                Trace.exception(this, "startSpecificPopulation()", ex);
                
            }
        }
        
        // The IO group populator is started only after the first successful cluster pass, so IO
        // groups are never populated before clusters. It is started once and reused after that.
        if (ioGroupECPopulator == null)
        {
            ioGroupECPopulator = new LSIOGroupElementCatalogPopulator((LSHardwareClient)getHardwareClient());
            ioGroupECPopulator.start();
            Trace.trace(4096L, this, "startSpecificPopulation()",
                        new StringBuffer().append("(")
                                          .append(hardwareLocation)
                                          .append(")")
                                          .append(" Started EC Populator for SVC StoragePools")
                                          .toString());
        }
     
        if (! hasInitialized)
        {
            Trace.trace(8192L, this, "startSpecificPopulation()",
                        new StringBuffer().append("(")
                                          .append(hardwareLocation)
                                          .append(")")
                                          .append(" Finished querying all Clusters from CIMOM")
                                          .toString());
        }

        // Set after every successful pass. From then on the first-pass traces are skipped until
        // resetInitialization clears this flag.
        hasInitialized = true;
        
        return true;
    }
    
    /**
     * This is what resets the initialization methods when we lose our
     * connection to the device (for some reason).
     */
    protected void resetInitialization()
    {
        hasInitialized = false;

        // The child thread is stopped before the reference is dropped, so the next population
        // starts a fresh IO group populator rather than leaving the old one running.
        specificStopThread();
        ioGroupECPopulator = null; 
    }
    
    /**
     * A method used so that a specific EC populator can choose
     * if it has initialized or not.  When this is broken out to
     * different populators the implementation will be something like:
     * <br><br>
     * return (A.hasInitialized && B.hasInitialized);
     * 
     * @return true if the populator has initialized successfully and false
     * if not.
     */
    protected boolean checkInitialization()
    {
        // Once the child exists, only its completion counts, not this populator's own flag.
        if (ioGroupECPopulator != null)
        {
            return ioGroupECPopulator.hasInitializationCompleted();
        }
        
        return hasInitialized;
    }
    
    /**
     * Sends the DeviceBoxEvent to notify other objects that the status
     * of the DeviceBox has changed.  The other
     * objects are to take notice of this.
     * 
     * @param deviceBoxStatus The new status of the deviceBox.
     * @param deviceBoxName The name of the deviceBox.
     */
    private void sendDeviceBoxEvent(int deviceBoxStatus, String deviceBoxName)
    {
        DeviceBoxEvent deviceEvent = null;
        try
        {
            // The event uses the same type:box:name ID as the element catalog entry.
            deviceEvent = new DeviceBoxEvent(deviceBoxStatus, SVCECConstants.deviceTypeConstant(), getElementID(deviceBoxName));
            
        }
        catch (EventCreationException ex)
        {
            Trace.trace(2048L, this, "sendDeviceBoxEvent(String,String)",
                        new StringBuffer().append("(")
                                          .append(getHardwareClient().getHardwareLocation())
                                          .append(")")
                                          .append(" ")
                                          .append("Unable to create the device box event for the device status of ")
                                          .append(deviceBoxStatus)
                                          .append(" and device type of ")
                                          .append(SVCECConstants.deviceTypeConstant())
                                          .append(" for the device ")
                                          .append(deviceBoxName)
                                          .toString());
            Trace.exception(this, "sendDeviceBoxEvent(String,String)", ex);
        }
        // If the event cannot be created, the failure is traced at level 2048 and no event is
        // sent.
        if (deviceEvent != null)
        {
            getHardwareClient().getStateMonitor().sendEvent(deviceEvent.getJmsFactoryJNDI(),
                                                            deviceEvent.getJmsTopicJNDI(),
                                                            deviceEvent);
        }

    }
    
    private void addClusterSystemToDB(String clusterName)
    {
        if (serverMappingHelperLocal == null)
        {
            try
            {
                // The hardware layer is cast to LSHardwareLayer. If the lookup throws, this
                // cluster is logged and skipped, and the helper stays null.
                serverMappingHelperLocal = ((LSHardwareLayer)getHardwareClient().getHardwareLayer()).getServerMappingHelperLocal();
            }
            catch (HardwareException ex)
            {
                debugMessage("addClusterSystemToDB(String)",
                             new StringBuffer().append("(")
                                               .append(hardwareLocation)
                                               .append(")")
                                               .append(" Error looking up")
                                               .append(" SVC cluster mapping EJB: Will not be able")
                                               .append(" add the SVC cluster ")
                                               .append(clusterName)
                                               .append(" to the list of SVC clusters: ")
                                               .append("(")
                                               .append(ex.hwMessage())
                                               .append(") ")
                                               .append(ex.getMessage())
                                               .toString());
                Trace.exception(this, "addClusterSystemToDB(String)", ex);
                return;
            }
        }
        // Links the cluster name to this client's hardware location.
        serverMappingHelperLocal.addClusterToLocation(clusterName, getHardwareClient().getHardwareLocation());
    }
    
    private void removeClusterSystemFromDB(String clusterName)
    {
        if (serverMappingHelperLocal == null)
        {
            try
            {
                // Same lazy lookup as addClusterSystemToDB. If it fails, the removal is logged and
                // skipped.
                serverMappingHelperLocal = ((LSHardwareLayer)getHardwareClient().getHardwareLayer()).getServerMappingHelperLocal();
            }
            catch (HardwareException ex)
            {
                debugMessage("removeClusterSystemFromDB(String)",
                             new StringBuffer().append("(")
                                               .append(hardwareLocation)
                                               .append(")")
                                               .append(" Error looking up")
                                               .append(" SVC cluster mapping EJB: Will not be able")
                                               .append(" add the SVC cluster ")
                                               .append(clusterName)
                                               .append(" to the list of SVC clusters: ")
                                               .append("(")
                                               .append(ex.hwMessage())
                                               .append(") ")
                                               .append(ex.getMessage())
                                               .toString());
                Trace.exception(this, "removeClusterSystemFromDB(String)", ex);
                return;
            }
        }
        
        // Removes the link between the cluster name and this client's hardware location.
        serverMappingHelperLocal.removeClusterFromLocation(clusterName, getHardwareClient().getHardwareLocation());
    }

    private void debugMessage(String method, String message)
    {
        Trace.trace(4096L, this, method, message);
    }
}
