// Stands in for the Java Data Mining API (JSR-73): the interface DataSetApplyTask.
package javax.datamining.task.apply;

public interface DataSetApplyTask extends ApplyTask {}
