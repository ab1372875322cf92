package com.ibm.storage.hw.common.svc;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The command and options of a copy services request; a pair command also names the
 * consistency group to create the pair in and its background copy rate.
 */
public abstract class CopyServicesFlags implements Serializable
{
    private final int command;
    private final String consistencyGroup;
    private final int backgroundCopyRate;
    private final int[] options;

    protected CopyServicesFlags(int command, String consistencyGroup, int backgroundCopyRate, int... options)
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
