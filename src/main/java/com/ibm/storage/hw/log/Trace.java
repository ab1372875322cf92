/*
 * Static facade over one java.util.logging logger named com.ibm.storage.hw. The trace, exception,
 * entry and exit calls all funnel into log. log checks the level before writing and uses the
 * source object's class name as the source class. message writes straight at INFO.
 */
package com.ibm.storage.hw.log;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes the hardware layer's trace through java.util.logging: level 2048 is a warning,
 * 4096 an information, 8192 a detail; method entry and exit are traced finer.
 */
public final class Trace
{
    private static final Logger LOGGER = Logger.getLogger("com.ibm.storage.hw");

    private Trace()
    {
    }

    public static void trace(long level, Object source, String methodName, String message)
    {
        // Any level other than 2048 or 4096, for example 8192 or 0, maps to FINE.
        log(level == 2048L ? Level.WARNING : level == 4096L ? Level.INFO : Level.FINE, source, methodName, message, null);
    }

    public static void trace(long level, Object source, String methodName, String message, String[] inserts)
    {
        // Inserts are appended in Arrays.toString form, giving text such as message [a, b]; a null
        // array appears as null.
        trace(level, source, methodName, message + " " + Arrays.toString(inserts));
    }

    public static void exception(Object source, String methodName, Throwable t)
    {
        log(Level.FINE, source, methodName, String.valueOf(t), t);
    }

    public static void message(String msgKey, String[] inserts)
    {
        LOGGER.info(msgKey + " " + Arrays.toString(inserts));
    }

    public static void entry(Object source, String methodName, String message)
    {
        log(Level.FINER, source, methodName, "ENTRY " + message, null);
    }

    public static void exit(Object source, String methodName, String message)
    {
        log(Level.FINER, source, methodName, "RETURN " + message, null);
    }

    public static void exit(Object source, String methodName)
    {
        exit(source, methodName, "");
    }

    private static void log(Level level, Object source, String methodName, String message, Throwable t)
    {
        // A null source gives a record with no source class instead of a NullPointerException.
        if (LOGGER.isLoggable(level))
            LOGGER.logp(level, source == null ? null : source.getClass().getName(), methodName, message, t);
    }
}
