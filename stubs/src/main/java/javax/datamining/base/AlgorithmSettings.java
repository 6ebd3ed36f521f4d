// Stands in for the Java Data Mining API (JSR-73): the interface AlgorithmSettings.
package javax.datamining.base;

import javax.datamining.MiningAlgorithm;

public interface AlgorithmSettings {
    MiningAlgorithm getMiningAlgorithm();
}
