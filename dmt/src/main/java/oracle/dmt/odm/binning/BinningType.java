package oracle.dmt.odm.binning;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * The binning strategies of the discretization wizards. A data source stores a strategy by its
 * name (getName), and getInstance turns a stored name back into the strategy.
 */
public class BinningType implements Serializable {
    /**
     * This must be declared before the constants. Static fields initialize in text order and each
     * constructor puts itself here, so placed later the table would still be null.
     */
    private static final Hashtable m_instances = new Hashtable();

    public static final BinningType NONE = new BinningType("NONE");
    public static final BinningType QTILE = new BinningType("QTILE");
    public static final BinningType EQ_WIDTH = new BinningType("EQ_WIDTH");
    public static final BinningType TOPN = new BinningType("TOPN");
    public static final BinningType WINSORIZE = new BinningType("WINSORIZE");
    public static final BinningType CUSTOM = new BinningType("CUSTOM");

    private String m_name;

    private BinningType(String name) {
        m_name = name;
        // Keyed in upper case so that getInstance can match any case.
        m_instances.put(name.toUpperCase(), this);
    }

    public String getName() {
        return m_name;
    }

    /**
     * Returns the strategy of the given name, ignoring case, or null for an unknown name. A name
     * stored with its bin count, such as "TOPN:5", gives the strategy before the colon.
     */
    public static BinningType getInstance(String name) {
        if (name == null)
            return null;
        int colon = name.indexOf(':');
        if (colon != -1)
            name = name.substring(0, colon);
        // For example, " topn:5" gives TOPN and "qtile" gives QTILE.
        return (BinningType) m_instances.get(name.trim().toUpperCase());
    }

    public boolean equal(BinningType other) {
        return other != null && m_name.equals(other.m_name);
    }

    public boolean equals(Object other) {
        return (other instanceof BinningType) && equal((BinningType) other);
    }

    public int hashCode() {
        return m_name.hashCode();
    }

    public String toString() {
        return m_name;
    }

    /**
     * Deserializing gives back the shared constant, so comparison by identity keeps holding. An
     * unknown name keeps the copy that was read.
     */
    private Object readResolve() {
        BinningType type = getInstance(m_name);
        return (type == null) ? this : type;
    }
}
