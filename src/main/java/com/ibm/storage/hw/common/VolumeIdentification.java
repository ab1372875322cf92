package com.ibm.storage.hw.common;

import java.io.Serializable;

/**
 * Identifies a volume of a storage device.
 */
public class VolumeIdentification implements Serializable
{
}
