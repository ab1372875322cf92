package com.ibm.storage.hw.ls.mapping;

import javax.ejb.EJBLocalObject;

/**
 * A stored CIMOM location of an SVC hardware client. The primary key is the hardware
 * location (a String such as <code>host:port</code>).
 */
public interface LSServerLocationMappingLocal extends EJBLocalObject
{
    /** @return the user name used to log in to the CIMOM */
    String getUsername();

    /** @return the encrypted password used to log in to the CIMOM (see Schryption) */
    String getPassword();

    /** @return the unique name of the CIMOM */
    String getUniqueName();

    /** @return the port on which the CIMOM's indications are received */
    Integer getNotificationPort();
}
