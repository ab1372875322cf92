/*
 * Represents one catalog element as a serializable value whose ID is final and fixed at
 * construction. The short constructor sets only that ID, leaving the strings null, the flags false
 * and the capacity zero. The long constructor fills every field, and there are no setters, so the
 * attributes cannot change afterwards.
 */
package com.ibm.storage.management.ec.common;

import java.io.Serializable;

/**
 * An element of the element catalog: a cluster, IO group or volume with its parent.
 */
public class Element implements Serializable
{
    private final String elementID;
    private String parentElementID;
    private String nickname;
    private String elementType;
    private String deviceType;
    private boolean available;
    private long capacity;
    private String capacityUnit;
    private String serviceName;
    private boolean managed;
    /**
     * Declared as Object, so serializing the element throws NotSerializableException unless the
     * stored value is serializable too.
     */
    private Object properties;

    public Element(String elementID)
    {
        this.elementID = elementID;
    }

    public Element(String elementID, String parentElementID, String nickname, String elementType, String deviceType,
                   boolean available, long capacity, String capacityUnit, String serviceName, boolean managed, Object properties)
    {
        // Chained so that the final elementID is assigned once, in the ID constructor.
        this(elementID);
        this.parentElementID = parentElementID;
        this.nickname = nickname;
        this.elementType = elementType;
        this.deviceType = deviceType;
        this.available = available;
        this.capacity = capacity;
        this.capacityUnit = capacityUnit;
        this.serviceName = serviceName;
        this.managed = managed;
        this.properties = properties;
    }

    public String getElementID() { return elementID; }
    public String getParentElementID() { return parentElementID; }
    public String getNickname() { return nickname; }
    public String getElementType() { return elementType; }
    public String getDeviceType() { return deviceType; }
    public long getCapacity() { return capacity; }
    public String getServiceName() { return serviceName; }

    /**
     * Only the ID is printed, so elements that differ in any other attribute print the same.
     */
    public String toString()
    {
        return elementID;
    }
}
