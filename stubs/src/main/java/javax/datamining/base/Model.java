// Stands in for the Java Data Mining API (JSR-73): the interface Model.
package javax.datamining.base;

import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningObject;
import javax.datamining.data.ModelSignature;

public interface Model extends MiningObject {
    BuildSettings getBuildSettings();
    MiningAlgorithm getMiningAlgorithm();
    ModelSignature getSignature();
    ModelDetail getModelDetail();
    Integer getBuildDuration();
}
