package com.ibm.storage.hw;

/**
 * The remote interface of a hardware layer.
 */
public interface IHardwareLayer extends IHardwareMapping, IHardwareInterfaces
{
}
