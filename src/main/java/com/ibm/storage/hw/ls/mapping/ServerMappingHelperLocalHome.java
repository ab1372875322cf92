package com.ibm.storage.hw.ls.mapping;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * Home of the server mapping helper.
 */
public interface ServerMappingHelperLocalHome extends EJBLocalHome
{
    ServerMappingHelperLocal create() throws CreateException;
}
