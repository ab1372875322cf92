package com.ibm.storage.hw.ls.cim;

import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.storage.hw.DeviceMemoryMapException;
import com.ibm.storage.hw.cim.CIMElementCatalogPopulator;
import com.ibm.storage.hw.cim.CIMHardwareException;
import com.ibm.storage.hw.ec.svc.SVCECConstants;
import com.ibm.storage.hw.log.Trace;
import com.ibm.storage.hw.ls.LSMemoryMap;
import com.ibm.storage.management.ec.common.Element;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * LSIOGroupElementCatalogPopulator is used by the LSElementCatalogPopulator
 * in much the same way as that is used by the ElementCatalog/System.
 * 
 */
final class LSIOGroupElementCatalogPopulator extends CIMElementCatalogPopulator
{
    // Keeps track of which group elements have been found
    private Map groupElementMap = null;
    /**
     * Set after each completed IO group pass and cleared by resetInitialization.
     * checkInitialization combines it with the volume populator's state.
     */
    private boolean hasInitialized = false;

    // For checking for volumes (children)
    private LSVolumeElementCatalogPopulator volumeECPopulator = null;
    
    /**
     * Constructor for the LSIOGroupElementCatalogPopulator that initializes
     * the map that will hold all of the IO groups for the
     * current store device.
     * 
     * @param hardwareClient the HardwareClient that this populator works
     * under.
     */
    public LSIOGroupElementCatalogPopulator(LSHardwareClient hardwareClient)
    {
        super(hardwareClient);
        groupElementMap = new Hashtable();
    }

    /**
     * Takes the passed in refresh request and passes it along to its
     * specific populator children.
     */
    protected synchronized void specificRefresh()
    {
        if (volumeECPopulator != null)
        {
            volumeECPopulator.refresh();
        }
    }
    
    /**
     * Passes the refresh request to all of the volume EC populator
     * children.
     */
    protected synchronized void specificCimClientRefresh()
    {
        if (volumeECPopulator != null)
        {
            volumeECPopulator.cimClientRefresh();
        }
    }
    
    /**
     * Takes the passed in stop thread request and passes it along to its
     * specific populator children.
     */
    protected synchronized void specificStopThread()
    {
        if (volumeECPopulator != null)
        {
            volumeECPopulator.stopThread();
        }
    }
    
    /**
     * Takes the passed in EC event request and passes it along to its
     * specific populator children.
     */
    protected void specificElementCatalogEvent()
    {
        if (volumeECPopulator != null)
        {
            volumeECPopulator.elementCatalogEvent();
        }
    }
    
    protected String threadName()
    {
        return "LSIOGroupElementCatalogPopulator";
    }

    protected Element createElement(String clusterName,
                                    String ioGroup)
    {
        // The parent ID is the ID of the owning cluster element, which ties each IO group to its
        // cluster in the catalog.
        return new Element(getElementID(clusterName, ioGroup),
                           getParentElementID(clusterName), 
                           getElementID(clusterName, ioGroup),
                           SVCECConstants.ioGroupConstant(), 
                           SVCECConstants.deviceTypeConstant(),
                           true, 
                           -1L, 
                           null, 
                           getHardwareClient().getTheService().getServiceName(), 
                           true,
                           null);
    }
    
    protected String getElementID(String clusterName,
                                  String ioGroup)
    {
        // Builds the ID as type:ioGroupConst:cluster:group, for example T:G:c1:io0.
        // removeFromBitmap reads the cluster and group back from the third and fourth tokens.
        return new StringBuffer().append(SVCECConstants.deviceTypeConstant())
                   .append(":")
                   .append(SVCECConstants.ioGroupConstant())
                   .append(":")
                   .append(clusterName)
                   .append(":")
                   .append(ioGroup)
                   .toString();
    }
    
    protected String getParentElementID(String clusterName)
    {
        // This must produce the same string as LSElementCatalogPopulator.getElementID for the
        // cluster, or IO groups will not attach to their cluster element.
        return new StringBuffer().append(SVCECConstants.deviceTypeConstant())
                                 .append(":")
                                 .append(SVCECConstants.deviceBoxConstant())
                                 .append(":")
                                 .append(clusterName)
                                 .toString();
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
        String ioGroup = null;
        
        // Element ID: Device:IOGroup:ClusterName:IOGroupName
        StringTokenizer tokens = new StringTokenizer(theElement.getElementID(), ":");
        if (tokens.hasMoreTokens())
        {
            tokens.nextToken(); // Device
            if (tokens.hasMoreTokens())
            {
                tokens.nextToken(); // IOGroup
                if (tokens.hasMoreTokens())
                {
                    clusterName = tokens.nextToken();
                    if (tokens.hasMoreTokens())
                    {
                        ioGroup = tokens.nextToken();
                    }
                }
            }
        }

        LSMemoryMap memoryMap = getMemoryMap();
        if ((memoryMap != null) && (clusterName != null) && (ioGroup != null))
        {
            try
            {
                memoryMap.removeIOGroup(clusterName, ioGroup);
            }
            catch (DeviceMemoryMapException ex)
            {                    
            }
        }
    }

    // Convenience method to get the cast MemoryMap
    private LSMemoryMap getMemoryMap()
    {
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
        if (! isRunning())
        {
            return false;
        }
        
        // Check what is currently on the box
        LSHardwareClient hwClient = (LSHardwareClient)getHardwareClient();
        CIMObjectPath copToEnum = new CIMObjectPath("IBMTSSVC_IOGroup", hwClient.getNameSpace());
        Enumeration enumeration = null;
        try
        {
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
        while (enumeration.hasMoreElements() && isRunning())
        {
            CIMInstance instance = (CIMInstance)enumeration.nextElement();
            
            // Name has the form ClusterName:IOGroupName
            String nameProperty = (String)instance.getProperty("Name").getValue().getValue();
            
            String currentIOGroup = null;
            String currentCluster = null;
            StringTokenizer tokens = new StringTokenizer(nameProperty, ":");
            // If Name has no ':', currentIOGroup stays null, and StringBuffer turns it into the
            // text "null" in the element ID.
            if (tokens.hasMoreTokens())
            {
                currentCluster = tokens.nextToken();
                if (tokens.hasMoreTokens())
                {
                    currentIOGroup = tokens.nextToken();
                }
            }
            
            Element groupElement = createElement(currentCluster, currentIOGroup);
            
            // A group returned twice in one pass keeps the first element.
            if (! elementCheck.containsKey(groupElement.getElementID()))
            {
                elementCheck.put(groupElement.getElementID(), groupElement);
            }
            
            if (! groupElementMap.containsKey(groupElement.getElementID()))
            {
                groupElementMap.put(groupElement.getElementID(), groupElement);
            }
            
            LSMemoryMap memoryMap = getMemoryMap();
            synchronized (memoryMap)
            {
                boolean containsIOGroup = false;
                // If containsIOGroup throws, the flag stays false and the group is handled as new.
                try
                {
                    containsIOGroup = memoryMap.containsIOGroup(currentCluster, currentIOGroup);
                }
                catch (DeviceMemoryMapException ex)
                {
                    debugMessage("startPopulation()",
                                 new StringBuffer().append("Exception with containsIOGroup check for ")
                                                   .append(currentIOGroup)
                                                   .append(" in ")
                                                   .append(currentCluster)
                                                   .append(": ")
                                                   .append(ex.getMessage())
                                                   .toString());
                }
                if (! containsIOGroup)
                {
                    try
                    {
                        memoryMap.addIOGroup(currentCluster, currentIOGroup);
                    }
                    catch (DeviceMemoryMapException ex)
                    {                    
                        debugMessage("startPopulation()",
                                     new StringBuffer().append("Exception with adding IO group ")
                                                       .append(currentIOGroup)
                                                       .append(" in ")
                                                       .append(currentCluster)
                                                       .append(" to the memory map: ")
                                                       .append(ex.getMessage())
                                                       .toString());
                    }
                    // The group is queued for the catalog even when addIOGroup threw.
                    ecElementsToAdd.add(groupElement);
                }
             }
        }

        enumeration = null;
        
        // As in the cluster populator, a pass cut short by a stop skips the removal check, so
        // partial results never remove groups.
        if (! isRunning())
        {
            return false;
        }
        
        // At this point we now need to check to see what was not returned
        // and then add it to a container for removal from the EC.
        ecElementsToRemove.addAll(Arrays.asList(checkForRemovedElements(groupElementMap, elementCheck)));

        // The volume populator is started only after the first successful IO group pass, and only
        // once.
        if (volumeECPopulator == null)
        {
            volumeECPopulator = new LSVolumeElementCatalogPopulator((LSHardwareClient)getHardwareClient());
            volumeECPopulator.start();
            Trace.trace(4096L, this, "startSpecificPopulation()",
                        new StringBuffer().append("(")
                                          .append(hardwareLocation)
                                          .append(")")
                                          .append(" Started EC Populator for SVC Volumes")
                                          .toString());
        }

        hasInitialized = true;
        
        return true;
    }
    
    /**
     * This is what resets the initialization methods when we lose our
     * connection to the device (for some reason).
     */
    protected void resetInitialization()
    {        
        // The volume populator is reset but kept, not stopped, so the same instance repopulates
        // after the connection returns.
        if (volumeECPopulator != null)
        {
            volumeECPopulator.resetInitialization();
        }

        hasInitialized = false;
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
        // Once the volume populator exists, both this populator's own pass and the volume
        // populator's completion are required.
        if (volumeECPopulator != null)
        {
            return hasInitialized && volumeECPopulator.hasInitializationCompleted();
        }
        
        return hasInitialized;
    }

    private void debugMessage(String method, String message)
    {
        Trace.trace(4096L, this, method, message);
    }
}
