package com.ibm.storage.hw.ls.mapping;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

/**
 * Reads the stored CIMOM locations and keeps the cluster-to-location mappings.
 */
public interface ServerMappingHelperLocal extends EJBLocalObject
{
    /** @return every stored server location; the elements are {@link LSServerLocationMappingLocal} */
    Collection getAllServerLocations();

    /**
     * Deletes every cluster-to-location mapping.
     * @return false when the mappings could not be deleted
     */
    boolean removeAllClusterServerMappings();

    /** Deletes the cluster-to-location mappings of one hardware location. */
    void removeAllClusterServerMappings(String hardwareLocation);

    /** Records that a cluster is reached through a hardware location (nothing happens when it already is). */
    void addClusterToLocation(String clusterName, String hardwareLocation);

    /** Deletes the mapping of a cluster to a hardware location. */
    void removeClusterFromLocation(String clusterName, String hardwareLocation);
}
