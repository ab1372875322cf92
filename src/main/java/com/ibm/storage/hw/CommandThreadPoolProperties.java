package com.ibm.storage.hw;

/**
 * Reads the thread pool sizes from the system properties named by the hardware clients.
 */
public final class CommandThreadPoolProperties
{
    private CommandThreadPoolProperties()
    {
    }

    /**
     * @return the integer value of the system property, or the default when it is not set or not a number
     */
    public static int getPropertyValue(String propertyName, int defaultValue)
    {
        return Integer.getInteger(propertyName, defaultValue);
    }

    /**
     * @return an increase that a pool of these sizes can use: at least 1 and no more than the pool can grow
     */
    public static int validateThreadPoolParameters(int initialSize, int increase, int maxSize)
    {
        return Math.max(1, Math.min(increase, maxSize - initialSize));
    }
}
