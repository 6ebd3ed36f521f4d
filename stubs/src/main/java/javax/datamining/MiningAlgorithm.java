// Stands in for the Java Data Mining API (JSR-73): the enumeration MiningAlgorithm.
package javax.datamining;

public class MiningAlgorithm extends Enum {
    public static final MiningAlgorithm decisionTree = new MiningAlgorithm("decisionTree");
    public static final MiningAlgorithm kMeans = new MiningAlgorithm("kMeans");
    public static final MiningAlgorithm naiveBayes = new MiningAlgorithm("naiveBayes");
    public static final MiningAlgorithm svmClassification = new MiningAlgorithm("svmClassification");
    public static final MiningAlgorithm svmRegression = new MiningAlgorithm("svmRegression");

    private static final MiningAlgorithm[] s_values = {decisionTree, kMeans, naiveBayes, svmClassification, svmRegression};

    protected MiningAlgorithm(String name) {
        super(name);
    }

    public static MiningAlgorithm[] values() {
        return s_values.clone();
    }

    public static MiningAlgorithm valueOf(String name) throws JDMException {
        return (MiningAlgorithm)find(s_values, name);
    }
}
