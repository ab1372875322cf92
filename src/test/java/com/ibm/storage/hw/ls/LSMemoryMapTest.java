/*
 * Checks how LSMemoryMap nests clusters, IO groups and volumes: a cluster must exist before its IO
 * groups, and an IO group before its volumes. Adding to, querying or removing from an unknown
 * cluster or IO group throws DeviceMemoryMapException, and removing a cluster drops everything
 * under it.
 */
package com.ibm.storage.hw.ls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.storage.hw.DeviceMemoryMapException;

import org.junit.jupiter.api.Test;

/**
 * The clusters, IO groups and volumes that discovery keeps in memory.
 */
class LSMemoryMapTest
{
    @Test
    void unknownClustersAndIOGroupsAreErrorsAndVolumesAreFoundInTheirIOGroup() throws Exception
    {
        LSMemoryMap map = new LSMemoryMap();
        assertThrows(DeviceMemoryMapException.class, () -> map.addIOGroup("c1", "io_grp0"));
        map.addDevice("c1");
        map.addIOGroup("c1", "io_grp0");
        map.addIOGroup("c1", "io_grp1");
        map.addVolume("c1", "io_grp1", 7);

        assertThrows(DeviceMemoryMapException.class, () -> map.addVolume("c1", "io_grp9", 1));
        assertThrows(DeviceMemoryMapException.class, () -> map.containsVolume("c2", "io_grp0", 1));
        assertThrows(DeviceMemoryMapException.class, () -> map.removeIOGroup("c1", "io_grp9"));
        assertTrue(map.containsVolume("c1", "io_grp1", 7));
        assertEquals("io_grp1", map.getIOGroupFromVolume("c1", 7));
        // An unknown volume gives null rather than an exception.
        assertNull(map.getIOGroupFromVolume("c1", 8));

        map.removeDevice("c1");
        // After its cluster is removed, getIOGroupFromVolume still returns null, while
        // containsIOGroup throws.
        assertNull(map.getIOGroupFromVolume("c1", 7));
        assertThrows(DeviceMemoryMapException.class, () -> map.containsIOGroup("c1", "io_grp1"));
    }
}
