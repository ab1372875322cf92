package com.ibm.storage.hw.common;

import java.io.Serializable;

/**
 * Identifies a copy path between two storage devices.
 */
public class PathIdentification implements Serializable
{
}
