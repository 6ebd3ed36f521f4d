package oracle.dmt.jdm.transform.text;

import oracle.dmt.jdm.transform.OraTransformation;

/**
 * Turns text columns into features: for each text column, a table of the terms of each case,
 * keyed by the case id.
 */
public interface OraTextTransform extends OraTransformation
{
    public String getCaseId();

    public String[] getTextColumnNames();

    /**
     * One name per text column, in the same order. It is null until the names are given or
     * derived.
     */
    public String[] getFeatureTables();
}
