// Stands in for the Java Data Mining API (JSR-73): the base of its enumeration classes.
package javax.datamining;

/**
 * A named constant of one of the enumeration classes. Each constant is a single instance, so two
 * constants are equal only when they are the same object; constants compare by their names.
 */
public abstract class Enum implements Comparable<Enum> {
    private final String m_name;

    protected Enum(String name) {
        m_name = name;
    }

    public String name() {
        return m_name;
    }

    public String toString() {
        return m_name;
    }

    public int compareTo(Enum other) {
        return m_name.compareTo(other.m_name);
    }

    /**
     * Returns the constant among the given ones whose name is the given name.
     */
    protected static Enum find(Enum[] values, String name) throws JDMException {
        for (int i = 0; i < values.length; i++) {
            if (values[i].m_name.equals(name))
                return values[i];
        }
        throw new JDMException(1, "No constant named " + name);
    }
}
