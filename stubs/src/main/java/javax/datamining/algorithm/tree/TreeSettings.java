// Stands in for the Java Data Mining API (JSR-73): the interface TreeSettings.
package javax.datamining.algorithm.tree;

import javax.datamining.base.AlgorithmSettings;

public interface TreeSettings extends AlgorithmSettings {}
