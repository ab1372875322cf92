package com.ibm.storage.hw.common.svc;

/**
 * The command and options of a Metro Mirror pair request (101 create, 4 start, 3 stop, 32768 switch direction, 2 delete).
 */
public class SyncFlags extends CopyServicesFlags
{
    public SyncFlags(int command, String consistencyGroup, int backgroundCopyRate, int... options)
    {
        super(command, consistencyGroup, backgroundCopyRate, options);
    }
}
