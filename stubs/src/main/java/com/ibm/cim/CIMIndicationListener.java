// Stand-in for the CIM client library (com.ibm.cim), written for this project: indications
// arrive as serialized CIMInstance objects on a plain socket (no CIM-XML).
package com.ibm.cim;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens on a port for indications: each connection carries serialized CIMInstance objects
 * (until end of stream), each handed to the listener in order on the listener's thread.
 */
public class CIMIndicationListener
{
    private static final ObjectInputFilter FILTER =
        ObjectInputFilter.Config.createFilter("com.ibm.cim.*;java.lang.*;java.util.*;!*");

    private final ServerSocket server;
    private final CIMListener listener;
    private final Thread thread;
    private volatile Socket current;
    private volatile boolean closed;

    public CIMIndicationListener(int port, CIMListener listener) throws CIMException
    {
        this.listener = listener;
        try
        {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(port));
        }
        catch (IOException e)
        {
            throw new CIMException("CIM_ERR_FAILED", "cannot listen on port " + port + ": " + e);
        }
        thread = new Thread(this::acceptLoop, "CIMIndicationListener-" + port);
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the socket and waits (up to 5 s) for the listening thread to end, which frees the port. */
    public void close()
    {
        closed = true;
        try
        {
            server.close();
            Socket s = current;
            if (s != null)
            {
                s.close();
            }
        }
        catch (IOException e)
        {
            // closing anyway
        }
        if (Thread.currentThread() != thread)
        {
            try
            {
                thread.join(5000);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void acceptLoop()
    {
        while (!closed)
        {
            try (Socket s = server.accept())
            {
                current = s;
                read(s.getInputStream());
            }
            catch (IOException | ClassNotFoundException e)
            {
                if (!closed)
                {
                    System.err.println("CIMIndicationListener on port " + server.getLocalPort() + ": " + e);
                }
            }
            finally
            {
                current = null;
            }
        }
    }

    private void read(InputStream stream) throws IOException, ClassNotFoundException
    {
        try
        {
            ObjectInputStream in = new ObjectInputStream(stream);
            in.setObjectInputFilter(FILTER);
            while (true)
            {
                Object o = in.readObject();
                if (o instanceof CIMInstance)
                {
                    try
                    {
                        listener.indicationOccured(new CIMEvent((CIMInstance)o));
                    }
                    catch (RuntimeException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        catch (EOFException e)
        {
            // the sender is done
        }
    }
}
