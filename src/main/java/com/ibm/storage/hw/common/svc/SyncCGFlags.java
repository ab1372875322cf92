package com.ibm.storage.hw.common.svc;

/**
 * The command and options of a Metro Mirror consistency group request (100 create, 101 delete, 0/1 add/remove a pair, 4/3/32768/2 on the group).
 */
public class SyncCGFlags extends CopyServicesFlags
{
    public SyncCGFlags(int command, int... options)
    {
        super(command, null, -1, options);
    }
}
