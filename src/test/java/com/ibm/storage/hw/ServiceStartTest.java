package com.ibm.storage.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.storage.hw.common.svc.FCFlags;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.ls.LSHardwareLayer_Stub;
import com.ibm.storage.hw.ls.mapping.ServerMappingHelperBean;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer;
import com.ibm.svc.cimom.SVCCimom;

import org.junit.jupiter.api.Test;

/**
 * The service starts, binds itself, clears the stored cluster rows and restores a client
 * for every stored CIMOM location.
 */
class ServiceStartTest
{
    @Test
    void aStartedServiceIsBoundAndHasNoClientsYet() throws Exception
    {
        // Builds a new LSHardwareLayer. The shared one from service() stays as it was.
        IHardwareLayer service = ServiceFixture.startService();

        assertEquals(LSHardwareLayer_Stub.class, service.getClass());
        assertEquals("IWNH1208I", service.queryAllGenericPaths().getMsgKey());
    }

    @Test
    void startRestoresStoredLocationsSkipsUndecryptableOnesAndClearsOldClusterRows() throws Exception
    {
        int port = ServiceFixture.freePort();
        SVCCimom cimom = ServiceFixture.startCimom(port, ServiceFixture.dataFile("st", true));
        new ServerMappingHelperBean().create();
        // The columns follow parms: location, user, encrypted password, unique name and
        // notification port.
        ServiceFixture.sql("INSERT INTO SERVER_LOCATION VALUES ('localhost:" + port + "', 'svcadmin', '"
                           + ServiceFixture.encrypt(ServiceFixture.PASSWORD) + "', 'stored', " + ServiceFixture.freePort() + ")");
        // The password is not encrypt output. The test expects IWNH1302E for localhost:1 in the
        // log, with the start going on.
        ServiceFixture.sql("INSERT INTO SERVER_LOCATION VALUES ('localhost:1', 'svcadmin', 'not encrypted', 'bad', 2)");
        // A cluster row left from before. The start is expected to clear it.
        ServiceFixture.sql("INSERT INTO CLUSTER_LOCATION VALUES ('old', 'localhost:1')");
        try
        {
            ILSHardwareLayer service = (ILSHardwareLayer) ServiceFixture.startService();

            ServiceFixture.awaitLog(m -> m.contains("IWNH1302E") && m.contains("localhost:1"));
            String key = null;
            // The restored client comes up after startService returns, so this retries for about
            // 10 seconds and stops at IWNH1000I.
            for (int i = 0; i < 100 && !"IWNH1000I".equals(key); i++, Thread.sleep(100))
                key = service.fcCommand(new DeviceServerMapping[] { new DeviceServerMapping("stA", "localhost:" + port) },
                                        new FCFlags(101, null, 50),
                                        new SVCVolumeIdentification[] { new SVCVolumeIdentification("stA", "io_grp0", 0) },
                                        new SVCVolumeIdentification[] { new SVCVolumeIdentification("stA", "io_grp0", 1) }).getMsgKey();
            assertEquals("IWNH1000I", key);
            assertFalse(ServiceFixture.clusterRows("localhost:1").contains("old"));
        }
        finally
        {
            // Stored locations are cleared so later startService calls restore nothing.
            ServiceFixture.sql("DELETE FROM SERVER_LOCATION");
            cimom.stop();
        }
    }
}
