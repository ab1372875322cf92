/*
 * Drives the shared service against a live CIMOM on a free port and checks what discovery
 * produces: DeviceBox events on the JMS topic, a log entry, the in-memory map of the location's
 * client and the cluster rows in the mapping database. Each test adds the mapping, then waits on
 * these asynchronous results through the fixture's polling, which gives up after 30 seconds. In
 * finally it removes the mapping before stopping the CIMOM, so no client is left behind for later
 * tests.
 */
package com.ibm.storage.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.storage.hw.events.DeviceBoxEvent;
import com.ibm.storage.hw.ls.LSMemoryMap;
import com.ibm.svc.cimom.SVCCimom;

import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Discovery of clusters, IO groups and volumes, and the heartbeat.
 */
class DiscoveryTest
{
    /**
     * Matches a DeviceBoxEvent by status and element id; the instanceof check comes first, so any
     * other published object is rejected before the casts.
     */
    private static boolean deviceBox(Object event, int status, String elementID)
    {
        return event instanceof DeviceBoxEvent && ((DeviceBoxEvent) event).getDeviceBoxStatus() == status
               && ((DeviceBoxEvent) event).getElementID().equals(elementID);
    }

    private static LSMemoryMap memoryMap(String location) throws Exception
    {
        // Walks the service's hardware clients looking for the one at this location; the iterator
        // is raw, so each element is cast.
        for (Iterator it = ServiceFixture.layer().getHardwareClientIterator(); it.hasNext();)
        {
            HardwareClient client = (HardwareClient) it.next();
            if (client.getHardwareLocation().equals(location))
                return (LSMemoryMap) client.getStateMonitor().getMemoryMap();
        }
        // A missing client fails the test here with the location named, rather than with a
        // NullPointerException later.
        throw new AssertionError("No client for " + location);
    }

    @Test
    void addingACimomDiscoversItsClustersIOGroupsAndVolumes() throws Exception
    {
        int port = ServiceFixture.freePort();
        String location = "localhost:" + port;
        SVCCimom cimom = ServiceFixture.startCimom(port, ServiceFixture.dataFile("ds", true));
        try
        {
            assertEquals("IWNH1000I", ServiceFixture.service().addHardwareMapping(ServiceFixture.parms(port, ServiceFixture.PASSWORD)).getMsgKey());

            // The data file keeps both clusters, renamed dsA and dsB, so each must show up as its
            // own event.
            ServiceFixture.awaitEvent(e -> deviceBox(e, 2, "SVC:Cluster:dsA"));
            ServiceFixture.awaitEvent(e -> deviceBox(e, 2, "SVC:Cluster:dsB"));
            // Waiting for this log entry before the checks below gives discovery time to fill the
            // memory map and the database.
            ServiceFixture.awaitLog(m -> m.equals("IWNH0006I [8, " + location + "]"));
            assertEquals("io_grp1", memoryMap(location).getIOGroupFromVolume("dsA", 3));
            assertEquals(List.of("dsA", "dsB"), ServiceFixture.clusterRows(location));
        }
        finally
        {
            ServiceFixture.service().removeHardwareMapping(location);
            cimom.stop();
        }
    }

    @Test
    void heartbeatReportsAStoppedCimomAndPicksItUpAgainWithoutTheClusterItLost() throws Exception
    {
        int port = ServiceFixture.freePort();
        String location = "localhost:" + port;
        SVCCimom cimom = ServiceFixture.startCimom(port, ServiceFixture.dataFile("hb", true));
        try
        {
            ServiceFixture.service().addHardwareMapping(ServiceFixture.parms(port, ServiceFixture.PASSWORD));
            ServiceFixture.awaitLog(m -> m.equals("IWNH0006I [8, " + location + "]"));

            cimom.stop();
            // Stopping the CIMOM must raise a status-1 event for the cluster named after the
            // unique name from parms, svc-port.
            ServiceFixture.awaitEvent(e -> deviceBox(e, 1, "SVC:Cluster:svc-" + port));
            // The restarted CIMOM serves a data file without hbB, so that cluster is lost on
            // restart.
            cimom = ServiceFixture.startCimom(port, ServiceFixture.dataFile("hb", false));

            ServiceFixture.awaitEvent(e -> deviceBox(e, 2, "SVC:Cluster:svc-" + port));
            ServiceFixture.awaitEvent(e -> deviceBox(e, 1, "SVC:Cluster:hbB"));
            ServiceFixture.awaitLog(m -> m.equals("IWNH0006I [4, " + location + "]"));
            // hbB leaves the memory map asynchronously, so this polls up to 50 times at 100 ms,
            // about 5 seconds, before asserting.
            for (int i = 0; i < 50 && memoryMap(location).containsDevice("hbB"); i++)
                Thread.sleep(100);
            assertEquals(false, memoryMap(location).containsDevice("hbB"));
            assertEquals(List.of("hbA"), ServiceFixture.clusterRows(location));
        }
        finally
        {
            ServiceFixture.service().removeHardwareMapping(location);
            cimom.stop();
        }
    }
}
