// Stand-in for the SVC CIMOM (the SAN Volume Controller's CIM agent), written for this project.
package com.ibm.svc.cimom;

import com.ibm.cim.CIMDataType;
import com.ibm.cim.CIMDateTime;
import com.ibm.cim.CIMException;
import com.ibm.cim.CIMInstance;
import com.ibm.cim.CIMOMRemote;
import com.ibm.cim.CIMObjectPath;
import com.ibm.cim.CIMProperty;
import com.ibm.cim.CIMValue;
import com.ibm.cim.UnsignedInt16;
import com.ibm.cim.UnsignedInt32;
import com.ibm.cim.UnsignedInt64;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.ExportException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The SVC CIMOM stand-in. It serves the clusters, IO groups, volumes and candidate remote
 * clusters of a data file, keeps copy pairs, synchronized sets (consistency groups), partnerships
 * and indication subscriptions in memory, runs the storage configuration service's methods on
 * them and sends an indication for every pair or set change to every subscribed handler.
 * <p>
 * Program: {@code SVCCimom <port> <data file>}; it serves over Java RMI (see CIMOMRemote) in a
 * registry on that port.
 */
public class SVCCimom implements CIMOMRemote
{
    private static final String NS = "\\root\\ibm";
    private static final String SERVICE = "IBMTSSVC_StorageConfigurationService";
    private static final String CLUSTER = "IBMTSSVC_Cluster";
    private static final String VOLUME = "IBMTSSVC_StorageVolume";
    private static final String FC_PAIR = "IBMTSSVC_FlashCopyStorageSynchronized";
    private static final String SYNC_PAIR = "IBMTSSVC_SyncCopyStorageSynchronized";
    private static final String FC_SET = "IBMTSSVC_FlashCopySynchronizedSet";
    private static final String SYNC_SET = "IBMTSSVC_SyncCopySynchronizedSet";
    private static final String REMOTE = "IBMTSSVC_RemoteCluster";
    private static final String CANDIDATE = "IBMTSSVC_CandidateCluster";
    private static final String PARTIAL = "partially_configured_local";
    private static final String FULL = "fully_configured";

    /** Results of nextState besides a new state. */
    private static final int DELETE = -1;
    private static final int SWAP = -2;
    private static final int INVALID = -3;

    private static final Pattern SELECT =
        Pattern.compile("(?is)\\s*SELECT\\s+\\*\\s+FROM\\s+(\\w+)(?:\\s+WHERE\\s+(.*?))?\\s*");
    private static final Pattern CONDITION =
        Pattern.compile("(?is)(\\w+)\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^\\s\"]+))\\s*(?:AND\\s+|$)");

    private final Registry registry;
    private final boolean ownRegistry;
    private final String user;
    private final String password;
    private final List<CIMInstance> store = new ArrayList<>();
    /** The set each pair belongs to. */
    private final Map<CIMInstance, CIMInstance> setOf = new IdentityHashMap<>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor(r ->
    {
        Thread t = new Thread(r, "SVCCimom-indications");
        t.setDaemon(true);
        return t;
    });

    public static void main(String[] args) throws Exception
    {
        if (args.length != 2)
        {
            System.err.println("usage: java com.ibm.svc.cimom.SVCCimom <port> <data file>");
            System.exit(2);
        }
        new SVCCimom(Integer.parseInt(args[0]), args[1]);
        System.out.println("SVCCimom listening on port " + args[0] + " with data file " + args[1]);
        Thread.currentThread().join();
    }

    /**
     * Loads the data file and serves it: creates the RMI registry on the port (or uses the one
     * already there) and binds this CIMOM in it.
     */
    public SVCCimom(int port, String dataFile) throws IOException
    {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(dataFile)))
        {
            p.load(r);
        }
        user = required(p, "user");
        password = required(p, "password");
        load(p);

        // A registry unexported a moment ago may hold its port for a short while: retry then.
        Registry reg = null;
        for (int tries = 0; reg == null; tries++)
        {
            try
            {
                reg = LocateRegistry.createRegistry(port);
            }
            catch (ExportException e)
            {
                if (!(e.getCause() instanceof BindException) || tries == 40)
                {
                    break;
                }
                sleep(50);
            }
        }
        ownRegistry = reg != null;
        registry = reg != null ? reg : LocateRegistry.getRegistry(port);
        Remote stub = UnicastRemoteObject.exportObject(this, 0);
        try
        {
            // Serves the CIM operations as a Java RMI object bound under BIND_NAME in this
            // registry, unlike a real CIMOM, which clients reach with CIM-XML messages over HTTP
            // or HTTPS.
            registry.bind(BIND_NAME, stub);
        }
        catch (AlreadyBoundException | IOException e)
        {
            release();
            throw new IOException("cannot serve on port " + port + ": " + e, e);
        }
    }

    /** Stops serving: unbinds and unexports this CIMOM and the registry it created. */
    public void stop()
    {
        try
        {
            registry.unbind(BIND_NAME);
        }
        catch (Exception e)
        {
            // not bound
        }
        release();
    }

    private void release()
    {
        unexport(this);
        if (ownRegistry)
        {
            unexport(registry);
        }
        sender.shutdown();
    }

    /*------------------------------------------------------------
     CIMOMRemote
    ------------------------------------------------------------*/

    public void login(String u, String p) throws CIMException
    {
        check(u, p);
    }

    public synchronized Vector enumInstances(String u, String p, CIMObjectPath path) throws CIMException
    {
        check(u, p);
        // Only instances whose class name equals the path's, ignoring case, are returned, and the
        // path's keys and namespace are dropped. CIM enumeration with deep inheritance also
        // returns instances of subclasses, so asking here for a parent class finds nothing.
        return find(new CIMObjectPath(path.getObjectName(), NS));
    }

    public synchronized Vector execQuery(String u, String p, String query) throws CIMException
    {
        check(u, p);
        Matcher m = SELECT.matcher(query == null ? "" : query);
        if (!m.matches())
        {
            throw new CIMException("CIM_ERR_INVALID_PARAMETER", "unsupported query: " + query);
        }
        Vector<CIMInstance> result = find(new CIMObjectPath(m.group(1), NS));
        String where = m.group(2) == null ? "" : m.group(2);
        // The WHERE clause must be equality tests joined by AND. Each literal is compared with the
        // string form of the property's value, and a missing property gives "null". WQL also has
        // OR, NOT and comparison operators, which here fail with CIM_ERR_INVALID_PARAMETER.
        Matcher c = CONDITION.matcher(where);
        for (int pos = 0; pos < where.length(); pos = c.end())
        {
            if (!c.region(pos, where.length()).lookingAt())
            {
                throw new CIMException("CIM_ERR_INVALID_PARAMETER", "unsupported query: " + query);
            }
            String name = c.group(1);
            String literal = c.group(2) != null ? c.group(2).replaceAll("\\\\(.)", "$1") : c.group(3);
            result.removeIf(i -> !literal.equals(String.valueOf(value(i, name))));
        }
        return result;
    }

    public synchronized CIMInstance getInstance(String u, String p, CIMObjectPath path) throws CIMException
    {
        check(u, p);
        CIMInstance i = one(path);
        if (i == null)
        {
            throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
        }
        return i;
    }

    public synchronized void createInstance(String u, String p, CIMObjectPath path, CIMInstance instance)
        throws CIMException
    {
        check(u, p);
        if (!path.getKeys().isEmpty() && one(path) != null)
        {
            throw new CIMException("CIM_ERR_ALREADY_EXISTS", path.toString());
        }
        CIMInstance i = new CIMInstance(path.getObjectName());
        for (Object o : instance.getProperties())
        {
            i.setProperty(((CIMProperty)o).getName(), ((CIMProperty)o).getValue());
        }
        for (Object o : path.getKeys())
        {
            i.setProperty(((CIMProperty)o).getName(), ((CIMProperty)o).getValue());
        }
        store.add(i);
    }

    public synchronized void deleteInstance(String u, String p, CIMObjectPath path) throws CIMException
    {
        check(u, p);
        CIMInstance i = one(path);
        if (i == null)
        {
            throw new CIMException("CIM_ERR_NOT_FOUND", path.toString());
        }
        remove(i);
    }

    public synchronized Vector invokeMethod(String u, String p, CIMObjectPath path, String method, Vector in)
        throws CIMException
    {
        check(u, p);
        if (!SERVICE.equalsIgnoreCase(path.getObjectName()) || !List.of("AttachReplica", "ModifySynchronization",
            "CreateSynchronizedSet", "ModifySynchronizedSet", "DeleteSynchronizedSet",
            "CreateRemoteClusterPartnership", "DeleteRemoteClusterPartnership").contains(method))
        {
            throw new CIMException("CIM_ERR_NOT_FOUND", "no method " + method + " on " + path);
        }
        Vector out = new Vector();
        String cluster = String.valueOf(keyValue(path, "SystemName"));
        int rc = 4;
        try
        {
            if (one(path(CLUSTER, "Name", cluster)) != null)
            {
                rc = run(method, cluster, in, out);
            }
        }
        catch (ClassCastException e)
        {
            rc = 5;
        }
        out.add(0, new CIMValue(new UnsignedInt32(rc), new CIMDataType(CIMDataType.UINT32)));
        return out;
    }

    /*------------------------------------------------------------
     The storage configuration service
    ------------------------------------------------------------*/

    private int run(String method, String cluster, Vector in, Vector out)
    {
        switch (method)
        {
            case "AttachReplica":
                return attachReplica(in);
            case "ModifySynchronization":
                return modifySynchronization(in);
            case "CreateSynchronizedSet":
                return createSynchronizedSet(cluster, in, out);
            case "ModifySynchronizedSet":
                return modifySynchronizedSet(in);
            case "DeleteSynchronizedSet":
                return deleteSynchronizedSet(in);
            case "CreateRemoteClusterPartnership":
                return createPartnership(cluster, in);
            default:
                return deletePartnership(cluster, in);
        }
    }

    private int attachReplica(Vector in)
    {
        int copyType = number(in, "CopyType", -1);
        CIMObjectPath sourcePath = (CIMObjectPath)param(in, "SourceElement");
        CIMObjectPath targetPath = (CIMObjectPath)param(in, "TargetElement");
        if ((copyType != 3 && copyType != 4) || sourcePath == null || targetPath == null)
        {
            return 5;
        }
        CIMInstance source = one(sourcePath, VOLUME);
        CIMInstance target = one(targetPath, VOLUME);
        if (source == null || target == null || source == target || size(source) != size(target))
        {
            return 4;
        }
        String cls = copyType == 4 ? FC_PAIR : SYNC_PAIR;
        CIMObjectPath s = volumePath(source);
        CIMObjectPath t = volumePath(target);
        for (CIMInstance pair : find(new CIMObjectPath(cls, NS)))
        {
            Object a = value(pair, "SystemElement");
            Object b = value(pair, "SyncedElement");
            if ((a.equals(s) && b.equals(t)) || (a.equals(t) && b.equals(s)))
            {
                return 4;
            }
        }
        CIMObjectPath setPath = (CIMObjectPath)param(in, "Set");
        CIMInstance set = setPath == null ? null : one(setPath, copyType == 4 ? FC_SET : SYNC_SET);
        if (setPath != null && set == null)
        {
            return 4;
        }
        int state = copyType == 4 ? 2 : Boolean.TRUE.equals(param(in, "Synchronized")) ? 6 : 4;
        CIMInstance pair = instance(cls, "SystemElement", s, "SyncedElement", t,
                                   "CopyType", new UnsignedInt16(copyType), "SyncState", new UnsignedInt16(state));
        store.add(pair);
        if (set != null)
        {
            setOf.put(pair, set);
        }
        indicate("CIM_InstCreation", pair);
        return 0;
    }

    private int modifySynchronization(Vector in)
    {
        CIMObjectPath path = (CIMObjectPath)param(in, "Synchronization");
        if (path == null || !(FC_PAIR.equalsIgnoreCase(path.getObjectName())
                              || SYNC_PAIR.equalsIgnoreCase(path.getObjectName())))
        {
            return 5;
        }
        int next = nextState(FC_PAIR.equalsIgnoreCase(path.getObjectName()), number(in, "Operation", -1),
                             Boolean.TRUE.equals(param(in, "AllowAccess")));
        if (next == INVALID)
        {
            return 5;
        }
        CIMInstance pair = one(path);
        if (pair == null)
        {
            return 4;
        }
        apply(pair, next);
        return 0;
    }

    private int createSynchronizedSet(String cluster, Vector in, Vector out)
    {
        int copyType = number(in, "CopyType", -1);
        Object name = param(in, "ElementName");
        if ((copyType != 3 && copyType != 4) || name == null || name.toString().length() == 0)
        {
            return 5;
        }
        String cls = copyType == 4 ? FC_SET : SYNC_SET;
        String id = cluster + ":" + name;
        if (one(path(cls, "InstanceID", id)) != null)
        {
            return 4;
        }
        CIMInstance set = instance(cls, "InstanceID", id, "CopyType", new UnsignedInt16(copyType),
                                   "Status", new UnsignedInt32(copyType == 4 ? 2 : 4));
        store.add(set);
        out.add(new CIMProperty("Set", v(pathOf(set))));
        indicate("CIM_InstCreation", set);
        return 0;
    }

    private int modifySynchronizedSet(Vector in)
    {
        int op = number(in, "Operation", -1);
        CIMObjectPath path = (CIMObjectPath)param(in, "SynchronizedSet");
        if (path == null || !(FC_SET.equalsIgnoreCase(path.getObjectName())
                              || SYNC_SET.equalsIgnoreCase(path.getObjectName())))
        {
            return 5;
        }
        boolean flash = FC_SET.equalsIgnoreCase(path.getObjectName());
        int next = op == 0 || op == 1 ? 0 : nextState(flash, op, Boolean.TRUE.equals(param(in, "AllowAccess")));
        if (next == INVALID)
        {
            return 5;
        }
        CIMInstance set = one(path);
        if (set == null)
        {
            return 4;
        }
        if (op == 0 || op == 1)
        {
            CIMObjectPath pairPath = (CIMObjectPath)param(in, "Synchronization");
            CIMInstance pair = pairPath == null ? null : one(pairPath, flash ? FC_PAIR : SYNC_PAIR);
            if (pair == null || (op == 0 ? setOf.containsKey(pair) : setOf.get(pair) != set))
            {
                return 4;
            }
            if (op == 0)
            {
                setOf.put(pair, set);
            }
            else
            {
                setOf.remove(pair);
            }
        }
        else
        {
            for (CIMInstance pair : new ArrayList<>(setOf.keySet()))
            {
                if (setOf.get(pair) == set)
                {
                    apply(pair, next);
                }
            }
            if (next != SWAP)
            {
                set.setProperty("Status", v(new UnsignedInt32(next == DELETE ? (flash ? 2 : 4) : next)));
            }
        }
        indicate("CIM_InstModification", set);
        return 0;
    }

    private int deleteSynchronizedSet(Vector in)
    {
        CIMObjectPath path = (CIMObjectPath)param(in, "Set");
        if (path == null)
        {
            return 5;
        }
        CIMInstance set = one(path);
        if (set == null || !(FC_SET.equalsIgnoreCase(set.getClassName()) || SYNC_SET.equalsIgnoreCase(set.getClassName()))
            || (setOf.containsValue(set) && !Boolean.TRUE.equals(param(in, "Force"))))
        {
            return 4;
        }
        remove(set);
        indicate("CIM_InstDeletion", set);
        return 0;
    }

    private int createPartnership(String cluster, Vector in)
    {
        CIMObjectPath path = (CIMObjectPath)param(in, "RemoteCluster");
        if (path == null)
        {
            return 5;
        }
        Object name = keyValue(path, "Name");
        CIMInstance candidate = one(path(CANDIDATE, "SystemName", cluster, "Name", name));
        if (candidate == null || one(path(REMOTE, "SystemName", cluster, "Name", name)) != null)
        {
            return 4;
        }
        CIMInstance mine = instance(REMOTE, "SystemCreationClassName", "IBMTSSVC", "SystemName", cluster,
                                    "Name", name, "IP", value(candidate, "IP"), "PartnershipStatus", PARTIAL,
                                    "PartnershipBandwidth", Integer.toString(number(in, "Bandwidth", 0)));
        store.add(mine);
        CIMInstance theirs = one(path(REMOTE, "SystemName", name, "Name", cluster));
        if (theirs != null)
        {
            mine.setProperty("PartnershipStatus", v(FULL));
            theirs.setProperty("PartnershipStatus", v(FULL));
        }
        return 0;
    }

    private int deletePartnership(String cluster, Vector in)
    {
        CIMObjectPath path = (CIMObjectPath)param(in, "RemoteCluster");
        if (path == null)
        {
            return 5;
        }
        Object name = keyValue(path, "Name");
        CIMInstance mine = one(path(REMOTE, "SystemName", cluster, "Name", name));
        if (mine == null)
        {
            return 4;
        }
        remove(mine);
        CIMInstance theirs = one(path(REMOTE, "SystemName", name, "Name", cluster));
        if (theirs != null)
        {
            theirs.setProperty("PartnershipStatus", v(PARTIAL));
        }
        return 0;
    }

    /**
     * The SyncState a pair takes after an operation, or DELETE, SWAP (source and target change
     * places) or INVALID (no such operation for the copy type).
     */
    private static int nextState(boolean flash, int op, boolean allowAccess)
    {
        if (op == 2)
        {
            return DELETE;
        }
        if (flash)
        {
            return op == 6 ? 4 : op == 4 ? 5 : op == 32769 ? 32769 : INVALID;
        }
        return op == 4 ? 6 : op == 3 ? (allowAccess ? 33025 : 13) : op == 32768 ? SWAP : INVALID;
    }

    private void apply(CIMInstance pair, int next)
    {
        if (next == DELETE)
        {
            remove(pair);
            indicate("CIM_InstDeletion", pair);
            return;
        }
        if (next == SWAP)
        {
            CIMValue source = pair.getProperty("SystemElement").getValue();
            pair.setProperty("SystemElement", pair.getProperty("SyncedElement").getValue());
            pair.setProperty("SyncedElement", source);
        }
        else
        {
            pair.setProperty("SyncState", v(new UnsignedInt16(next)));
        }
        indicate("CIM_InstModification", pair);
    }

    /*------------------------------------------------------------
     Indications
    ------------------------------------------------------------*/

    /** Queues an indication about a pair or set to every subscribed handler. */
    private void indicate(String kind, CIMInstance changed)
    {
        boolean pair = changed.getProperty("SyncState") != null;
        CIMInstance indication = instance(kind,
            "SourceInstance", pathOf(changed).toString(),
            "IndicationIdentifier", changed.getClassName() + ":CopyType=" + value(changed, "CopyType")
                + (pair ? ";SyncState=" + value(changed, "SyncState") : ";Status=" + value(changed, "Status")));
        Set<String> destinations = new LinkedHashSet<>();
        for (CIMInstance subscription : find(new CIMObjectPath("CIM_IndicationSubscription", NS)))
        {
            Object handlerPath = value(subscription, "Handler");
            CIMInstance handler = handlerPath instanceof CIMObjectPath ? one((CIMObjectPath)handlerPath) : null;
            if (handler != null && value(handler, "Destination") != null)
            {
                destinations.add(value(handler, "Destination").toString());
            }
        }
        for (String destination : destinations)
        {
            try
            {
                sender.execute(() -> deliver(destination, indication));
            }
            catch (RejectedExecutionException e)
            {
                System.err.println("SVCCimom: stopped, indication to " + destination + " dropped");
            }
        }
    }

    /** Writes the indication to a handler's "host:port". */
    private static void deliver(String destination, CIMInstance indication)
    {
        String d = destination.replaceFirst("^\\w+://", "").replaceFirst("/.*$", "");
        try (Socket s = new Socket())
        {
            int colon = d.lastIndexOf(':');
            s.connect(new InetSocketAddress(d.substring(0, colon), Integer.parseInt(d.substring(colon + 1))), 5000);
            // Writes the indication as one serialized Java object on a plain socket, after a
            // connect with a five-second timeout. This differs from CIM-XML indication delivery,
            // which sends an export request over HTTP to the handler's destination.
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.writeObject(indication);
            out.flush();
        }
        catch (IOException | RuntimeException e)
        {
            System.err.println("SVCCimom: indication to " + destination + " not delivered: " + e);
        }
    }

    /*------------------------------------------------------------
     The store
    ------------------------------------------------------------*/

    /** Reads the clusters, IO groups, volumes and candidates of the data file. */
    private void load(Properties p)
    {
        for (String cluster : required(p, "clusters").split("\\s*,\\s*"))
        {
            store.add(instance(CLUSTER, "Name", cluster, "OtherIdentifyingInfo", new Vector<>(List.of(cluster))));
            List<String> groups = List.of(required(p, cluster + ".iogroups").split("\\s*,\\s*"));
            for (String group : groups)
            {
                store.add(instance("IBMTSSVC_IOGroup", "Name", cluster + ":" + group));
            }
            TreeMap<Integer, String[]> volumes = new TreeMap<>();
            for (String key : new TreeSet<>(p.stringPropertyNames()))
            {
                if (key.startsWith(cluster + ".volume."))
                {
                    String[] f = p.getProperty(key).trim().split("\\s*,\\s*");
                    if (f.length != 4 || !groups.contains(f[0]))
                    {
                        throw new IllegalArgumentException("bad volume " + key + " in the data file");
                    }
                    volumes.put(Integer.valueOf(key.substring(cluster.length() + 8)), f);
                }
                else if (key.startsWith(cluster + ".candidate."))
                {
                    store.add(instance(CANDIDATE, "SystemName", cluster, "Name", key.substring(cluster.length() + 11),
                                       "IP", p.getProperty(key).trim()));
                }
            }
            for (Map.Entry<Integer, String[]> e : volumes.entrySet())
            {
                String[] f = e.getValue();
                store.add(instance(VOLUME, "SystemCreationClassName", "IBMTSSVC", "SystemName", cluster,
                                   "CreationClassName", VOLUME, "DeviceID", e.getKey().toString(),
                                   "GroupID", f[0], "ElementName", f[1],
                                   "BlockSize", new UnsignedInt64(Long.parseLong(f[2])),
                                   "NumberOfBlocks", new UnsignedInt64(Long.parseLong(f[3]))));
            }
        }
    }

    private static String required(Properties p, String key)
    {
        String value = p.getProperty(key);
        if (value == null || value.trim().length() == 0)
        {
            throw new IllegalArgumentException("no " + key + " in the data file");
        }
        return value.trim();
    }

    /** The instances the path names: same class, and each key equal to the property of that name. */
    private Vector<CIMInstance> find(CIMObjectPath path)
    {
        Vector<CIMInstance> found = new Vector<>();
        for (CIMInstance i : store)
        {
            boolean match = i.getClassName().equalsIgnoreCase(path.getObjectName());
            for (Object o : path.getKeys())
            {
                CIMProperty key = (CIMProperty)o;
                CIMProperty p = i.getProperty(key.getName());
                match &= p != null && p.getValue() != null && p.getValue().equals(key.getValue());
            }
            if (match)
            {
                found.add(i);
            }
        }
        return found;
    }

    private CIMInstance one(CIMObjectPath path)
    {
        Vector<CIMInstance> found = find(path);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The instance the path names, when the path is of that class. */
    private CIMInstance one(CIMObjectPath path, String cls)
    {
        return cls.equalsIgnoreCase(path.getObjectName()) ? one(path) : null;
    }

    private void remove(CIMInstance i)
    {
        store.removeIf(x -> x == i);
        setOf.remove(i);
        setOf.values().removeIf(x -> x == i);
    }

    /** The path of a pair (SystemElement, SyncedElement) or a set (InstanceID, CopyType). */
    private static CIMObjectPath pathOf(CIMInstance i)
    {
        return i.getProperty("SyncState") != null
            ? path(i.getClassName(), "SystemElement", value(i, "SystemElement"), "SyncedElement", value(i, "SyncedElement"))
            : path(i.getClassName(), "InstanceID", value(i, "InstanceID"), "CopyType", value(i, "CopyType"));
    }

    private static CIMObjectPath volumePath(CIMInstance volume)
    {
        return path(VOLUME, "SystemCreationClassName", "IBMTSSVC", "SystemName", value(volume, "SystemName"),
                    "CreationClassName", VOLUME, "DeviceID", value(volume, "DeviceID"));
    }

    private static long size(CIMInstance volume)
    {
        return ((Number)value(volume, "BlockSize")).longValue() * ((Number)value(volume, "NumberOfBlocks")).longValue();
    }

    /*------------------------------------------------------------
     Helpers
    ------------------------------------------------------------*/

    private void check(String u, String p) throws CIMException
    {
        if (!user.equals(u) || !password.equals(p))
        {
            throw new CIMException("CIM_ERR_ACCESS_DENIED", "wrong user or password");
        }
    }

    private static void sleep(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    private static void unexport(Remote r)
    {
        try
        {
            UnicastRemoteObject.unexportObject(r, true);
        }
        catch (NoSuchObjectException e)
        {
            // not exported
        }
    }

    private static CIMObjectPath path(String cls, Object... keysAndValues)
    {
        CIMObjectPath path = new CIMObjectPath(cls, NS);
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            path.addKey((String)keysAndValues[i], v(keysAndValues[i + 1]));
        }
        return path;
    }

    private static CIMInstance instance(String cls, Object... propertiesAndValues)
    {
        CIMInstance instance = new CIMInstance(cls);
        for (int i = 0; i < propertiesAndValues.length; i += 2)
        {
            instance.setProperty((String)propertiesAndValues[i], v(propertiesAndValues[i + 1]));
        }
        return instance;
    }

    /** A CIMValue typed after its Java value. */
    private static CIMValue v(Object o)
    {
        int type = o instanceof UnsignedInt16 ? CIMDataType.UINT16 : o instanceof UnsignedInt32 ? CIMDataType.UINT32
            : o instanceof UnsignedInt64 ? CIMDataType.UINT64 : o instanceof Boolean ? CIMDataType.BOOLEAN
            : o instanceof CIMDateTime ? CIMDataType.DATETIME : o instanceof Vector ? CIMDataType.STRING_ARRAY
            : CIMDataType.STRING;
        return new CIMValue(o, o instanceof CIMObjectPath
            ? new CIMDataType(((CIMObjectPath)o).getObjectName()) : new CIMDataType(type));
    }

    /** The Java value of an instance's property, or null. */
    private static Object value(CIMInstance i, String name)
    {
        CIMProperty p = i.getProperty(name);
        return p == null || p.getValue() == null ? null : p.getValue().getValue();
    }

    private static Object keyValue(CIMObjectPath path, String name)
    {
        for (Object o : path.getKeys())
        {
            CIMProperty key = (CIMProperty)o;
            if (key.getName().equalsIgnoreCase(name))
            {
                return key.getValue() == null ? null : key.getValue().getValue();
            }
        }
        return null;
    }

    /** The Java value of a method parameter, or null. */
    private static Object param(Vector in, String name)
    {
        for (Object o : in)
        {
            CIMProperty p = (CIMProperty)o;
            if (p.getName().equalsIgnoreCase(name))
            {
                return p.getValue() == null ? null : p.getValue().getValue();
            }
        }
        return null;
    }

    private static int number(Vector in, String name, int absent)
    {
        Object value = param(in, name);
        return value == null ? absent : ((Number)value).intValue();
    }
}
