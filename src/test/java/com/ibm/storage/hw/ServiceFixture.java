package com.ibm.storage.hw;

import com.ibm.storage.hw.ls.LSHardwareLayer;
import com.ibm.svc.cimom.SVCCimom;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.registry.LocateRegistry;
import java.security.MessageDigest;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.jms.Connection;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;

/**
 * Runs the service as its users run it, inside the test JVM: an RMI registry, LSHardwareLayer
 * bound in it, SVC CIMOM stand-ins on free ports, a JMS subscriber on the service's broker and
 * the service's log.
 */
final class ServiceFixture
{
    /**
     * Written into every data file in place of the file's own user and password, so parms and
     * enumInstances log in with these.
     */
    static final String USER = "svcadmin";
    static final String PASSWORD = "svcpassw0rd";

    /**
     * Picked at class load. freePort closes its socket, so another process can take the port
     * before it is used.
     */
    private static final int RMI_PORT = freePort();
    private static final int JMS_PORT = freePort();
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory H2 database alive while no connection is open. The
     * service and the helpers here therefore share the same tables across connections.
     */
    private static final String DB_URL = "jdbc:h2:mem:svc-mapping;DB_CLOSE_DELAY=-1";
    /**
     * The JMS listener and the log handler add from other threads while await iterates. Neither
     * list is ever cleared.
     */
    private static final List<Object> EVENTS = new CopyOnWriteArrayList<>();
    private static final List<String> LOG = new CopyOnWriteArrayList<>();
    private static final Logger LOGGER = Logger.getLogger("com.ibm.storage.hw");
    private static LSHardwareLayer layer = null;
    private static LSHardwareLayer latest = null;
    private static IHardwareLayer service = null;

    /**
     * Every LSHardwareLayer is built in startService of this class, so these properties are always
     * set before the first one.
     */
    static
    {
        System.setProperty("svc.rmi.port", Integer.toString(RMI_PORT));
        System.setProperty("svc.jms.port", Integer.toString(JMS_PORT));
        System.setProperty("svc.mapping.db.url", DB_URL);
        // A 1 second populator interval and a 2 second heartbeat timeout keep the tests' waits
        // short.
        System.setProperty("svc.populator.interval.seconds", "1");
        System.setProperty("svc.heartbeat.timeout.seconds", "2");
        // Records from child loggers of "com.ibm.storage.hw" reach this handler through the parent
        // by default. Only getMessage is kept, without formatting, so matches compare the text as
        // logged.
        LOGGER.addHandler(new Handler()
        {
            public void publish(LogRecord record) { LOG.add(record.getMessage()); }
            public void flush() { }
            public void close() { }
        });
        try
        {
            // An RMI registry port can be created only once per JVM, so this happens once, at
            // class load.
            LocateRegistry.createRegistry(RMI_PORT);
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    private ServiceFixture()
    {
    }

    /** The service every test shares, started on first use, as a caller in another JVM sees it. */
    static synchronized IHardwareLayer service() throws Exception
    {
        // Only the first call keeps its object as layer. Later startService calls replace latest,
        // but service() and layer() still give the first service.
        if (service == null)
        {
            service = startService();
            layer = latest;
        }
        return service;
    }

    /** The shared service's own object, for what only the service itself can see. */
    static LSHardwareLayer layer() throws Exception
    {
        service();
        return layer;
    }

    /** Starts a new service as LSHardwareLayer.main does and looks it up as a caller does. */
    static synchronized IHardwareLayer startService() throws Exception
    {
        // Only the first service gets the JMS subscriber; services started later share it. "svc.>"
        // is the ActiveMQ wildcard for every topic below svc.
        boolean first = latest == null;
        latest = new LSHardwareLayer();
        if (first)
        {
            ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("tcp://localhost:" + JMS_PORT);
            // Without this, ActiveMQ refuses to deserialize ObjectMessage payloads from packages
            // it does not trust.
            factory.setTrustAllPackages(true);
            Connection connection = factory.createConnection();
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createConsumer(session.createTopic("svc.>")).setMessageListener(m -> {
                try
                {
                    EVENTS.add(((ObjectMessage) m).getObject());
                }
                catch (Exception ex)
                {
                    // A message that cannot be read is kept as its exception, so it shows in
                    // await's failure text.
                    EVENTS.add(ex);
                }
            });
            connection.start();
        }
        // Returns the RMI stub from the registry, so calls cross serialization as from another
        // JVM.
        return (IHardwareLayer) LocateRegistry.getRegistry(RMI_PORT).lookup("SVCHardwareLayerBIND");
    }

    static int freePort()
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes the stand-in's data file with its clusters svcA and svcB renamed to
     * <code>prefix</code>A and <code>prefix</code>B, without the B cluster unless asked.
     */
    static String dataFile(String prefix, boolean withB) throws Exception
    {
        // Every "svc" in the file is replaced, not only cluster names. For example, "svcadmin"
        // becomes "dsadmin", which the user replacement below then swaps for USER.
        String data = Files.readString(Paths.get("stubs/svc-cimom.properties")).replace("svc", prefix);
        // For "hb", lines starting "hbB." are dropped and "clusters=hbA,hbB" becomes
        // "clusters=hbA". The rejoined text has no trailing newline.
        if (!withB)
            data = data.lines().filter(l -> !l.startsWith(prefix + "B.")).collect(Collectors.joining("\n"))
                       .replace("clusters=" + prefix + "A," + prefix + "B", "clusters=" + prefix + "A");
        Path file = Files.createTempFile(prefix, ".properties");
        Files.writeString(file, data.replace("user=" + prefix + "admin", "user=" + USER).replace("password=" + prefix + "passw0rd", "password=" + PASSWORD));
        file.toFile().deleteOnExit();
        return file.toString();
    }

    static SVCCimom startCimom(int port, String dataFile) throws Exception
    {
        return new SVCCimom(port, dataFile);
    }

    /** The device parameters of a CIMOM on this machine: location, user, password, unique name, notification port. */
    static String[] parms(int cimomPort, String password)
    {
        // Each call picks a new notification port, so two calls for the same CIMOM give different
        // ones.
        return new String[] { "localhost:" + cimomPort, USER, password, "svc-" + cimomPort, Integer.toString(freePort()) };
    }

    /** Waits up to 30 seconds for an event the predicate accepts. */
    static Object awaitEvent(Predicate<Object> wanted) throws InterruptedException
    {
        return await(EVENTS, wanted);
    }

    /** Waits up to 30 seconds for a log message the predicate accepts. */
    static String awaitLog(Predicate<String> wanted) throws InterruptedException
    {
        return await(LOG, wanted);
    }

    static List<Object> events()
    {
        return EVENTS;
    }

    static List<String> log()
    {
        return LOG;
    }

    private static <T> T await(List<T> list, Predicate<T> wanted) throws InterruptedException
    {
        // 300 tries × 100 ms = 30 seconds. The whole list is scanned each time, so an item added
        // before the call matches at once.
        for (int i = 0; i < 300; i++)
        {
            for (T item : list)
                if (wanted.test(item))
                    return item;
            Thread.sleep(100);
        }
        throw new AssertionError("Nothing wanted came in 30 seconds: " + list);
    }

    /** Runs SQL on the service's mapping database. */
    static void sql(String statement) throws Exception
    {
        try (java.sql.Connection con = DriverManager.getConnection(DB_URL, "sa", ""); Statement st = con.createStatement())
        {
            st.execute(statement);
        }
    }

    /** The clusters stored for a location. */
    static List<String> clusterRows(String location) throws Exception
    {
        List<String> clusters = new ArrayList<>();
        try (java.sql.Connection con = DriverManager.getConnection(DB_URL, "sa", ""); Statement st = con.createStatement();
             ResultSet rs = st.executeQuery("SELECT CLUSTER_NAME FROM CLUSTER_LOCATION WHERE LOCATION = '" + location + "' ORDER BY 1"))
        {
            while (rs.next())
                clusters.add(rs.getString(1));
        }
        return clusters;
    }

    /** Encrypts a password as the README's openssl line does. */
    static String encrypt(String password) throws Exception
    {
        // SHA-256 gives 32 bytes, and only the first 16 become the key, so the cipher is AES-128.
        byte[] key = MessageDigest.getInstance("SHA-256").digest("SCHRYPTION_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 16, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }
}
