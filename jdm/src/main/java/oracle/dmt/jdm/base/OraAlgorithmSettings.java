package oracle.dmt.jdm.base;

import java.util.Map;

import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.base.AlgorithmSettings;

import oracle.dmt.jdm.OraDMObject;
import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.OraPLSQLMappings;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.algorithm.kmeans.OraKMeansSettings;
import oracle.dmt.jdm.algorithm.naivebayes.OraNaiveBayesSettings;
import oracle.dmt.jdm.algorithm.nmf.OraNMFAlgorithmSettingsImpl;
import oracle.dmt.jdm.algorithm.ocluster.OraOClusterSettings;
import oracle.dmt.jdm.algorithm.svm.classification.OraSVMClassificationSettings;
import oracle.dmt.jdm.algorithm.svm.regression.OraSVMRegressionSettings;
import oracle.dmt.jdm.algorithm.tree.OraTreeSettings;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Base of the algorithm settings. Each one writes its values as rows of a settings table (setting
 * name and value, as the mining procedures read them) and reads them back; a value never set is
 * left to the mining engine and has no row.
 */
public abstract class OraAlgorithmSettings extends OraDMObject implements AlgorithmSettings
{
    public static final String ALGO_NAME = "ALGO_NAME";

    private MiningAlgorithm m_algorithm = null;

    protected OraAlgorithmSettings(OraConnection dmeConn, OraFactory factory, MiningAlgorithm algorithm)
    {
        super(dmeConn, factory);
        m_algorithm = algorithm;
    }

    public MiningAlgorithm getMiningAlgorithm()
    {
        return m_algorithm;
    }

    /**
     * Adds the rows of this algorithm's settings to the map, setting name to value.
     */
    public abstract void addSettings(Map settings);

    /**
     * Takes the values of this algorithm's settings from the rows of a settings table.
     */
    public abstract void readSettings(Map settings);

    /**
     * Raised by a getter whose value was never set and is left to the mining engine.
     */
    protected void valueNotSet(String valueName)
    {
        // Getters declare no checked exception, so the not-set error is a runtime one.
        createRuntimeException(OraJDMBundleKeys.JDMR_VALUE_NOT_SET, new Object[]{valueName}, null);
    }

    protected static Double getDouble(Map settings, String name)
    {
        String value = (String)settings.get(name);
        if (value == null)
            return null;
        try
        {
            // Whitespace around the number is trimmed. Text that is not a number reads as null, as
            // if the row were absent.
            return Double.valueOf(value.trim());
        }
        catch (NumberFormatException nfe)
        {
            return null;
        }
    }

    protected static Long getLong(Map settings, String name)
    {
        Double value = getDouble(settings, name);
        // Rounded to the nearest whole number: 7.5 becomes 8 and -7.5 becomes -7.
        return (value == null) ? null : Long.valueOf(Math.round(value.doubleValue()));
    }

    protected static void put(Map settings, String name, Object value)
    {
        // A null value writes no row, so unset values stay with the engine; other values are
        // written as their toString text.
        if (value != null)
            settings.put(name, value.toString());
    }

    /**
     * Makes the algorithm settings named by the ALGO_NAME row, or those the engine uses by default
     * for the function when there is no such row, and reads their values from the rows.
     */
    public static OraAlgorithmSettings createFromSettings(OraConnection dmeConn, MiningFunction function,
                                                          Map settings)
    {
        // When the mapping gives no algorithm for the ALGO_NAME row, the function's default is
        // used.
        MiningAlgorithm algorithm = OraPLSQLMappings.getMiningAlgorithm((String)settings.get(ALGO_NAME), function);
        if (algorithm == null)
            algorithm = getDefaultAlgorithm(function);
        OraAlgorithmSettings algoSettings = null;
        // Settings made here have no factory, since they come from stored rows rather than from a
        // factory's create.
        if (MiningAlgorithm.naiveBayes.equals(algorithm))
            algoSettings = new OraNaiveBayesSettings(dmeConn, null);
        else if (OraMiningAlgorithm.adaptiveBayesNetwork.equals(algorithm))
            algoSettings = new OraABNSettings(dmeConn, null);
        else if (MiningAlgorithm.decisionTree.equals(algorithm))
            algoSettings = new OraTreeSettings(dmeConn, null);
        else if (MiningAlgorithm.svmClassification.equals(algorithm))
            algoSettings = new OraSVMClassificationSettings(dmeConn, null);
        else if (MiningAlgorithm.svmRegression.equals(algorithm))
            algoSettings = new OraSVMRegressionSettings(dmeConn, null);
        else if (MiningAlgorithm.kMeans.equals(algorithm))
            algoSettings = new OraKMeansSettings(dmeConn, null);
        else if (OraMiningAlgorithm.oCluster.equals(algorithm))
            algoSettings = new OraOClusterSettings(dmeConn, null);
        else if (OraMiningAlgorithm.nonNegativeMatrixFactorization.equals(algorithm))
            algoSettings = new OraNMFAlgorithmSettingsImpl(dmeConn, null);
        else if (algorithm != null)
            // apriori and minimum description length: only the algorithm, their values sit in the
            // build settings
            algoSettings = new OraAlgorithmSettings(dmeConn, null, algorithm)
            {
                public void addSettings(Map settings) {}

                public void readSettings(Map settings) {}
            };
        // Values are read only once the settings exist, and readSettings is given every row,
        // ALGO_NAME included.
        if (algoSettings != null)
            algoSettings.readSettings(settings);
        return algoSettings;
    }

    /**
     * The algorithm the mining engine takes for a function when the settings name none.
     */
    public static MiningAlgorithm getDefaultAlgorithm(MiningFunction function)
    {
        // Any function not listed, null included, falls to non-negative matrix factorization.
        if (MiningFunction.classification.equals(function))
            return MiningAlgorithm.naiveBayes;
        if (MiningFunction.regression.equals(function))
            return MiningAlgorithm.svmRegression;
        if (MiningFunction.clustering.equals(function))
            return MiningAlgorithm.kMeans;
        if (MiningFunction.association.equals(function))
            return OraMiningAlgorithm.aprioriAssociationRules;
        if (MiningFunction.attributeImportance.equals(function))
            return OraMiningAlgorithm.minimumDescriptionLength;
        return OraMiningAlgorithm.nonNegativeMatrixFactorization;
    }
}
