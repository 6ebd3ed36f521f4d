package oracle.dmt.odm.binning;

import java.io.Serializable;

/**
 * One numeric bin: its number and its lower and upper boundary.
 */
public class Bin implements Serializable {
    /**
     * Plain fields with setters. The bounds are not checked, so a lower bound above the upper one
     * is kept as given.
     */
    protected int m_binNumber;
    protected double m_lowerBound;
    protected double m_upperBound;

    public Bin(int binNumber, double lowerBound, double upperBound) {
        m_binNumber = binNumber;
        m_lowerBound = lowerBound;
        m_upperBound = upperBound;
    }

    public int getBinNumber() {
        return m_binNumber;
    }

    public void setBinNumber(int binNumber) {
        m_binNumber = binNumber;
    }

    public double getLowerBound() {
        return m_lowerBound;
    }

    public void setLowerBound(double lowerBound) {
        m_lowerBound = lowerBound;
    }

    public double getUpperBound() {
        return m_upperBound;
    }

    public void setUpperBound(double upperBound) {
        m_upperBound = upperBound;
    }

    /**
     * The range as shown in histograms and bin lists, for example "[1.5 - 3.0)".
     */
    public String toString() {
        // For example, lower 1.5 and upper 3.0 give "[1.5 - 3.0)". The doubles print as Java
        // formats them, so 3 shows as "3.0".
        return "[" + m_lowerBound + " - " + m_upperBound + ")";
    }
}
