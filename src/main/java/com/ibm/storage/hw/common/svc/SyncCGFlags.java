package com.ibm.storage.hw.common.svc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The command and options of a Metro Mirror consistency group request (100 create, 101 delete, 0/1 add/remove a pair, 4/3/32768/2 on the group).
 */
public class SyncCGFlags implements Serializable
{
    private final int command;
    private final int[] options;

    public SyncCGFlags(int command, int... options)
    {
        this.command = command;
        this.options = options.clone();
    }

    public int getCommand()
    {
        return command;
    }

    public boolean hasOption(int option)
    {
        return Arrays.stream(options).anyMatch(o -> o == option);
    }
}
