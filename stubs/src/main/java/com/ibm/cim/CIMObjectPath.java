// Stand-in for the CIM client library (com.ibm.cim), written for this project.
package com.ibm.cim;

import java.io.Serializable;
import java.util.Vector;

/**
 * The name of a CIM instance: namespace, class name and keys.
 * <p>
 * Text form (toString, read back by parse): {@code namespace:Class.Key=value,Key=value}; the
 * namespace part is left out when there is none, the dot part when there are no keys. Values:
 * {@code "text"} (a String, with \" and \\ escaped), {@code true}/{@code false} (Boolean),
 * {@code 3u16}/{@code 3u32}/{@code 3u64} (UnsignedInt16/32/64), {@code REF(path)} (a CIMObjectPath),
 * {@code null}; other values are written as text. The namespace must hold no ':' or '.'.
 * Equality ignores the namespace, compares class names case-insensitively and keys as a set.
 */
public class CIMObjectPath implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String objectName;
    private String nameSpace;
    private final Vector<CIMProperty> keys = new Vector<>();

    public CIMObjectPath()
    {
    }

    public CIMObjectPath(String objectName, String nameSpace)
    {
        this.objectName = objectName;
        this.nameSpace = nameSpace;
    }

    public String getObjectName()
    {
        return objectName;
    }

    public String getNameSpace()
    {
        return nameSpace;
    }

    public void addKey(String name, CIMValue value)
    {
        keys.add(new CIMProperty(name, value));
    }

    /** A copy of the keys (Vector of CIMProperty) in the order they were added. */
    public Vector getKeys()
    {
        return new Vector<>(keys);
    }

    /** Fills this path from the text toString writes. */
    public void parse(String text) throws CIMException
    {
        if (text == null)
        {
            throw new CIMException("CIM_ERR_INVALID_PARAMETER", "no object path");
        }
        Parser p = new Parser(text);
        CIMObjectPath read = p.path();
        if (p.pos != text.length())
        {
            throw p.error();
        }
        objectName = read.objectName;
        nameSpace = read.nameSpace;
        keys.clear();
        keys.addAll(read.keys);
    }

    public String toString()
    {
        StringBuilder b = new StringBuilder();
        if (nameSpace != null && nameSpace.length() > 0)
        {
            b.append(nameSpace).append(':');
        }
        b.append(objectName == null ? "" : objectName);
        for (int i = 0; i < keys.size(); i++)
        {
            CIMProperty k = keys.get(i);
            b.append(i == 0 ? '.' : ',').append(k.getName()).append('=');
            Object v = k.getValue() == null ? null : k.getValue().getValue();
            if (v == null || v instanceof Boolean)
            {
                b.append(v);
            }
            else if (v instanceof UnsignedInt16)
            {
                b.append(v).append("u16");
            }
            else if (v instanceof UnsignedInt32)
            {
                b.append(v).append("u32");
            }
            else if (v instanceof UnsignedInt64)
            {
                b.append(v).append("u64");
            }
            else if (v instanceof CIMObjectPath)
            {
                b.append("REF(").append(v).append(')');
            }
            else
            {
                b.append('"').append(v.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return b.toString();
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof CIMObjectPath))
        {
            return false;
        }
        CIMObjectPath other = (CIMObjectPath)o;
        if (objectName == null ? other.objectName != null : !objectName.equalsIgnoreCase(other.objectName))
        {
            return false;
        }
        Vector<CIMProperty> otherKeys = new Vector<>(other.keys);
        if (otherKeys.size() != keys.size())
        {
            return false;
        }
        for (CIMProperty k : keys)
        {
            if (!otherKeys.remove(k))
            {
                return false;
            }
        }
        return true;
    }

    public int hashCode()
    {
        int h = objectName == null ? 0 : objectName.toLowerCase().hashCode();
        for (CIMProperty k : keys)
        {
            h += k.hashCode();
        }
        return h;
    }

    /** Reads the text form, one path at a time (REF values recurse). */
    private static final class Parser
    {
        private final String text;
        private int pos;

        Parser(String text)
        {
            this.text = text;
        }

        CIMObjectPath path() throws CIMException
        {
            String first = token(":.,()\"=");
            CIMObjectPath path = new CIMObjectPath(first, null);
            if (pos < text.length() && text.charAt(pos) == ':')
            {
                pos++;
                path = new CIMObjectPath(token(":.,()\"=\\"), first);
            }
            if (path.objectName.length() == 0)
            {
                throw error();
            }
            if (pos < text.length() && text.charAt(pos) == '.')
            {
                do
                {
                    pos++;
                    String name = token(":.,()\"=\\");
                    if (name.length() == 0 || !next('='))
                    {
                        throw error();
                    }
                    path.addKey(name, value());
                }
                while (pos < text.length() && text.charAt(pos) == ',');
            }
            return path;
        }

        private CIMValue value() throws CIMException
        {
            if (next('"'))
            {
                StringBuilder b = new StringBuilder();
                while (pos < text.length() && text.charAt(pos) != '"')
                {
                    char c = text.charAt(pos++);
                    if (c == '\\')
                    {
                        if (pos == text.length())
                        {
                            throw error();
                        }
                        c = text.charAt(pos++);
                    }
                    b.append(c);
                }
                if (!next('"'))
                {
                    throw error();
                }
                return new CIMValue(b.toString(), new CIMDataType(CIMDataType.STRING));
            }
            if (text.startsWith("REF(", pos))
            {
                pos += 4;
                CIMObjectPath ref = path();
                if (!next(')'))
                {
                    throw error();
                }
                return new CIMValue(ref, new CIMDataType(ref.getObjectName()));
            }
            String t = token(",)");
            try
            {
                switch (t)
                {
                    case "true":
                    case "false":
                        return new CIMValue(Boolean.valueOf(t), new CIMDataType(CIMDataType.BOOLEAN));
                    case "null":
                        return new CIMValue(null, null);
                    default:
                        String n = t.substring(0, Math.max(0, t.length() - 3));
                        if (t.endsWith("u16"))
                        {
                            return new CIMValue(new UnsignedInt16(Integer.parseInt(n)), new CIMDataType(CIMDataType.UINT16));
                        }
                        if (t.endsWith("u32"))
                        {
                            return new CIMValue(new UnsignedInt32(Integer.parseInt(n)), new CIMDataType(CIMDataType.UINT32));
                        }
                        if (t.endsWith("u64"))
                        {
                            return new CIMValue(new UnsignedInt64(Long.parseLong(n)), new CIMDataType(CIMDataType.UINT64));
                        }
                }
            }
            catch (NumberFormatException e)
            {
                // falls through to the error below
            }
            throw error();
        }

        private String token(String stops)
        {
            int start = pos;
            while (pos < text.length() && stops.indexOf(text.charAt(pos)) < 0)
            {
                pos++;
            }
            return text.substring(start, pos);
        }

        private boolean next(char c)
        {
            if (pos < text.length() && text.charAt(pos) == c)
            {
                pos++;
                return true;
            }
            return false;
        }

        CIMException error()
        {
            return new CIMException("CIM_ERR_INVALID_PARAMETER", "bad object path at " + pos + ": " + text);
        }
    }
}
