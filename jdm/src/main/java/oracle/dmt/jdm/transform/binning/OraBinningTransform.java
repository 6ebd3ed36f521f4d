package oracle.dmt.jdm.transform.binning;

import oracle.dmt.jdm.transform.OraTransformation;

/**
 * A binning of the build data, described by a bin table for categorical columns (COL, VAL, BIN)
 * and one for numerical columns (COL, VAL, BIN, where VAL is the upper bound of bin BIN).
 */
public interface OraBinningTransform extends OraTransformation
{
    /**
     * Either table may be null. The unbinning query then leaves out that kind of row.
     */
    public String getCategoricalBinTable();

    public String getNumericalBinTable();
}
