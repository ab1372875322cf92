package com.ibm.storage.hw.ls.mapping;

import java.io.Serializable;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * One row of the SERVER_LOCATION table, read by {@link ServerMappingHelperBean#getAllServerLocations()}.
 * It is a detached value: changing or removing a location is done in the database itself.
 */
public final class LSServerLocationMapping implements LSServerLocationMappingLocal, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String location;
    private final String username;
    private final String password;
    private final String uniqueName;
    private final Integer notificationPort;

    public LSServerLocationMapping(String location, String username, String password, String uniqueName, Integer notificationPort)
    {
        this.location = location;
        this.username = username;
        this.password = password;
        this.uniqueName = uniqueName;
        this.notificationPort = notificationPort;
    }

    public String getUsername()
    {
        return username;
    }

    public String getPassword()
    {
        return password;
    }

    public String getUniqueName()
    {
        return uniqueName;
    }

    public Integer getNotificationPort()
    {
        return notificationPort;
    }

    /** @return the hardware location (String) */
    public Object getPrimaryKey()
    {
        return location;
    }

    /** There is no home for server locations: they are stored with the database's own tools. */
    public EJBLocalHome getEJBLocalHome()
    {
        throw new EJBException("Server locations have no local home");
    }

    /** Always fails: a location is removed from the SERVER_LOCATION table itself. */
    public void remove() throws RemoveException
    {
        throw new RemoveException("Server location " + location + " is read only here; delete it from SERVER_LOCATION");
    }

    public boolean isIdentical(EJBLocalObject other)
    {
        return other instanceof LSServerLocationMapping && location != null && location.equals(other.getPrimaryKey());
    }

    public String toString()
    {
        return "LSServerLocationMapping[" + location + ", " + username + ", " + uniqueName + ", " + notificationPort + "]";
    }
}
