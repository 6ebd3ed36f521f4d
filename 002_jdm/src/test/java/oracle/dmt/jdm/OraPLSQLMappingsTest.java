package oracle.dmt.jdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.datamining.ComparisonOperator;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;

import org.junit.Test;

public class OraPLSQLMappingsTest
{
    @Test
    public void operatorsMapBothWays()
    {
        assertEquals(ComparisonOperator.lessOrEqual, OraPLSQLMappings.getComparisonOperator(" <= "));
        assertEquals(ComparisonOperator.notEqual, OraPLSQLMappings.getComparisonOperator("!="));
        assertEquals(ComparisonOperator.notIn, OraPLSQLMappings.getComparisonOperator("not in"));
        assertNull(OraPLSQLMappings.getComparisonOperator("LIKE"));
        assertEquals("IN", OraPLSQLMappings.getComparisonOperatorValue(ComparisonOperator.in));
    }

    @Test
    public void functionsAndAlgorithmsMapToTheEngineNames()
    {
        assertEquals("ASSOCIATION_RULES", OraPLSQLMappings.getFunctionName(MiningFunction.association));
        assertEquals(OraMiningFunction.featureExtraction, OraPLSQLMappings.getMiningFunction("feature_extraction"));
        assertEquals("ALGO_AI_MDL",
                     OraPLSQLMappings.getAlgorithmSettingValue(OraMiningAlgorithm.minimumDescriptionLength));
        assertEquals(MiningAlgorithm.kMeans, OraPLSQLMappings.getMiningAlgorithm("ALGO_KMEANS", null));
        assertEquals(MiningAlgorithm.svmRegression,
                     OraPLSQLMappings.getMiningAlgorithm("SUPPORT_VECTOR_MACHINES", MiningFunction.regression));
        assertEquals(MiningAlgorithm.svmClassification,
                     OraPLSQLMappings.getMiningAlgorithm("SUPPORT_VECTOR_MACHINES", MiningFunction.classification));
        assertNull(OraPLSQLMappings.getMiningAlgorithm("GLM", MiningFunction.regression));
    }
}
