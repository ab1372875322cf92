/*
 * Exercises adding, updating and removing a mapping through the RMI stub of the shared service,
 * against one CIMOM started for the whole class. An fcCommand on volumes 0 and 1 of hmA serves as
 * a probe: the message key of its first result differs between no mapping and a live client for
 * the location. After removal, the tests read cluster rows from the mapping database and thread
 * names from the JVM to check that the client's rows and threads are gone.
 */
package com.ibm.storage.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.storage.hw.common.svc.FCFlags;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer;
import com.ibm.svc.cimom.SVCCimom;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Adding, updating and removing a CIMOM through the service's stub.
 */
class HardwareMappingTest
{
    /**
     * Taken once per class, so the CIMOM and every location string in these tests share it.
     */
    private static final int PORT = ServiceFixture.freePort();
    private static SVCCimom cimom;
    private static IHardwareLayer service;

    @BeforeAll
    static void startCimom() throws Exception
    {
        cimom = ServiceFixture.startCimom(PORT, ServiceFixture.dataFile("hm", true));
        service = ServiceFixture.service();
    }

    @AfterAll
    static void stopCimom()
    {
        cimom.stop();
    }

    /**
     * Returns only the first result's message key, so tests can compare the outcome with and
     * without a mapping.
     */
    private static String prepare() throws Exception
    {
        return ((ILSHardwareLayer) service).fcCommand(new DeviceServerMapping[] { new DeviceServerMapping("hmA", "localhost:" + PORT) },
                                                      new FCFlags(6, null, 50),
                                                      new SVCVolumeIdentification[] { new SVCVolumeIdentification("hmA", "io_grp0", 0) },
                                                      new SVCVolumeIdentification[] { new SVCVolumeIdentification("hmA", "io_grp0", 1) })
                                           .getTheResults()[0].getMsgKey();
    }

    /** The live threads of the location's client: its thread pools' workers and its heartbeat. */
    private static List<String> clientThreads(String location)
    {
        // Matches on the suffix "(location)", so threads of clients at other locations are not
        // counted.
        return Thread.getAllStackTraces().keySet().stream().filter(Thread::isAlive).map(Thread::getName)
                     .filter(name -> name.endsWith("(" + location + ")")).collect(Collectors.toList());
    }

    @Test
    void addChecksItsParametersAndTheLogin() throws Exception
    {
        // Null, a four-element array of nulls and a wrong password each get their own key, and the
        // probe after them still gives the same key as after removal.
        assertEquals("IWNH1210E", service.addHardwareMapping(null).getMsgKey());
        assertEquals("IWNH1213E", service.addHardwareMapping(new String[4]).getMsgKey());
        assertEquals("IWNH1201E", service.addHardwareMapping(ServiceFixture.parms(PORT, "wrong")).getMsgKey());
        assertEquals("IWNH1204E", prepare());

        assertEquals("IWNH1000I", service.addHardwareMapping(ServiceFixture.parms(PORT, ServiceFixture.PASSWORD)).getMsgKey());
        assertEquals("IWNH1002E", prepare());   // the client answers: the stand-in has no such pair
        assertEquals("IWNH1000I", service.removeHardwareMapping("localhost:" + PORT).getMsgKey());
    }

    @Test
    void updateRestartsTheClientAndRemoveStopsItAndDeletesItsClusterRows() throws Exception
    {
        String location = "localhost:" + PORT;
        assertEquals("IWNH1000I", service.addHardwareMapping(ServiceFixture.parms(PORT, ServiceFixture.PASSWORD)).getMsgKey());
        // A failing update is tried before a valid one, and the probe that follows must reach a
        // client.
        assertEquals("IWNH1201E", service.updateHardwareMapping(location, ServiceFixture.parms(PORT, "wrong")).getMsgKey());
        assertEquals("IWNH1000I", service.updateHardwareMapping(location, ServiceFixture.parms(PORT, ServiceFixture.PASSWORD)).getMsgKey());
        assertEquals("IWNH1002E", prepare());
        // Cluster rows are written asynchronously; this polls up to 100 times at 100 ms for both.
        for (int i = 0; i < 100 && ServiceFixture.clusterRows(location).size() < 2; i++)
            Thread.sleep(100);
        assertEquals(List.of("hmA", "hmB"), ServiceFixture.clusterRows(location));

        assertEquals("IWNH1000I", service.removeHardwareMapping(location).getMsgKey());

        assertEquals("IWNH1204E", prepare());
        assertEquals(List.of(), ServiceFixture.clusterRows(location));
        // Client threads end asynchronously after removal, so this polls for up to about 5
        // seconds.
        for (int i = 0; i < 50 && !clientThreads(location).isEmpty(); i++)
            Thread.sleep(100);
        assertEquals(List.of(), clientThreads(location));
        // Removing a location that is no longer mapped gives the same key the probe gets with no
        // mapping.
        assertEquals("IWNH1204E", service.removeHardwareMapping(location).getMsgKey());
    }
}
