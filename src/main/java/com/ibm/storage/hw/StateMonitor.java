package com.ibm.storage.hw;

import com.ibm.storage.hw.log.Trace;

import java.io.Serializable;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Watches the devices of a hardware client and publishes what changes on them as JMS events.
 */
public abstract class StateMonitor
{
    public abstract DeviceMemoryMap getMemoryMap();

    /**
     * Starts watching; called once the hardware client is built.
     */
    public abstract void start();

    /**
     * Stops watching; called when the hardware client stops.
     */
    public abstract void shutDown();

    /**
     * Publishes the event as an object message on the topic; both are looked up in JNDI.
     * Failures are traced.
     */
    public void sendEvent(String jmsFactoryJNDI, String jmsTopicJNDI, Serializable event)
    {
        try
        {
            // Each call looks up the factory and topic and opens its own connection; nothing is
            // kept between events.
            InitialContext ctx = new InitialContext();
            try
            {
                ConnectionFactory factory = (ConnectionFactory) ctx.lookup(jmsFactoryJNDI);
                Destination topic = (Destination) ctx.lookup(jmsTopicJNDI);
                Connection connection = factory.createConnection();
                try
                {
                    // The session is not transacted, so the send takes effect at once.
                    Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
                    session.createProducer(topic).send(session.createObjectMessage(event));
                }
                finally
                {
                    // Closing the connection also closes the session and producer made on it.
                    connection.close();
                }
            }
            finally
            {
                ctx.close();
            }
        }
        catch (NamingException | JMSException ex)
        {
            // Failures only reach the trace. The caller does not learn of them, and the event is
            // not sent again.
            Trace.trace(2048L, this, "sendEvent(String,String,Serializable)", "Unable to publish " + event + " on " + jmsTopicJNDI + ": " + ex.getMessage());
            Trace.exception(this, "sendEvent(String,String,Serializable)", ex);
        }
    }
}
