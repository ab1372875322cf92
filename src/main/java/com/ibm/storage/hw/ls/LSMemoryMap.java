/*
 * Keeps an in-memory tree that maps cluster names to IO group names, and each IO group to a set of
 * volume device ids. Every public method is synchronized on this map, so callers see one
 * consistent tree. Clusters must be added before their IO groups, and IO groups before their
 * volumes. The private cluster and ioGroup lookups throw DeviceMemoryMapException when a level is
 * missing.
 */
package com.ibm.storage.hw.ls;

import com.ibm.storage.hw.DeviceMemoryMap;
import com.ibm.storage.hw.DeviceMemoryMapException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The clusters of an SVC CIM agent, their IO groups and the ids of the volumes in each IO group.
 */
public class LSMemoryMap extends DeviceMemoryMap
{
    private final Map<String, Map<String, Set<Integer>>> clusters = new HashMap<>();

    public synchronized boolean containsDevice(String clusterName)
    {
        return clusters.containsKey(clusterName);
    }

    public synchronized void addDevice(String clusterName)
    {
        // putIfAbsent keeps the IO groups of a cluster that is added again.
        clusters.putIfAbsent(clusterName, new HashMap<>());
    }

    public synchronized void reviveDevice(String clusterName)
    {
        // Same as addDevice, so reviving a cluster that is still present changes nothing.
        addDevice(clusterName);
    }

    public synchronized void removeDevice(String clusterName)
    {
        // Drops the cluster with all its IO groups and volumes. Removing an unknown cluster is
        // silently ignored, unlike in removeIOGroup.
        clusters.remove(clusterName);
    }

    public synchronized boolean containsIOGroup(String clusterName, String ioGroup) throws DeviceMemoryMapException
    {
        return cluster(clusterName).containsKey(ioGroup);
    }

    public synchronized void addIOGroup(String clusterName, String ioGroup) throws DeviceMemoryMapException
    {
        cluster(clusterName).putIfAbsent(ioGroup, new HashSet<>());
    }

    public synchronized void removeIOGroup(String clusterName, String ioGroup) throws DeviceMemoryMapException
    {
        // An absent IO group is an error here, while removeVolume quietly ignores an absent id.
        if (cluster(clusterName).remove(ioGroup) == null)
            throw new DeviceMemoryMapException("No IO group " + ioGroup + " in the cluster " + clusterName);
    }

    public synchronized boolean containsVolume(String clusterName, String ioGroup, int deviceID) throws DeviceMemoryMapException
    {
        return ioGroup(clusterName, ioGroup).contains(deviceID);
    }

    public synchronized void addVolume(String clusterName, String ioGroup, int deviceID) throws DeviceMemoryMapException
    {
        ioGroup(clusterName, ioGroup).add(deviceID);
    }

    public synchronized void removeVolume(String clusterName, String ioGroup, int deviceID) throws DeviceMemoryMapException
    {
        ioGroup(clusterName, ioGroup).remove(deviceID);
    }

    /**
     * @return the IO group of the cluster that holds the volume, or null when none does
     */
    public synchronized String getIOGroupFromVolume(String clusterName, int deviceID)
    {
        // Scans the IO groups in HashMap order and answers the first that holds the id. An unknown
        // cluster gives an empty map and so null, not an exception.
        for (Map.Entry<String, Set<Integer>> group : clusters.getOrDefault(clusterName, Map.of()).entrySet())
            if (group.getValue().contains(deviceID))
                return group.getKey();
        return null;
    }

    private Map<String, Set<Integer>> cluster(String clusterName) throws DeviceMemoryMapException
    {
        Map<String, Set<Integer>> cluster = clusters.get(clusterName);
        if (cluster == null)
            throw new DeviceMemoryMapException("No cluster " + clusterName);
        return cluster;
    }

    private Set<Integer> ioGroup(String clusterName, String ioGroup) throws DeviceMemoryMapException
    {
        Set<Integer> volumes = cluster(clusterName).get(ioGroup);
        if (volumes == null)
            throw new DeviceMemoryMapException("No IO group " + ioGroup + " in the cluster " + clusterName);
        return volumes;
    }
}
