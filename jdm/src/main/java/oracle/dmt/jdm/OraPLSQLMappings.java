package oracle.dmt.jdm;

import javax.datamining.ComparisonOperator;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;

/**
 * Maps the names the mining API uses to those of the database's mining procedures and views, and
 * back: comparison operators of rule predicates, mining function names and algorithm names.
 */
public class OraPLSQLMappings
{
    /**
     * Both lookups scan in order and return the first match, so each operator and each text must
     * appear only once.
     */
    private static final Object[][] OPERATORS =
    {
        { ComparisonOperator.equal,          "="           },
        { ComparisonOperator.notEqual,       "<>"          },
        { ComparisonOperator.greater,        ">"           },
        { ComparisonOperator.greaterOrEqual, ">="          },
        { ComparisonOperator.less,           "<"           },
        { ComparisonOperator.lessOrEqual,    "<="          },
        { ComparisonOperator.in,             "IN"          },
        { ComparisonOperator.notIn,          "NOT IN"      }
    };

    /**
     * association maps to ASSOCIATION_RULES, not to its API name.
     */
    private static final Object[][] FUNCTIONS =
    {
        { MiningFunction.classification,         "CLASSIFICATION"       },
        { MiningFunction.regression,             "REGRESSION"           },
        { MiningFunction.clustering,             "CLUSTERING"           },
        { MiningFunction.association,            "ASSOCIATION_RULES"    },
        { MiningFunction.attributeImportance,    "ATTRIBUTE_IMPORTANCE" },
        { OraMiningFunction.featureExtraction,   "FEATURE_EXTRACTION"   }
    };

    /** Algorithm, its name in the model views, and its value of the ALGO_NAME setting. */
    private static final Object[][] ALGORITHMS =
    {
        { MiningAlgorithm.naiveBayes,                          "NAIVE_BAYES",                "ALGO_NAIVE_BAYES" },
        { OraMiningAlgorithm.adaptiveBayesNetwork,             "ADAPTIVE_BAYES_NETWORK",     "ALGO_ADAPTIVE_BAYES_NETWORK" },
        { MiningAlgorithm.decisionTree,                        "DECISION_TREE",              "ALGO_DECISION_TREE" },
        { MiningAlgorithm.svmClassification,                   "SUPPORT_VECTOR_MACHINES",    "ALGO_SUPPORT_VECTOR_MACHINES" },
        { MiningAlgorithm.svmRegression,                       "SUPPORT_VECTOR_MACHINES",    "ALGO_SUPPORT_VECTOR_MACHINES" },
        { MiningAlgorithm.kMeans,                              "KMEANS",                     "ALGO_KMEANS" },
        { OraMiningAlgorithm.oCluster,                         "O_CLUSTER",                  "ALGO_O_CLUSTER" },
        { OraMiningAlgorithm.aprioriAssociationRules,          "APRIORI_ASSOCIATION_RULES",  "ALGO_APRIORI_ASSOCIATION_RULES" },
        { OraMiningAlgorithm.minimumDescriptionLength,         "MINIMUM_DESCRIPTION_LENGTH", "ALGO_AI_MDL" },
        { OraMiningAlgorithm.nonNegativeMatrixFactorization,   "NONNEGATIVE_MATRIX_FACTOR",  "ALGO_NONNEGATIVE_MATRIX_FACTOR" }
    };

    /**
     * The class holds static lookups only.
     */
    private OraPLSQLMappings()
    {
    }

    /**
     * The operator of a conditional_operator value of the model details, e.g. "<=" gives
     * lessOrEqual; an unknown value gives null.
     */
    public static ComparisonOperator getComparisonOperator(String operator)
    {
        if (operator == null)
            return null;
        // Case and surrounding spaces are ignored, so " not in " gives notIn.
        String op = operator.trim().toUpperCase();
        // Both forms of not-equal map to notEqual, and the way back always gives "<>".
        if ("!=".equals(op))
            op = "<>";
        for (int i = 0; i < OPERATORS.length; i++)
        {
            if (OPERATORS[i][1].equals(op))
                return (ComparisonOperator)OPERATORS[i][0];
        }
        return null;
    }

    /**
     * The SQL text of an operator, e.g. lessOrEqual gives "<="; an unknown operator gives null.
     */
    public static String getComparisonOperatorValue(ComparisonOperator operator)
    {
        // A null operator matches no row and gives null.
        for (int i = 0; i < OPERATORS.length; i++)
        {
            if (OPERATORS[i][0].equals(operator))
                return (String)OPERATORS[i][1];
        }
        return null;
    }

    /**
     * The name of a mining function in the mining procedures, e.g. CLASSIFICATION.
     */
    public static String getFunctionName(MiningFunction function)
    {
        for (int i = 0; i < FUNCTIONS.length; i++)
        {
            if (FUNCTIONS[i][0].equals(function))
                return (String)FUNCTIONS[i][1];
        }
        return null;
    }

    public static MiningFunction getMiningFunction(String functionName)
    {
        for (int i = 0; i < FUNCTIONS.length; i++)
        {
            // Case is ignored, and a null name matches nothing and gives null.
            if (((String)FUNCTIONS[i][1]).equalsIgnoreCase(functionName))
                return (MiningFunction)FUNCTIONS[i][0];
        }
        return null;
    }

    /**
     * The value of the ALGO_NAME setting for an algorithm, e.g. ALGO_KMEANS.
     */
    public static String getAlgorithmSettingValue(MiningAlgorithm algorithm)
    {
        // svmClassification and svmRegression share ALGO_SUPPORT_VECTOR_MACHINES.
        // minimumDescriptionLength maps to ALGO_AI_MDL, which is not built from its view name.
        for (int i = 0; i < ALGORITHMS.length; i++)
        {
            if (ALGORITHMS[i][0].equals(algorithm))
                return (String)ALGORITHMS[i][2];
        }
        return null;
    }

    /**
     * The algorithm of a model, from its algorithm name in the model views or its ALGO_NAME
     * setting. Support vector machines are told apart by the function.
     */
    public static MiningAlgorithm getMiningAlgorithm(String algorithmName, MiningFunction function)
    {
        if (algorithmName == null)
            return null;
        for (int i = 0; i < ALGORITHMS.length; i++)
        {
            // Either column matches, ignoring case, so "kmeans" and "ALGO_KMEANS" both give
            // kMeans.
            if (((String)ALGORITHMS[i][1]).equalsIgnoreCase(algorithmName) ||
                ((String)ALGORITHMS[i][2]).equalsIgnoreCase(algorithmName))
            {
                MiningAlgorithm algorithm = (MiningAlgorithm)ALGORITHMS[i][0];
                // Both support vector rows have the same names, so the classification row always
                // matches first. A regression function turns it into svmRegression, and any other
                // function, null included, keeps svmClassification.
                if (MiningAlgorithm.svmClassification.equals(algorithm) &&
                    MiningFunction.regression.equals(function))
                    return MiningAlgorithm.svmRegression;
                return algorithm;
            }
        }
        return null;
    }
}
