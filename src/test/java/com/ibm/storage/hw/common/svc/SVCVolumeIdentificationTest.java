/*
 * Checks that SVCVolumeIdentification round-trips through its element id,
 * SVC:Volume:system:IOgroup:deviceID. It also checks that the string constructor throws
 * VolumeBuildException for null, for another kind of element, for a missing or non-numeric device
 * id and for an extra field.
 */
package com.ibm.storage.hw.common.svc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.storage.hw.common.VolumeBuildException;

import org.junit.jupiter.api.Test;

/**
 * A volume's element id and the volume built back from it.
 */
class SVCVolumeIdentificationTest
{
    @Test
    void elementIdIsParsedBackAndAnythingElseIsRefused() throws Exception
    {
        // Parses the toString of a constructed volume, so parsing is checked against exactly the
        // format the class writes.
        SVCVolumeIdentification volume = new SVCVolumeIdentification(new SVCVolumeIdentification("c1", "io_grp1", 12).toString());
        assertEquals("SVC:Volume:c1:io_grp1:12", volume.toString());
        assertEquals("c1", volume.getSystemName());
        assertEquals("io_grp1", volume.getIOGroup());
        assertEquals(12, volume.getDeviceID());

        for (String bad : new String[] { null, "SVC:IOGroup:c1:io_grp1", "SVC:IOGroup:c1:io_grp1:12", "SVC:Volume:c1:io_grp1:x", "SVC:Volume:c1:io_grp1:12:3" })
            assertThrows(VolumeBuildException.class, () -> new SVCVolumeIdentification(bad));
    }
}
