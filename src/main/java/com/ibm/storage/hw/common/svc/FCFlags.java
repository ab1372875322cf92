package com.ibm.storage.hw.common.svc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The command and options of a FlashCopy pair request (101 create, 6 prepare, 4 start, 32769 stop, 2 delete).
 */
public class FCFlags implements Serializable
{
    private final int command;
    private final String consistencyGroup;
    private final int backgroundCopyRate;
    private final int[] options;

    public FCFlags(int command, String consistencyGroup, int backgroundCopyRate, int... options)
    {
        this.command = command;
        this.consistencyGroup = consistencyGroup;
        this.backgroundCopyRate = backgroundCopyRate;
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

    public String getConsistencyGroup()
    {
        return consistencyGroup;
    }

    public int getBackgroundCopyRate()
    {
        return backgroundCopyRate;
    }
}
