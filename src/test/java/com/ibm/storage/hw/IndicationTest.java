/*
 * Checks that indications from a CIMOM become events on the service's JMS topic. Before all tests
 * the class adds one mapping at localhost:PORT and waits for the discovery log entry; after all
 * tests it removes the mapping. Tests either send commands through fcCommand and fcCGroupCommand
 * or write serialized CIMInstance indications straight to the mapping's notification port, then
 * wait on the events the fixture has collected. One test starts its own CIMOM to check that a
 * client whose notification port is busy subscribes later.
 */
package com.ibm.storage.hw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMValue;
import com.ibm.storage.hw.common.svc.FCCGFlags;
import com.ibm.storage.hw.common.svc.FCFlags;
import com.ibm.storage.hw.common.svc.SVCFCConsistencyGroup;
import com.ibm.storage.hw.common.svc.SVCVolumeIdentification;
import com.ibm.storage.hw.events.ConsistencyGroupEvent;
import com.ibm.storage.hw.events.PairStateChangeEvent;
import com.ibm.storage.hw.svc.interfaces.ILSHardwareLayer;
import com.ibm.svc.cimom.SVCCimom;

import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The CIMOM's indications become JMS events.
 */
class IndicationTest
{
    private static final int PORT = ServiceFixture.freePort();
    /**
     * Built once, so the notification port in element 4 is the port the mapping listens on and the
     * port the direct-write test connects to.
     */
    private static final String[] PARMS = ServiceFixture.parms(PORT, ServiceFixture.PASSWORD);
    private static final DeviceServerMapping[] AT = { new DeviceServerMapping("inA", "localhost:" + PORT) };
    private static SVCCimom cimom;
    private static ILSHardwareLayer service;

    @BeforeAll
    static void addCimom() throws Exception
    {
        cimom = ServiceFixture.startCimom(PORT, ServiceFixture.dataFile("in", true));
        service = (ILSHardwareLayer) ServiceFixture.service();
        ((IHardwareLayer) service).addHardwareMapping(PARMS);
        ServiceFixture.awaitLog(m -> m.equals("IWNH0006I [8, localhost:" + PORT + "]"));
    }

    @AfterAll
    static void removeCimom() throws Exception
    {
        ((IHardwareLayer) service).removeHardwareMapping("localhost:" + PORT);
        cimom.stop();
    }

    /**
     * The IO group is left null, so the io_grp0 asserted on a published event cannot have come
     * from the request.
     */
    private static SVCVolumeIdentification[] volume(int id)
    {
        return new SVCVolumeIdentification[] { new SVCVolumeIdentification("inA", null, id) };
    }

    /** Whether the event is a pair event of the source volume, in the pair state when one is given. */
    private static boolean pairEvent(Object event, int sourceID, String pairState)
    {
        // Any other published object is rejected here before the casts below.
        if (!(event instanceof PairStateChangeEvent))
            return false;
        SVCVolumeIdentification source = (SVCVolumeIdentification) ((PairStateChangeEvent) event).getRelationship().getSource();
        // A null pairState accepts any state, which the check for source 2 in the identifier test
        // relies on.
        return source.getSystemName().equals("inA") && source.getDeviceID() == sourceID
               && (pairState == null || pairState.equals(((PairStateChangeEvent) event).getRelationship().getPairState()));
    }

    @Test
    void aFlashCopyPrepareIsPublishedWithTheNewStateAndTheVolumesIOGroups() throws Exception
    {
        // Two commands run on the same pair in order; only an event for source 0 in state
        // PIT_PREPARED is awaited.
        service.fcCommand(AT, new FCFlags(101, null, 50), volume(0), volume(1));
        service.fcCommand(AT, new FCFlags(6, null, 50), volume(0), volume(1));

        PairStateChangeEvent event = (PairStateChangeEvent) ServiceFixture.awaitEvent(e -> pairEvent(e, 0, "PIT_PREPARED"));
        assertEquals("io_grp0", ((SVCVolumeIdentification) event.getRelationship().getSource()).getIOGroup());
    }

    @Test
    void aGroupCommandIsPublishedAsAConsistencyGroupEvent() throws Exception
    {
        service.fcCGroupCommand(AT[0], new FCCGFlags(100), new SVCFCConsistencyGroup("inA", "g"), null);

        // The awaited group name is inA:g, the system name joined to the group name g given in the
        // command.
        ServiceFixture.awaitEvent(e -> e instanceof ConsistencyGroupEvent
                                       && ((ConsistencyGroupEvent) e).getConsistencyGroup().getCGroupName().equals("inA:g"));
    }

    @Test
    void aClientWhoseNotificationPortWasTakenSubscribesOnceItIsFree() throws Exception
    {
        int port = ServiceFixture.freePort();
        SVCCimom other = ServiceFixture.startCimom(port, ServiceFixture.dataFile("nb", true));
        String[] parms = ServiceFixture.parms(port, ServiceFixture.PASSWORD);
        // The path used below to count subscriptions on the second CIMOM.
        CIMObjectPath subscriptions = new CIMObjectPath("CIM_IndicationSubscription", "\\root\\ibm");
        try
        {
            // Holding a socket on the notification port from parms makes the first subscribe fail;
            // leaving this block closes it and frees the port.
            try (ServerSocket taken = new ServerSocket(Integer.parseInt(parms[4])))
            {
                ((IHardwareLayer) service).addHardwareMapping(parms);
                ServiceFixture.awaitLog(m -> m.startsWith("(" + parms[0] + ") Unable to subscribe"));
            }
            // Polls for up to about 10 seconds until the CIMOM holds a subscription, so the
            // command below runs after the client has subscribed.
            for (int i = 0; i < 100 && other.enumInstances(ServiceFixture.USER, ServiceFixture.PASSWORD, subscriptions).isEmpty(); i++)
                Thread.sleep(100);
            DeviceServerMapping[] at = { new DeviceServerMapping("nbA", parms[0]) };
            SVCVolumeIdentification[] source = { new SVCVolumeIdentification("nbA", null, 0) };
            service.fcCommand(at, new FCFlags(101, null, 50), source, new SVCVolumeIdentification[] { new SVCVolumeIdentification("nbA", null, 1) });

            // Any pair event from system nbA shows that indications now reach the service.
            ServiceFixture.awaitEvent(e -> e instanceof PairStateChangeEvent
                                           && ((SVCVolumeIdentification) ((PairStateChangeEvent) e).getRelationship().getSource()).getSystemName().equals("nbA"));
        }
        finally
        {
            ((IHardwareLayer) service).removeHardwareMapping(parms[0]);
            other.stop();
        }
    }

    @Test
    void anIndicationWithoutIdentifierPublishesNothing() throws Exception
    {
        // An IBMTSSVC_FlashCopyStorageSynchronized path whose SystemElement DeviceID is filled in
        // by String.format and whose SyncedElement is volume 3 of inA.
        String pair = "\\root\\ibm:IBMTSSVC_FlashCopyStorageSynchronized.SystemElement=REF(\\root\\ibm:IBMTSSVC_StorageVolume.SystemCreationClassName=\"IBMTSSVC\",SystemName=\"inA\",CreationClassName=\"IBMTSSVC_StorageVolume\",DeviceID=\"%d\"),SyncedElement=REF(\\root\\ibm:IBMTSSVC_StorageVolume.SystemCreationClassName=\"IBMTSSVC\",SystemName=\"inA\",CreationClassName=\"IBMTSSVC_StorageVolume\",DeviceID=\"3\")";
        // Writes straight to the mapping's notification port, PARMS[4], as Java-serialized objects
        // over a single stream.
        try (Socket socket = new Socket("localhost", Integer.parseInt(PARMS[4]));
             ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream()))
        {
            // The indication without an identifier, for source 2, is written before the one with
            // an identifier, for source 1, on the same stream.
            out.writeObject(indication(String.format(pair, 2), null));
            out.writeObject(indication(String.format(pair, 1), "IBMTSSVC_FlashCopyStorageSynchronized:CopyType=4;SyncState=4"));
        }

        ServiceFixture.awaitEvent(e -> pairEvent(e, 1, "PIT_PREPARED"));
        // Searches every event collected so far for one from source 2 in any state.
        assertFalse(ServiceFixture.events().stream().anyMatch(e -> pairEvent(e, 2, null)));
    }

    /**
     * Builds a CIM_InstModification with the pair path as SourceInstance; IndicationIdentifier is
     * set only when given, so null leaves the property out.
     */
    private static CIMInstance indication(String sourceInstance, String identifier)
    {
        CIMInstance indication = new CIMInstance("CIM_InstModification");
        indication.setProperty("SourceInstance", new CIMValue(sourceInstance, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        if (identifier != null)
            indication.setProperty("IndicationIdentifier", new CIMValue(identifier, CIMDataType.getPredefinedType(CIMDataType.STRING)));
        return indication;
    }
}
