package com.ibm.storage.hw.svc.interfaces;

/**
 * Marks the hardware client of SVC clusters.
 */
public interface ILSHardwareClient
{
}
