package com.ibm.storage.hw;

import com.ibm.storage.hw.results.ServerMappingResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts, keeps and stops the hardware clients of a hardware layer, one per hardware location.
 */
public abstract class HardwareClientManager
{
    private HardwareLayer hardwareLayer = null;
    private final Map<String, HardwareClient> clients = new LinkedHashMap<>();

    /**
     * Creates the client of the location given in the device parameters.
     */
    protected abstract HardwareClient startHardwareClient(String[] deviceParms) throws ClientStartupException;

    protected HardwareLayer getHardwareLayer()
    {
        return hardwareLayer;
    }

    void setHardwareLayer(HardwareLayer hardwareLayer)
    {
        this.hardwareLayer = hardwareLayer;
    }

    synchronized HardwareClient getClient(String hardwareLocation)
    {
        return clients.get(hardwareLocation);
    }

    synchronized Iterator<HardwareClient> clientIterator()
    {
        return new ArrayList<>(clients.values()).iterator();
    }

    /**
     * Starts a client for the device parameters and puts it in the place of the client of
     * <code>oldLocation</code> (when not null), which is stopped before the new one's state monitor starts.
     */
    synchronized ServerMappingResult replaceClient(String oldLocation, String[] deviceParms)
    {
        if (oldLocation != null && !clients.containsKey(oldLocation))
            return new ServerMappingResult("IWNH1204E", new String[] { oldLocation });
        HardwareClient client;
        try
        {
            client = startHardwareClient(deviceParms);
        }
        catch (ClientStartupException ex)
        {
            return new ServerMappingResult(ex.hwMessage(), ex.messageInserts());
        }
        HardwareClient old = oldLocation == null ? null : clients.remove(oldLocation);
        if (old != null)
            old.stopClient(!oldLocation.equals(client.getHardwareLocation()));
        old = clients.put(client.getHardwareLocation(), client);
        if (old != null)
            old.stopClient(false);
        client.getStateMonitor().start();
        return new ServerMappingResult("IWNH1000I", new String[] { client.getHardwareLocation() });
    }

    synchronized ServerMappingResult removeClient(String hardwareLocation)
    {
        HardwareClient client = clients.remove(hardwareLocation);
        if (client == null)
            return new ServerMappingResult("IWNH1204E", new String[] { hardwareLocation });
        client.stopClient(true);
        return new ServerMappingResult("IWNH1000I", new String[] { hardwareLocation });
    }
}
