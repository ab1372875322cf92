package com.ibm.storage.hw.common.svc;

/**
 * The command and options of a FlashCopy consistency group request (100 create, 101 delete, 0/1 add/remove a pair, 6/4/32769/2 on the group).
 */
public class FCCGFlags extends CopyServicesFlags
{
    public FCCGFlags(int command, int... options)
    {
        super(command, null, -1, options);
    }
}
