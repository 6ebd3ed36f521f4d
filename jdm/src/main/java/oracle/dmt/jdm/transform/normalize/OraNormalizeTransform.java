package oracle.dmt.jdm.transform.normalize;

import oracle.dmt.jdm.transform.OraTransformation;

/**
 * A normalization of the build data, described by a definition table (COL, SHIFT, SCALE): each
 * normalized value is (value - shift) / scale.
 */
public interface OraNormalizeTransform extends OraTransformation
{
    /**
     * For example, shift 5 and scale 2 turn value 9 into 2.
     */
    public String getNormalizationDefinitionTable();
}
