/*
 * Holds the adaptive Bayes network settings a caller sets, and turns them into and out of the
 * name-to-value map of engine settings. Each value stays null until it is set or read back, and
 * its getter then reports the engine's default instead. addSettings writes the model type as its
 * setting string, found through MODEL_TYPES, and hands the two predictor counts to the inherited
 * put. readSettings does the reverse and replaces every field from the map.
 */
package oracle.dmt.jdm.algorithm.abn;

import java.util.Map;

import oracle.dmt.jdm.OraFactory;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.base.OraAlgorithmSettings;
import oracle.dmt.jdm.resource.OraConnection;

/**
 * Adaptive Bayes network settings: the model type and the largest numbers of predictors.
 */
public class OraABNSettings extends OraAlgorithmSettings
{
    public static final String ABNS_MODEL_TYPE        = "ABNS_MODEL_TYPE";
    public static final String ABNS_MAX_PREDICTORS    = "ABNS_MAX_PREDICTORS";
    public static final String ABNS_MAX_NB_PREDICTORS = "ABNS_MAX_NB_PREDICTORS";
    public static final String ABNS_MAX_BUILD_MINUTES = "ABNS_MAX_BUILD_MINUTES";

    /**
     * Pairs each model type with its setting string; addSettings looks rows up by the first column
     * and readSettings by the second.
     */
    private static final Object[][] MODEL_TYPES =
    {
        { OraABNModelType.multiFeature,  "ABNS_MULTI_FEATURE"  },
        { OraABNModelType.singleFeature, "ABNS_SINGLE_FEATURE" },
        { OraABNModelType.naiveBayes,    "ABNS_NAIVE_BAYES"    }
    };

    /** The engine's values when none is set. */
    private static final int DEFAULT_MAX_PREDICTORS    = 25;
    private static final int DEFAULT_MAX_NB_PREDICTORS = 10;

    /**
     * Null means not set; the getters then report multiFeature, 25 and 10.
     */
    private OraABNModelType m_modelType                    = null;
    private Integer         m_maximumNumberOfPredictors    = null;
    private Integer         m_naiveBayesNumberOfPredictors = null;

    public OraABNSettings(OraConnection dmeConn, OraFactory factory)
    {
        super(dmeConn, factory, OraMiningAlgorithm.adaptiveBayesNetwork);
    }

    /**
     * Multi-feature is the engine's type when none is set.
     */
    public OraABNModelType getModelType()
    {
        return (m_modelType == null) ? OraABNModelType.multiFeature : m_modelType;
    }

    public void setModelType(OraABNModelType modelType)
    {
        m_modelType = modelType;
    }

    public int getMaximumNumberOfPredictors()
    {
        return (m_maximumNumberOfPredictors == null) ? DEFAULT_MAX_PREDICTORS
                                                     : m_maximumNumberOfPredictors.intValue();
    }

    public void setMaximumNumberOfPredictors(Integer maximumNumberOfPredictors)
    {
        m_maximumNumberOfPredictors = maximumNumberOfPredictors;
    }

    public int getNaiveBayesNumberOfPredictors()
    {
        return (m_naiveBayesNumberOfPredictors == null) ? DEFAULT_MAX_NB_PREDICTORS
                                                        : m_naiveBayesNumberOfPredictors.intValue();
    }

    public void setNaiveBayesNumberOfPredictors(Integer naiveBayesNumberOfPredictors)
    {
        m_naiveBayesNumberOfPredictors = naiveBayesNumberOfPredictors;
    }

    public void addSettings(Map settings)
    {
        for (int i = 0; i < MODEL_TYPES.length; i++)
        {
            // An unset type matches no row, so no model type entry is written and the choice is
            // left to the engine.
            if (MODEL_TYPES[i][0].equals(m_modelType))
                settings.put(ABNS_MODEL_TYPE, MODEL_TYPES[i][1]);
        }
        put(settings, ABNS_MAX_PREDICTORS, m_maximumNumberOfPredictors);
        put(settings, ABNS_MAX_NB_PREDICTORS, m_naiveBayesNumberOfPredictors);
    }

    public void readSettings(Map settings)
    {
        // Cleared first, so a map with no type, or with a string no row matches, leaves the type
        // unset instead of keeping an earlier one.
        m_modelType = null;
        String type = (String)settings.get(ABNS_MODEL_TYPE);
        for (int i = 0; i < MODEL_TYPES.length; i++)
        {
            if (MODEL_TYPES[i][1].equals(type))
                m_modelType = (OraABNModelType)MODEL_TYPES[i][0];
        }
        Long value = getLong(settings, ABNS_MAX_PREDICTORS);
        // The long read back is narrowed to int, so 30 stays 30 but a value beyond the int range
        // would wrap.
        m_maximumNumberOfPredictors = (value == null) ? null : Integer.valueOf(value.intValue());
        value = getLong(settings, ABNS_MAX_NB_PREDICTORS);
        m_naiveBayesNumberOfPredictors = (value == null) ? null : Integer.valueOf(value.intValue());
    }
}
