// Stands in for the Java Data Mining API (JSR-73): the enumeration ClassificationApplyContent.
package javax.datamining.supervised.classification;

import javax.datamining.Enum;
import javax.datamining.JDMException;

public class ClassificationApplyContent extends Enum {
    public static final ClassificationApplyContent cost = new ClassificationApplyContent("cost");
    public static final ClassificationApplyContent nodeId = new ClassificationApplyContent("nodeId");
    public static final ClassificationApplyContent predictedCategory = new ClassificationApplyContent("predictedCategory");
    public static final ClassificationApplyContent probability = new ClassificationApplyContent("probability");

    private static final ClassificationApplyContent[] s_values = {cost, nodeId, predictedCategory, probability};

    protected ClassificationApplyContent(String name) {
        super(name);
    }

    public static ClassificationApplyContent[] values() {
        return s_values.clone();
    }

    public static ClassificationApplyContent valueOf(String name) throws JDMException {
        return (ClassificationApplyContent)find(s_values, name);
    }
}
