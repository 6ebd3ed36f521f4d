// Stands in for the Java Data Mining API (JSR-73): the interface KMeansSettings.
package javax.datamining.algorithm.kmeans;

import javax.datamining.base.AlgorithmSettings;

public interface KMeansSettings extends AlgorithmSettings {}
