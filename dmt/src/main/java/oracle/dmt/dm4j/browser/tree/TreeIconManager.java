/*
 * Maps node-kind strings to icons for a browser tree, held in one lazily built shared instance.
 * The private constructor fills a table once, keyed by plain strings for connections, folders,
 * built models, results, settings, tasks, activities and schema objects. Each key maps to an image
 * loaded through the inherited createIcon. Callers first fetch the instance through getInstance
 * and then ask getIcon for a key. Keys with no entry fall back to the default closed-folder icon
 * of a DefaultTreeCellRenderer.
 */
package oracle.dmt.dm4j.browser.tree;

import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.dmt.dm4j.browser.IconManager;

/**
 * @brief class TreeIconManager
 * create user icons, connect value with icons
 */
public class TreeIconManager extends IconManager
{
    /**
     * Set by getInstance on its first call and kept for the life of the class; null until then.
     */
    private static TreeIconManager instanceHandle = null;
    /**
     * Raw Hashtable from String key to Icon, filled only in the constructor and read only by
     * getIcon, so its contents are fixed once the instance exists. Lookups match keys exactly,
     * case included, because Hashtable compares keys with equals.
     */
    private Hashtable icons = new Hashtable();

    /**
     * Private, so getInstance is the only way to obtain an instance. Every image is loaded here at
     * construction time, so the first getInstance call pays for all of them. Hashtable.put throws
     * NullPointerException on a null value, so each createIcon call must return an icon for
     * construction to finish.
     */
    private TreeIconManager() {
		// main tree nodes
        icons.put("CONNECTION", 				IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/connection.gif"));
        // Grouping folders for each model type all name the same folder image, yet each key makes
        // its own createIcon call rather than reusing the object created above it.
        icons.put("MODELS", 					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
        icons.put("ASSOCIATION_RULES_MODELS",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
		icons.put("ATTRIBUTE_IMPORTANCE_MODELS",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
        icons.put("CLASSIFICATION_MODELS", 		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
        icons.put("REGRESSION_MODELS", 			IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
		icons.put("FEATURE_EXTRACTION_MODELS",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
		icons.put("CLUSTERING_MODELS", 			IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
		icons.put("ANOMALY_DETECTION_MODELS",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/models_folder.gif"));
        // Results folders share one image per family, like the model folders. A new key needs its
        // own put, since no key here is derived from another.
        icons.put("RESULTS",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
		icons.put("BUILD_RESULTS",				IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
        icons.put("TEST_METRICS_RESULTS",		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
		icons.put("RESIDUAL_PLOT_RESULTS",		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
		icons.put("APPLY_RESULTS",				IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
		icons.put("PREDICT_RESULTS",			IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
		icons.put("EXPLAIN_RESULTS",			IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/results_folder.gif"));
        // Settings folders follow the same pattern with their own folder image, one entry per
        // mining function.
        icons.put("SETTINGS", 					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));
		icons.put("ASSOCIATION_RULES_SETTINGS", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));
		icons.put("ATTRIBUTE_IMPORTANCE_SETTINGS",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));
        icons.put("CLASSIFICATION_SETTINGS", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));
        icons.put("REGRESSION_SETTINGS", 		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));
		icons.put("FEATURE_EXTRACTION_SETTINGS",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));
		icons.put("CLUSTERING_SETTINGS", 		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/settings_folder.gif"));

		// models built
    	icons.put("ASSOCIATION_RULES_MODEL",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/association_model.gif"));
		// Leaf keys for built models map to one image per family. For example, NB_MODEL and
		// DT_MODEL both load classification_model.gif, while SVM_REGRESSION_MODEL loads
		// regression_model.gif and SVM_ONE_CLASS_MODEL loads the anomaly detection image.
		icons.put("ATTRIBUTE_IMPORTANCE_MODEL",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/attribute_model.gif"));
        icons.put("ABN_MODEL",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
    	icons.put("NB_MODEL",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
    	icons.put("DT_MODEL",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
		icons.put("SVM_CLASSIFICATION_MODEL",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_model.gif"));
		icons.put("SVM_REGRESSION_MODEL",		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/regression_model.gif"));
		icons.put("NMF_MODEL",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/feature_model.gif"));
		icons.put("CLUSTERING_KMEANS_MODEL",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/clustering_model.gif"));
    	icons.put("CLUSTERING_OCLUSTER_MODEL",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/clustering_model.gif"));
    	icons.put("SVM_ONE_CLASS_MODEL",		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/anomaly_detection_model.gif"));

		// model results
        icons.put("BUILD_RESULT", 				IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/build_result.gif"));
        // Result leaf keys. RESIDUAL_PLOT_RESULT, PREDICT_RESULT and EXPLAIN_RESULT below reuse
        // the apply_result image, so they look alike in the tree.
        icons.put("TEST_RESULT",			 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/test_result.gif"));
        icons.put("TEST_METRIC_RESULT",		 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/test_metric_result.gif"));
		icons.put("LIFT_RESULT",			 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/lift_result.gif"));
        icons.put("APPLY_RESULT", 				IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/apply_result.gif"));
		icons.put("RESIDUAL_PLOT_RESULT",		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/apply_result.gif"));
		icons.put("PREDICT_RESULT", 			IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/apply_result.gif"));
		icons.put("EXPLAIN_RESULT", 			IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/apply_result.gif"));
		icons.put("MODELSEEKER_RESULT", 		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/modelseeker_result.gif"));

		// settings
        icons.put("ASSOCIATION_RULES_SETTING",	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/association_settings.gif"));
	    // Setting leaf keys. CLASSIFICATION_MS_SETTING shares the classification settings image
	    // with the other classification entries.
	    icons.put("ATTRIBUTE_IMPORTANCE_SETTING",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/attribute_settings.gif"));
		icons.put("CLASSIFICATION_ABN_SETTING", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_settings.gif"));
		icons.put("CLASSIFICATION_NB_SETTING", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_settings.gif"));
		icons.put("CLASSIFICATION_SVM_SETTING", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_settings.gif"));
		icons.put("REGRESSION_SVM_SETTING", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/regression_settings.gif"));
		icons.put("FEATURE_EXTRACTION_NMF_SETTING",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/feature_settings.gif"));
		icons.put("CLASSIFICATION_MS_SETTING", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_settings.gif"));
		icons.put("CLUSTERING_KMEANS_SETTING", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/clustering_settings.gif"));
		icons.put("CLUSTERING_OCLUSTER_SETTING",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/clustering_settings.gif"));

		// tasks and activities
        icons.put("TASKS",						IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/tasks.gif"));
        // Activity folder keys all load the same folder image. Calling put with a key already
        // present replaces the earlier value, so for any key only its last put takes effect.
        icons.put("ACTIVITIES", 				IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
		icons.put("ASSOCIATION_RULES_ACTIVITIES",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
		icons.put("ATTRIBUTE_IMPORTANCE_ACTIVITIES",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
        icons.put("CLASSIFICATION_ACTIVITIES", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
        icons.put("CLASSIFICATION_ACTIVITIES", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
        icons.put("REGRESSION_ACTIVITIES", 		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
		icons.put("FEATURE_EXTRACTION_ACTIVITIES",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
        icons.put("CLUSTERING_ACTIVITIES", 		IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));
        icons.put("ANOMALY_DETECTION_ACTIVITIES", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/activities_folder.gif"));

        // Every activity leaf key loads classification_activity.gif, whatever its mining function
        // and whether or not it ends in _APPLY or _TEST. These entries differ only as keys.
        icons.put("ASSOCIATION_RULES_ACTIVITY", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("ATTRIBUTE_IMPORTANCE_ACTIVITY",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("CLASSIFICATION_ACTIVITY", 	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("CLASSIFICATION_ACTIVITY_APPLY", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("CLASSIFICATION_ACTIVITY_TEST", IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("REGRESSION_ACTIVITY",    	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("REGRESSION_ACTIVITY_APPLY",  IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("REGRESSION_ACTIVITY_TEST",   IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("FEATURE_EXTRACTION_ACTIVITY",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("FEATURE_EXTRACTION_ACTIVITY_APPLY",IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("CLUSTERING_ACTIVITY",    	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("CLUSTERING_ACTIVITY_APPLY",  IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("ANOMALY_DETECTION_ACTIVITY",  IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));
		icons.put("ANOMALY_DETECTION_ACTIVITY_APPLY",  IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/classification_activity.gif"));

		// datamining database schemas
		icons.put("SCHEMAS",                    IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/data_sources_folder.gif"));
		// Schema browsing keys cover a folder for one schema, folders for its tables and views,
		// and leaves for a single table or view. Each has its own image.
		icons.put("SCHEMA",                    	IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/schema_folder.gif"));
		icons.put("TABLES_SCHEMA",              IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/table_folder.gif"));
		icons.put("VIEWS_SCHEMA",               IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/view_folder.gif"));
		icons.put("TABLE",                      IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/table.gif"));
		icons.put("VIEW",	                    IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/view.gif"));

		// Two more keys with their own folder and object images. As with every entry, the exact
		// key string is what callers must pass to getIcon.
		icons.put("DISCOGW",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/discogw_folder.gif"));
		icons.put("DISCOGWOBJ",					IconManager.createIcon("oracle/dmt/dm4j/browser/tree/images/discogw_object.gif"));
    }   // TreeIconManager()

    /**
     * Builds the instance on the first call and returns that same object on every later call, so
     * every caller shares one table.
     */
    public static TreeIconManager getInstance() {
        if(null == instanceHandle) {
            instanceHandle = new TreeIconManager();
        }
        return instanceHandle;
    }

    /**
     * Looks the key up in the table and returns the stored icon. On a miss it returns the
     * look-and-feel's default closed-folder icon instead of null from the table. A null key is
     * passed straight to Hashtable.get, which throws NullPointerException.
     */
    public Icon getIcon(String key) {
		// The cast is needed because the raw Hashtable returns Object. The constructor puts only
		// createIcon results, declared as Icon, so it holds.
		Icon icon = (Icon)icons.get(key);
		if(null == icon) {
			// A new renderer is built on each miss only to read its default closed icon, which
			// DefaultTreeCellRenderer takes from the current look-and-feel defaults. For example,
			// getIcon("UNKNOWN") finds no entry and yields that closed-folder icon.
			DefaultTreeCellRenderer treeRenderer;
			treeRenderer = new DefaultTreeCellRenderer();
			icon = treeRenderer.getDefaultClosedIcon();
		}   // if
        // Returns the mapped icon, or the closed-folder fallback when the key had no entry.
        return icon;
    }   // getIcon
}   // class TreeIconManager
