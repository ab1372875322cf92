package com.ibm.storage.hw.common.svc;

/**
 * The command and options of a FlashCopy pair request (101 create, 6 prepare, 4 start, 32769 stop, 2 delete).
 */
public class FCFlags extends CopyServicesFlags
{
    public FCFlags(int command, String consistencyGroup, int backgroundCopyRate, int... options)
    {
        super(command, consistencyGroup, backgroundCopyRate, options);
    }
}
