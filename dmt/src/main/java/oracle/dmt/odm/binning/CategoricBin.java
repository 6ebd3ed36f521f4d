package oracle.dmt.odm.binning;

import java.io.Serializable;
import java.util.Vector;

/**
 * One categorical bin: the category (bin label) and the attribute values that fall into it.
 * values may hold the values with single quotes doubled, ready for SQL; originalValues, when
 * given, holds them as read from the data.
 */
public class CategoricBin implements Serializable {
    public String category;
    public Vector values;
    public Vector originalValues;

    public CategoricBin(String category, Vector values) {
        this(category, values, null);
    }

    public CategoricBin(String category, Vector values, Vector originalValues) {
        this.category = category;
        // A null list becomes an empty one, so add and getBinStringValues never meet a null
        // values.
        this.values = (values == null) ? new Vector() : values;
        this.originalValues = originalValues;
    }

    public String getCategory() {
        return category;
    }

    public Vector getValues() {
        return values;
    }

    public void add(String value) {
        values.add(value);
        // When both fields hold the same vector, the value goes in once, not twice.
        if (originalValues != null && originalValues != values)
            originalValues.add(value);
    }

    /**
     * The bin's values separated by commas, as shown beside the category in histograms. An empty
     * bin gives an empty string.
     */
    public String getBinStringValues() {
        // The values as read from the data are shown when they were kept, for example "O'Neil"
        // rather than the quoted "O''Neil".
        Vector v = (originalValues != null) ? originalValues : values;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            if (i > 0)
                sb.append(", ");
            // Two values "A" and "B" give "A, B".
            sb.append(String.valueOf(v.elementAt(i)));
        }
        return sb.toString();
    }

    public String toString() {
        return category;
    }
}
