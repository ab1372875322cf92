package com.ibm.storage.hw.common.svc;

import java.io.Serializable;

/**
 * The command of a partnership request: 101 create, 102 delete.
 */
public class PathFlags implements Serializable
{
    private final int command;

    public PathFlags(int command)
    {
        this.command = command;
    }

    public int getCommand()
    {
        return command;
    }
}
