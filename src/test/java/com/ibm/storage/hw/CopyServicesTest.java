/*
 * Runs FlashCopy and Metro Mirror pair, group and partnership commands through the service's stub
 * against a CIMOM started on a free local port, checking each message key and the states the
 * queries read back. Two device mappings, csA and csB, share that one CIMOM location, so Metro
 * Mirror pairs and partnerships between the clusters go through a single registered mapping. The
 * mapping is added once before all tests and removed after them. Every test works on the same
 * CIMOM, so pairs and groups created in one remain for the others.
 */
package com.ibm.storage.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.storage.hw.common.GenericPathIdentification;
import com.ibm.storage.hw.common.svc.FCCGFlags;
import com.ibm.storage.hw.common.svc.FCFlags;
import com.ibm.storage.hw.common.svc.PathFlags;
import com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCPITRelationship;
import com.ibm.storage.hw.common.svc.SVCPathIdentification;
import com.ibm.storage.hw.common.svc.SVCSyncConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.common.svc.SyncCGFlags;
import com.ibm.storage.hw.common.svc.SyncFlags;
import com.ibm.storage.hw.results.CommandResult;
import com.ibm.storage.hw.results.QueryConsistencyGroupResult;
import com.ibm.storage.hw.results.svc.SVCPathQueryResult;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer;
import com.ibm.svc.cimom.SVCCimom;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Copy services commands and queries through the service's stub, answered by the
 * SVC CIMOM stand-in.
 */
class CopyServicesTest
{
    private static final int PORT = ServiceFixture.freePort();
    private static final String LOCATION = "localhost:" + PORT;
    /**
     * Both clusters sit behind the same location, so registering it once serves A and B.
     */
    private static final DeviceServerMapping A = new DeviceServerMapping("csA", LOCATION);
    private static final DeviceServerMapping B = new DeviceServerMapping("csB", LOCATION);
    private static SVCCimom cimom;
    private static ILSHardwareLayer service;

    @BeforeAll
    static void addCimom() throws Exception
    {
        cimom = ServiceFixture.startCimom(PORT, ServiceFixture.dataFile("cs", true));
        IHardwareLayer layer = ServiceFixture.service();
        // The CIMOM must be registered with the service before any command can reach csA or csB.
        assertEquals("IWNH1000I", layer.addHardwareMapping(ServiceFixture.parms(PORT, ServiceFixture.PASSWORD)).getMsgKey());
        service = (ILSHardwareLayer) layer;
    }

    @AfterAll
    static void removeCimom() throws Exception
    {
        ServiceFixture.service().removeHardwareMapping(LOCATION);
        cimom.stop();
    }

    private static SVCVolumeIdentification[] volume(String cluster, int id)
    {
        // A single volume whose middle value is null; the id picks the volume on the named
        // cluster.
        return new SVCVolumeIdentification[] { new SVCVolumeIdentification(cluster, null, id) };
    }

    private static String fc(int command, int source, int target) throws Exception
    {
        // The outer result collects one result per pair, so the key of the only pair's result is
        // what shows whether the command ran.
        return service.fcCommand(new DeviceServerMapping[] { A }, new FCFlags(command, null, 50), volume("csA", source), volume("csA", target))
                      .getTheResults()[0].getMsgKey();
    }

    private static String state(String sourceCluster, int source, String targetCluster, int target) throws Exception
    {
        return service.queryRelationships(new DeviceServerMapping[] { A }, volume(sourceCluster, source), volume(targetCluster, target))
                      .getTheRelationships()[0].getPairState();
    }

    @Test
    void flashCopyPairIsCreatedPreparedStartedAndDeleted() throws Exception
    {
        assertEquals("IWNH1000I", fc(101, 0, 1));
        // Create (101), prepare (6), start (4) and delete (2) each move the pair on; once deleted,
        // the query still answers with a NO_STATE relationship.
        assertEquals("DEFINED", state("csA", 0, "csA", 1));
        assertEquals("IWNH1000I", fc(6, 0, 1));
        assertEquals("PIT_PREPARED", state("csA", 0, "csA", 1));
        assertEquals("IWNH1000I", fc(4, 0, 1));
        assertEquals("PIT_ESTABLISHED", state("csA", 0, "csA", 1));
        assertEquals("IWNH1000I", fc(2, 0, 1));
        assertEquals("NO_STATE", state("csA", 0, "csA", 1));
    }

    @Test
    void failedAndUnknownCommandsAnswerTheirKeys() throws Exception
    {
        CommandResult unknownVolume = service.fcCommand(new DeviceServerMapping[] { A }, new FCFlags(101, null, 50), volume("csA", 0), volume("csA", 9));
        // The outer key IWNH1001E marks that some pair failed; the detail and its insert are in
        // the per-pair result.
        assertEquals("IWNH1001E", unknownVolume.getMsgKey());
        assertEquals("IWNH1002E", unknownVolume.getTheResults()[0].getMsgKey());
        assertEquals("4", unknownVolume.getTheResults()[0].getInserts()[0]);
        // A command code the flags do not know is refused with IWNH1217E.
        assertEquals("IWNH1217E", fc(999, 0, 1));

        CommandResult unknownDevice = service.syncCopyCommand(new DeviceServerMapping[] { A, new DeviceServerMapping("x", "localhost:1") },
                                                              new SyncFlags(999, null, 50), new SVCVolumeIdentification[2], new SVCVolumeIdentification[2]);
        assertEquals("IWNH1217E", unknownDevice.getTheResults()[0].getMsgKey());
        assertEquals("IWNH1204E", unknownDevice.getTheResults()[1].getMsgKey());
        assertEquals("IWNH1001E", unknownDevice.getMsgKey());
    }

    @Test
    void flashCopyGroupIsCreatedFilledRunAndQueried() throws Exception
    {
        CommandResult created = service.fcCGroupCommand(A, new FCCGFlags(100), new SVCFCConsistencyGroup("csA", "g1"), null);
        assertEquals("IWNH1000I", created.getMsgKey());
        // The created group's id comes back as the cluster name and group name joined by a colon,
        // and later commands must use that id.
        assertEquals("csA:g1", created.getStringReturnCode());
        SVCFCConsistencyGroup group = new SVCFCConsistencyGroup("csA", created.getStringReturnCode());
        // Adding with no pair given is refused with IWNH1210E.
        assertEquals("IWNH1210E", service.fcCGroupCommand(A, new FCCGFlags(0), group, null).getMsgKey());

        assertEquals("IWNH1000I", fc(101, 2, 0));
        SVCPITRelationship pair = new SVCPITRelationship(volume("csA", 2)[0], volume("csA", 0)[0]);
        assertEquals("IWNH1000I", service.fcCGroupCommand(A, new FCCGFlags(0), group, pair).getMsgKey());
        // Preparing the group (6) prepares its member pair, so the pair query reads PIT_PREPARED.
        assertEquals("IWNH1000I", service.fcCGroupCommand(A, new FCCGFlags(6), group, null).getMsgKey());

        QueryConsistencyGroupResult query = service.queryConsistencyGroup(A, group);
        assertEquals("IWNH1000I", query.getMsgKey());
        assertEquals(4, query.getConsistencyGroup().getGroupState());
        assertEquals("PIT_PREPARED", state("csA", 2, "csA", 0));
        // A group id the CIMOM does not have answers IWNH1400E.
        assertEquals("IWNH1400E", service.queryConsistencyGroup(A, new SVCFCConsistencyGroup("csA", "csA:none")).getMsgKey());
    }

    private static String sync(int command) throws Exception
    {
        // Pairs volume 1 on csA with volume 1 on csB, so the Metro Mirror crosses the two
        // clusters.
        return service.syncCopyCommand(new DeviceServerMapping[] { A }, new SyncFlags(command, null, 50), volume("csA", 1), volume("csB", 1)).getMsgKey();
    }

    @Test
    void syncCopyPairIsCreatedStartedAndStopped() throws Exception
    {
        assertEquals("IWNH1000I", sync(101));
        assertEquals("DEFINED", state("csA", 1, "csB", 1));
        assertEquals("IWNH1000I", sync(4));
        assertEquals("DUPLEX", state("csA", 1, "csB", 1));
        assertEquals("IWNH1000I", sync(3));
        // Create (101), start (4) and stop (3) take the pair through DEFINED, DUPLEX and
        // SUSPENDED.
        assertEquals("SUSPENDED", state("csA", 1, "csB", 1));
    }

    @Test
    void syncCopyGroupIsCreatedWithARemoteClusterAndQueried() throws Exception
    {
        SVCSyncConsistencyGroup group = new SVCSyncConsistencyGroup("csA", "m1");
        group.setRemoteClusterName("csB");
        // The remote cluster is set before create, as a Metro Mirror group names the cluster it
        // mirrors to.
        CommandResult created = service.syncCopyCGroupCommand(A, new SyncCGFlags(100), group, null);
        assertEquals("csA:m1", created.getStringReturnCode());

        QueryConsistencyGroupResult query = service.queryConsistencyGroup(A, new SVCSyncConsistencyGroup("csA", "csA:m1"));
        assertEquals("IWNH1000I", query.getMsgKey());
        assertEquals(4, query.getConsistencyGroup().getGroupState());
        assertEquals("IWNH1000I", service.syncCopyCGroupCommand(A, new SyncCGFlags(101), new SVCSyncConsistencyGroup("csA", "csA:m1"), null).getMsgKey());
        // Deleting the group (101) makes a later query of the same id answer IWNH1400E.
        assertEquals("IWNH1400E", service.queryConsistencyGroup(A, new SVCSyncConsistencyGroup("csA", "csA:m1")).getMsgKey());
    }

    @Test
    void partnershipCreatedFromBothClustersIsFullyConfigured() throws Exception
    {
        SVCPathIdentification[] aToB = { new SVCPathIdentification("csA", "127.0.0.12") };
        assertEquals("IWNH1000I", service.pathCommand(A, new PathFlags(101), new SVCPathIdentification("csA", "csB", 40)).getMsgKey());
        // With only csA's side created, the path reads state 101.
        assertEquals(101, service.queryPaths(new DeviceServerMapping[] { A }, aToB).getThePaths()[0].getState());
        assertEquals("IWNH1000I", service.pathCommand(B, new PathFlags(101), new SVCPathIdentification("csB", "csA", 40)).getMsgKey());

        SVCPathQueryResult paths = service.queryPaths(new DeviceServerMapping[] { A }, aToB);
        assertEquals("IWNH1000I", paths.getMsgKey());
        // After csB creates its side too, the state becomes 100 and the bandwidth given at
        // creation, 40, is read back.
        assertEquals(100, paths.getThePaths()[0].getState());
        assertEquals(40, paths.getThePaths()[0].getBandwidth());
        GenericPathIdentification[] all = ((IHardwareLayer) service).queryAllGenericPaths().getThePaths();
        // The generic view of the same partnership reports state 1 with detailed state 100.
        assertTrue(Arrays.stream(all).anyMatch(p -> p.getSourceID().equals("csA") && p.getState() == 1 && p.getDetailedState() == 100));
        assertEquals("IWNH1217E", service.pathCommand(A, new PathFlags(7), aToB[0]).getMsgKey());
    }
}
