package com.ibm.storage.hw.ls.mapping;

import com.ibm.storage.hw.log.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

import org.h2.tools.RunScript;

/**
 * The server mapping store: both the home and the (stateless) helper, over plain JDBC on H2.
 * <p>The JDBC URL is the system property <code>svc.mapping.db.url</code> (default
 * {@value #DEFAULT_URL}), user <code>sa</code> with an empty password. The first
 * {@link #create()} runs the schema <code>/server-mapping.sql</code> from the class path, which
 * creates the tables SERVER_LOCATION and CLUSTER_LOCATION when they are missing.
 * SQL failures are traced and answered as an empty collection, false or nothing.</p>
 */
public final class ServerMappingHelperBean implements ServerMappingHelperLocalHome, ServerMappingHelperLocal
{
    /** System property naming the JDBC URL of the mapping database. */
    public static final String URL_PROPERTY = "svc.mapping.db.url";

    /** The JDBC URL used when {@link #URL_PROPERTY} is not set. */
    public static final String DEFAULT_URL = "jdbc:h2:./svc-mapping;AUTO_SERVER=TRUE";

    private static final String USER = "sa";
    private static final String PASSWORD = "";
    private static final String SCHEMA = "/server-mapping.sql";

    private boolean schemaCreated = false;

    /** Creates the tables when missing (once) and answers this helper. */
    public synchronized ServerMappingHelperLocal create() throws CreateException
    {
        if (!schemaCreated)
        {
            try (InputStream in = ServerMappingHelperBean.class.getResourceAsStream(SCHEMA))
            {
                if (in == null)
                    throw new CreateException("The schema " + SCHEMA + " is not on the class path");
                try (Connection con = connect(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
                {
                    RunScript.execute(con, reader);
                }
            }
            catch (SQLException | IOException ex)
            {
                failed("create()", ex);
                CreateException ce = new CreateException("Cannot create the server mapping tables: " + ex.getMessage());
                ce.initCause(ex);
                throw ce;
            }
            schemaCreated = true;
        }
        return this;
    }

    public Collection getAllServerLocations()
    {
        List<LSServerLocationMappingLocal> locations = new ArrayList<>();
        try (Connection con = connect();
             PreparedStatement st = con.prepareStatement(
                 "SELECT LOCATION, USERNAME, PASSWORD, UNIQUE_NAME, NOTIFICATION_PORT FROM SERVER_LOCATION ORDER BY LOCATION");
             ResultSet rs = st.executeQuery())
        {
            while (rs.next())
                locations.add(new LSServerLocationMapping(rs.getString(1), rs.getString(2), rs.getString(3),
                                                          rs.getString(4), rs.getObject(5, Integer.class)));
        }
        catch (SQLException ex)
        {
            failed("getAllServerLocations()", ex);
            locations.clear();
        }
        return locations;
    }

    public boolean removeAllClusterServerMappings()
    {
        return update("removeAllClusterServerMappings()", "DELETE FROM CLUSTER_LOCATION");
    }

    public void removeAllClusterServerMappings(String hardwareLocation)
    {
        update("removeAllClusterServerMappings(String)", "DELETE FROM CLUSTER_LOCATION WHERE LOCATION = ?", hardwareLocation);
    }

    public void addClusterToLocation(String clusterName, String hardwareLocation)
    {
        update("addClusterToLocation(String,String)",
               "MERGE INTO CLUSTER_LOCATION (CLUSTER_NAME, LOCATION) KEY (CLUSTER_NAME, LOCATION) VALUES (?, ?)",
               clusterName, hardwareLocation);
    }

    public void removeClusterFromLocation(String clusterName, String hardwareLocation)
    {
        update("removeClusterFromLocation(String,String)",
               "DELETE FROM CLUSTER_LOCATION WHERE CLUSTER_NAME = ? AND LOCATION = ?", clusterName, hardwareLocation);
    }

    /** @return this object, which is its own home */
    public EJBLocalHome getEJBLocalHome()
    {
        return this;
    }

    /** A session object has no primary key. */
    public Object getPrimaryKey()
    {
        throw new EJBException("The server mapping helper is a session object and has no primary key");
    }

    /** Nothing to release: the helper is stateless and shared. */
    public void remove()
    {
    }

    /** A session home has no primary keys to remove by. */
    public void remove(Object primaryKey) throws RemoveException
    {
        throw new RemoveException("The server mapping helper has no primary key");
    }

    public boolean isIdentical(EJBLocalObject other)
    {
        return other == this;
    }

    private static Connection connect() throws SQLException
    {
        return DriverManager.getConnection(System.getProperty(URL_PROPERTY, DEFAULT_URL), USER, PASSWORD);
    }

    /** Runs one update statement; false (after tracing) when it failed. */
    private boolean update(String method, String sql, String... parameters)
    {
        try (Connection con = connect(); PreparedStatement st = con.prepareStatement(sql))
        {
            for (int i = 0; i < parameters.length; i++)
                st.setString(i + 1, parameters[i]);
            int rows = st.executeUpdate();
            Trace.trace(8192L, this, method, rows + " row(s) changed by " + sql + " " + Arrays.toString(parameters));
            return true;
        }
        catch (SQLException ex)
        {
            failed(method, ex);
            return false;
        }
    }

    private void failed(String method, Exception ex)
    {
        Trace.trace(2048L, this, method, "Server mapping database failure: " + ex.getMessage());
        Trace.exception(this, method, ex);
    }
}
