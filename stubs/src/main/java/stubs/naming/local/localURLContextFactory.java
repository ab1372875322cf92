// Stands in for the application server's "local:" JNDI namespace (EJB local homes); found through java.naming.factory.url.pkgs=stubs.naming.
package stubs.naming.local;

import com.ibm.storage.hw.ls.mapping.ServerMappingHelperBean;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.Binding;
import javax.naming.spi.ObjectFactory;

/**
 * URL context factory of the scheme <code>local</code>. Its context knows one name,
 * {@value #SERVER_MAPPING_HOME}, bound to one shared {@link ServerMappingHelperBean}.
 */
public class localURLContextFactory implements ObjectFactory
{
    public static final String SERVER_MAPPING_HOME = "local:ejb/ejb/com/ibm/storage/hw/ls/mapping/ServerMappingHelperLocalHome";

    private static final ServerMappingHelperBean HOME = new ServerMappingHelperBean();

    /** With no object: the <code>local:</code> context; with a URL string: the object it names. */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws NamingException
    {
        LocalContext context = new LocalContext();
        // A String[] of equivalent URLs, which the URL context factory contract allows as the
        // object, is not a String here, so it yields the bare context rather than the object those
        // URLs name.
        return obj instanceof String ? context.lookup((String) obj) : context;
    }

    /** The <code>local:</code> context: lookup of the one name; close does nothing; everything else is unsupported. */
    static final class LocalContext implements Context
    {
        public Object lookup(String name) throws NamingException
        {
            if (SERVER_MAPPING_HOME.equals(name))
                return HOME;
            throw new NameNotFoundException(name);
        }

        public Object lookup(Name name) throws NamingException { return lookup(name.toString()); }
        public void close() { }

        private static NamingException unsupported() { return new OperationNotSupportedException("The local: namespace only supports lookup"); }
        public void bind(Name name, Object obj) throws NamingException { throw unsupported(); }
        public void bind(String name, Object obj) throws NamingException { throw unsupported(); }
        public void rebind(Name name, Object obj) throws NamingException { throw unsupported(); }
        public void rebind(String name, Object obj) throws NamingException { throw unsupported(); }
        public void unbind(Name name) throws NamingException { throw unsupported(); }
        public void unbind(String name) throws NamingException { throw unsupported(); }
        public void rename(Name oldName, Name newName) throws NamingException { throw unsupported(); }
        public void rename(String oldName, String newName) throws NamingException { throw unsupported(); }
        public NamingEnumeration<NameClassPair> list(Name name) throws NamingException { throw unsupported(); }
        public NamingEnumeration<NameClassPair> list(String name) throws NamingException { throw unsupported(); }
        public NamingEnumeration<Binding> listBindings(Name name) throws NamingException { throw unsupported(); }
        public NamingEnumeration<Binding> listBindings(String name) throws NamingException { throw unsupported(); }
        public void destroySubcontext(Name name) throws NamingException { throw unsupported(); }
        public void destroySubcontext(String name) throws NamingException { throw unsupported(); }
        public Context createSubcontext(Name name) throws NamingException { throw unsupported(); }
        public Context createSubcontext(String name) throws NamingException { throw unsupported(); }
        public Object lookupLink(Name name) throws NamingException { throw unsupported(); }
        public Object lookupLink(String name) throws NamingException { throw unsupported(); }
        public NameParser getNameParser(Name name) throws NamingException { throw unsupported(); }
        public NameParser getNameParser(String name) throws NamingException { throw unsupported(); }
        public Name composeName(Name name, Name prefix) throws NamingException { throw unsupported(); }
        public String composeName(String name, String prefix) throws NamingException { throw unsupported(); }
        /**
         * The environment methods here throw OperationNotSupportedException, while a JNDI Context
         * normally keeps and returns an environment table; this stub ignores the environment
         * passed to getObjectInstance.
         */
        public Object addToEnvironment(String propName, Object propVal) throws NamingException { throw unsupported(); }
        public Object removeFromEnvironment(String propName) throws NamingException { throw unsupported(); }
        public Hashtable<?, ?> getEnvironment() throws NamingException { throw unsupported(); }
        public String getNameInNamespace() throws NamingException { throw unsupported(); }
    }
}
