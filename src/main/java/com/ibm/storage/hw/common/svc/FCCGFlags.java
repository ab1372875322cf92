package com.ibm.storage.hw.common.svc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The command and options of a FlashCopy consistency group request (100 create, 101 delete, 0/1 add/remove a pair, 6/4/32769/2 on the group).
 */
public class FCCGFlags implements Serializable
{
    private final int command;
    private final int[] options;

    public FCCGFlags(int command, int... options)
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
