package oracle.dmt.dm4j.browser.viewer.activity;

// SKELETON
public class ROCThresholdSelectionDialog {
}
