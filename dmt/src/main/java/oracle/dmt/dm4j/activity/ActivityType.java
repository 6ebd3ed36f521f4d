/*
 * Defines a fixed set of shared ActivityType constants, each wrapping a short key string, and
 * sorts them into groups for callers. getInstance turns a key back into its constant, and static
 * predicates place each constant in a stage group (build, apply or test) and a mining function
 * group. The label methods build on those predicates, checking groups in a set order and falling
 * back to "Unknown". Every check compares object identity, because equals is not overridden, so
 * only the static constants themselves are recognized. getActivityClassName and getNodeType map
 * each constant to an implementation class name and a node type string; class lookups are cached
 * in static fields shared by all instances.
 */
package oracle.dmt.dm4j.activity;

import java.io.Serializable;

/**
 * Works like an enumeration of the constants declared at the end of the class; the key string in
 * _type is the only per-instance state.
 */
public class ActivityType implements Serializable
{
/**
 * Creates an object distinct from every constant, so each predicate below returns false for it,
 * getInstance never returns it, the label methods report it as "Unknown", and getActivityClassName
 * and getNodeType return null for it.
 */
public ActivityType()
{
    _type = "";
}

/**
 * Private, so keyed instances are built only by the static constant initializers below; the key
 * becomes what toString returns and what getInstance matches against.
 */
private ActivityType( String type )
{
    _type = type;
}

/**
 * Finds the constant whose key equals typeName exactly, case-sensitive, by testing all 26
 * constants one by one; for example "SVM_C_APPLY" fails every test before the
 * SVM_CLASSIFICATION_APPLY one and returns that constant. A key that matches none returns null,
 * and a null typeName throws NullPointerException at the first test because equals is invoked on
 * typeName itself.
 */
public static ActivityType getInstance( String typeName )
{
    // The keys are all distinct, so at most one test can match and the order of the tests does not
    // change the result.
    if ( typeName.equals( NAIVE_BAYES.toString() )) {
        return NAIVE_BAYES ;
    }
    if ( typeName.equals( NAIVE_BAYES_APPLY.toString())) {
        return NAIVE_BAYES_APPLY ;
    }
    if ( typeName.equals( NAIVE_BAYES_TEST.toString())) {
        return NAIVE_BAYES_TEST ;
    }
    if ( typeName.equals( DECISION_TREE.toString())) {
        return DECISION_TREE ;
    }
    if ( typeName.equals( DECISION_TREE_APPLY.toString())) {
        return DECISION_TREE_APPLY ;
    }
    if ( typeName.equals( DECISION_TREE_TEST.toString())) {
        return DECISION_TREE_TEST ;
    }
    if ( typeName.equals( ADAPTIVE_NAIVE_BAYES.toString())) {
        return ADAPTIVE_NAIVE_BAYES ;
    }
    if ( typeName.equals( ADAPTIVE_NAIVE_BAYES_APPLY.toString())) {
        return ADAPTIVE_NAIVE_BAYES_APPLY ;
    }
    if ( typeName.equals( ADAPTIVE_NAIVE_BAYES_TEST.toString())) {
        return ADAPTIVE_NAIVE_BAYES_TEST ;
    }
    if ( typeName.equals( ATTRIBUTE_IMPORTANCE.toString())) {
        return ATTRIBUTE_IMPORTANCE ;
    }
    if ( typeName.equals( ASSOCIATION_RULES.toString())) {
        return ASSOCIATION_RULES ;
    }
    if ( typeName.equals( SVM_CLASSIFICATION.toString())) {
        return SVM_CLASSIFICATION ;
    }
    if ( typeName.equals( SVM_CLASSIFICATION_APPLY.toString())) {
        return SVM_CLASSIFICATION_APPLY ;
    }
    if ( typeName.equals( SVM_CLASSIFICATION_TEST.toString())) {
        return SVM_CLASSIFICATION_TEST ;
    }
    if ( typeName.equals( SVM_REGRESSION.toString())) {
        return SVM_REGRESSION ;
    }
    if ( typeName.equals( SVM_REGRESSION_APPLY.toString())) {
        return SVM_REGRESSION_APPLY ;
    }
    if ( typeName.equals( SVM_REGRESSION_TEST.toString())) {
        return SVM_REGRESSION_TEST ;
    }
    if ( typeName.equals( SVM_SINGLE_CLASS.toString())) {
        return SVM_SINGLE_CLASS ;
    }
    if ( typeName.equals( SVM_SINGLE_CLASS_APPLY.toString())) {
        return SVM_SINGLE_CLASS_APPLY ;
    }
    if ( typeName.equals( NON_NEGATIVE_MATIX_FACTORIZATION.toString())) {
        return NON_NEGATIVE_MATIX_FACTORIZATION ;
    }
    if ( typeName.equals( NON_NEGATIVE_MATIX_FACTORIZATION_APPLY.toString())) {
        return NON_NEGATIVE_MATIX_FACTORIZATION_APPLY ;
    }
    if ( typeName.equals( O_CLUSTER.toString())) {
        return O_CLUSTER ;
    }
    if ( typeName.equals( O_CLUSTER_APPLY.toString())) {
        return O_CLUSTER_APPLY ;
    }
    if ( typeName.equals( K_MEANS_CLUSTER.toString())) {
        return K_MEANS_CLUSTER ;
    }
    if ( typeName.equals( K_MEANS_CLUSTER_APPLY.toString())) {
        return K_MEANS_CLUSTER_APPLY ;
    }
    // OTHER can be looked up by key but belongs to no group, so every label method returns
    // "Unknown" for it and getActivityClassName and getNodeType return null.
    if ( typeName.equals( OTHER.toString())) {
        return OTHER ;
    }

    return null;
}

/**
 * True for the 11 model-building constants, those whose key has no _APPLY or _TEST suffix, with
 * OTHER excluded. Each equals call is an identity test, and a null type throws
 * NullPointerException at the first one.
 */
public static boolean isBuildActivity( ActivityType type ) {
    if ( type.equals( ADAPTIVE_NAIVE_BAYES) ||
            type.equals( ASSOCIATION_RULES) ||
            type.equals( ATTRIBUTE_IMPORTANCE) ||
            type.equals( DECISION_TREE) ||
            type.equals( K_MEANS_CLUSTER) ||
            type.equals( NAIVE_BAYES) ||
            type.equals( NON_NEGATIVE_MATIX_FACTORIZATION) ||
            type.equals( O_CLUSTER) ||
            type.equals( SVM_CLASSIFICATION) ||
            type.equals( SVM_REGRESSION) ||
            type.equals( SVM_SINGLE_CLASS)
            )
        return true;

    return false;
}

/**
 * Returns a display label for the stage; the build, apply and test sets share no constant, so the
 * order of the three checks does not change the result. For example NB_TEST fails the build and
 * apply checks and yields "Test Activity", while OTHER fails all three and yields "Unknown".
 */
public static String getActivityGroupType( ActivityType type ) {
    if ( isBuildActivity( type )) {
        return "Build Activity";
    } else if ( isApplyActivity( type )) {
        return "Apply Activity";
    } else if ( isTestActivity( type )) {
        return "Test Activity";
    }

    return "Unknown";
}

/**
 * Makes the same decision as getActivityGroupType but returns the short forms; if a constant moves
 * between stages, both methods follow the change through the three predicates.
 */
public static String getCodeGenActivityGroupType( ActivityType type ) {
    if ( isBuildActivity( type)) {
        return "Build";
    }
    else if ( isApplyActivity( type )) {
        return "Apply";
    }
    else if ( isTestActivity( type )) {
        return "Test";
    }

    return "Unknown";
}

/**
 * True for the five _TEST constants: only the four classification algorithms and SVM regression
 * have a test stage, so clustering, anomaly detection, feature extraction, association rules and
 * attribute importance never map to "Test".
 */
public static boolean isTestActivity( ActivityType type ) {
    if ( type.equals( ADAPTIVE_NAIVE_BAYES_TEST) ||
            type.equals( DECISION_TREE_TEST) ||
            type.equals( NAIVE_BAYES_TEST) ||
            type.equals( SVM_CLASSIFICATION_TEST) ||
            type.equals( SVM_REGRESSION_TEST)
            )
        return true;

    return false;
}

/**
 * True for the nine _APPLY constants; association rules and attribute importance have no apply
 * constant, so they are only ever build activities.
 */
public static boolean isApplyActivity( ActivityType type ) {
    if ( type.equals( ADAPTIVE_NAIVE_BAYES_APPLY) ||
            type.equals( DECISION_TREE_APPLY) ||
            type.equals( K_MEANS_CLUSTER_APPLY) ||
            type.equals( NAIVE_BAYES_APPLY) ||
            type.equals( NON_NEGATIVE_MATIX_FACTORIZATION_APPLY) ||
            type.equals( O_CLUSTER_APPLY) ||
            type.equals( SVM_CLASSIFICATION_APPLY) ||
            type.equals( SVM_REGRESSION_APPLY) ||
            type.equals( SVM_SINGLE_CLASS_APPLY)
            )
        return true;

    return false;
}

/**
 * Tries the seven function predicates in turn; their sets are disjoint and together cover every
 * constant except OTHER, so each of the other 25 constants gets exactly one name. For example
 * SVM_S_CLASS_APPLY fails the classification, regression and clustering checks and yields "Anomaly
 * Detection".
 */
public static String getFunctionName( ActivityType type ) {
    if ( isClassificationActivity( type )) {
        return "Classification";
    }
    else if ( isRegressionActivity( type )) {
        return "Regression";
    }
    else if ( isClusteringActivity( type )) {
        return "Clustering";
    }
    else if ( isAnomalyDetectionActivity( type )) {
        return "Anomaly Detection";
    }
    else if ( isAssociationRulesActivity( type )) {
        return "Association Rules";
    }
    else if ( isAttributeImportanceActivity( type )) {
        return "Attribute Importance";
    }
    else if ( isFeatureExtractionActivity( type )) {
        return "Feature Extraction";
    }

    return "Unknown";
}

/**
 * Same dispatch as getFunctionName with abbreviated labels, so a new function group has to be
 * added to both methods at the same place in the chain.
 */
public static String getCodeGenFunctionName( ActivityType type ) {
    if ( isClassificationActivity( type )) {
        return "Class";
    }
    else if ( isRegressionActivity( type )) {
        return "Regr";
    }
    else if ( isClusteringActivity( type )) {
        return "Clust";
    }
    else if ( isAnomalyDetectionActivity( type )) {
        return "An.Det.";
    }
    else if ( isAssociationRulesActivity( type )) {
        return "Assoc";
    }
    else if ( isAttributeImportanceActivity( type )) {
        return "Attr.Im.";
    }
    else if ( isFeatureExtractionActivity( type )) {
        return "Feat.Ex.";
    }

    return "Unknown";
}

/**
 * Resolves the algorithm in two steps: the function predicate picks a branch, and where a function
 * has several algorithms, identity checks pick the family from its build, apply and test
 * constants. For example DECISION_TREE_APPLY passes isClassificationActivity, fails the adaptive
 * Bayes check and returns "Decision Tree".
 */
public static String getAlgorithmName( ActivityType type ) {
    if ( isClassificationActivity( type )) {
        if ( type.equals( ADAPTIVE_NAIVE_BAYES) ||
                type.equals( ADAPTIVE_NAIVE_BAYES_APPLY) ||
                type.equals( ADAPTIVE_NAIVE_BAYES_TEST) ) {
            return "Adaptive Naive Bayes";
        }

        if ( type.equals( DECISION_TREE) ||
                type.equals( DECISION_TREE_APPLY) ||
                type.equals( DECISION_TREE_TEST) ) {
            return "Decision Tree";
        }

        if ( type.equals( NAIVE_BAYES) ||
                type.equals( NAIVE_BAYES_APPLY) ||
                type.equals( NAIVE_BAYES_TEST) ) {
            return "Naive Bayes";
        }

        if ( type.equals( SVM_CLASSIFICATION) ||
                type.equals( SVM_CLASSIFICATION_APPLY) ||
                type.equals( SVM_CLASSIFICATION_TEST) ) {
            return "Support Vector Machine";
        }

        // Reached only if a constant is added to isClassificationActivity without a family check
        // above; the four checks currently cover all twelve classification constants.
        return "Unknown";
    }
    else if ( isRegressionActivity( type )) {
        // All three regression constants are SVM ones, so no family check is needed in this
        // branch.
        return "Support Vector Machine";
    }
    else if ( isClusteringActivity( type )) {
        // This branch has no inner fallback, unlike the classification branch; a clustering
        // constant matching neither family falls through to the final "Unknown".
        if ( type.equals( K_MEANS_CLUSTER) ||
                type.equals( K_MEANS_CLUSTER_APPLY) )  {
            return "K-Means";
        }
        if ( type.equals( O_CLUSTER) ||
                type.equals( O_CLUSTER_APPLY) )  {
            return "O-Cluster";
        }
    }
    else if ( isAnomalyDetectionActivity( type )) {
        return "One-Class Support Vector Machine";
    }
    else if ( isAssociationRulesActivity( type )) {
        return "Apriori";
    }
    else if ( isAttributeImportanceActivity( type )) {
        return "Minimum Description Length";
    }
    else if ( isFeatureExtractionActivity( type )) {
        return "Non_Negative Matrix Factorization";
    }

    // Reached for OTHER and for any object that is not one of the shared constants.
    return "Unknown";
}

/**
 * Returns short algorithm codes through the same two-step dispatch as getAlgorithmName, so the two
 * methods must stay aligned branch for branch. Some codes coincide with keys, such as "NB", "DT",
 * "ABN" and "AR", while others, such as "MDL" for ATTRIBUTE_IMPORTANCE, do not.
 */
public static String getCodeGenAlgorithmName( ActivityType type ) {
    if ( isClassificationActivity( type )) {
        if ( type.equals( ADAPTIVE_NAIVE_BAYES) ||
                type.equals( ADAPTIVE_NAIVE_BAYES_APPLY) ||
                type.equals( ADAPTIVE_NAIVE_BAYES_TEST) ) {
            return "ABN";
        }

        if ( type.equals( DECISION_TREE) ||
                type.equals( DECISION_TREE_APPLY) ||
                type.equals( DECISION_TREE_TEST) ) {
            return "DT";
        }

        if ( type.equals( NAIVE_BAYES) ||
                type.equals( NAIVE_BAYES_APPLY) ||
                type.equals( NAIVE_BAYES_TEST) ) {
            return "NB";
        }

        if ( type.equals( SVM_CLASSIFICATION) ||
                type.equals( SVM_CLASSIFICATION_APPLY) ||
                type.equals( SVM_CLASSIFICATION_TEST) ) {
            return "SVM";
        }

        return "Unknown";
    }
    else if ( isRegressionActivity( type )) {
        return "SVM";
    }
    else if ( isClusteringActivity( type )) {
        if ( type.equals( K_MEANS_CLUSTER) ||
                type.equals( K_MEANS_CLUSTER_APPLY) )  {
            return "KM";
        }
        if ( type.equals( O_CLUSTER) ||
                type.equals( O_CLUSTER_APPLY) )  {
            return "OC";
        }
    }
    else if ( isAnomalyDetectionActivity( type )) {
        return "1 Cl.SVM";
    }
    else if ( isAssociationRulesActivity( type )) {
        return "AR";
    }
    else if ( isAttributeImportanceActivity( type )) {
        return "MDL";
    }
    else if ( isFeatureExtractionActivity( type )) {
        return "NMF";
    }

    return "Unknown";
}


/**
 * Twelve constants, the build, apply and test stages of the four classification algorithms; both
 * algorithm-name methods rely on this set matching the union of their family checks.
 */
public static boolean isClassificationActivity( ActivityType type ) {
    if ( type.equals( ADAPTIVE_NAIVE_BAYES) ||
            type.equals( ADAPTIVE_NAIVE_BAYES_APPLY) ||
            type.equals( ADAPTIVE_NAIVE_BAYES_TEST) ||
            type.equals( DECISION_TREE) ||
            type.equals( DECISION_TREE_APPLY) ||
            type.equals( DECISION_TREE_TEST) ||
            type.equals( NAIVE_BAYES) ||
            type.equals( NAIVE_BAYES_APPLY) ||
            type.equals( NAIVE_BAYES_TEST) ||
            type.equals( SVM_CLASSIFICATION) ||
            type.equals( SVM_CLASSIFICATION_APPLY) ||
            type.equals( SVM_CLASSIFICATION_TEST)
            ) {
        return true;
    }

    return false;
}

/**
 * All three regression constants are SVM ones, which is why both algorithm-name methods map this
 * whole group to a single name.
 */
public static boolean isRegressionActivity( ActivityType type ) {
    if (
            type.equals( SVM_REGRESSION) ||
            type.equals( SVM_REGRESSION_APPLY) ||
            type.equals( SVM_REGRESSION_TEST)){
        return true;
    }

    return false;
}

/**
 * Covers build and apply for k-means and O-Cluster; neither has a test constant.
 */
public static boolean isClusteringActivity( ActivityType type ) {
    if (
            type.equals( K_MEANS_CLUSTER) ||
            type.equals( K_MEANS_CLUSTER_APPLY) ||
            type.equals( O_CLUSTER) ||
            type.equals( O_CLUSTER_APPLY )
       ) {
        return true;
    }

    return false;
}

/**
 * Anomaly detection consists only of the single-class SVM constants, so the algorithm methods
 * return the one-class SVM name for the whole group.
 */
public static boolean isAnomalyDetectionActivity( ActivityType type ) {
    if (
            type.equals( SVM_SINGLE_CLASS) ||
            type.equals( SVM_SINGLE_CLASS_APPLY )
       ) {
        return true;
    }

    return false;
}

/**
 * Exactly one constant, which has no apply or test stage.
 */
public static boolean isAssociationRulesActivity( ActivityType type ) {
    if ( type.equals( ASSOCIATION_RULES) ) {
        return true;
    }

    return false;
}

/**
 * Exactly one constant; like association rules it exists only as a build activity.
 */
public static boolean isAttributeImportanceActivity( ActivityType type ) {
    if ( type.equals( ATTRIBUTE_IMPORTANCE) ) {
        return true;
    }

    return false;
}

/**
 * Both NMF constants, build and apply; feature extraction has no test stage.
 */
public static boolean isFeatureExtractionActivity( ActivityType type ) {
    if (
            type.equals( NON_NEGATIVE_MATIX_FACTORIZATION) ||
            type.equals( NON_NEGATIVE_MATIX_FACTORIZATION_APPLY)
       ) {
        return true;
    }

    return false;
}

/**
 * Returns the classification keys in the same order as isClassificationActivity lists them. A new
 * array is built on every call, so a caller may change it without affecting later calls, and each
 * entry can be passed to getInstance to get its constant back.
 */
public static String[] getClassificationTypes() {

    return new String[] {
        ADAPTIVE_NAIVE_BAYES.toString(),
        ADAPTIVE_NAIVE_BAYES_APPLY.toString(),
        ADAPTIVE_NAIVE_BAYES_TEST.toString(),
        DECISION_TREE.toString(),
        DECISION_TREE_APPLY.toString(),
        DECISION_TREE_TEST.toString(),
        NAIVE_BAYES.toString(),
        NAIVE_BAYES_APPLY.toString(),
        NAIVE_BAYES_TEST.toString(),
        SVM_CLASSIFICATION.toString(),
        SVM_CLASSIFICATION_APPLY.toString(),
        SVM_CLASSIFICATION_TEST.toString()
    };
}

/**
 * Keys of the four clustering constants, in a fresh array per call.
 */
public static String[] getClusteringTypes() {

    return new String[] {
        K_MEANS_CLUSTER.toString(),
        K_MEANS_CLUSTER_APPLY.toString(),
        O_CLUSTER.toString(),
        O_CLUSTER_APPLY.toString()
    };
}

/**
 * The trailing comma inside the initializer is legal Java and adds no element, so the array has
 * length one.
 */
public static String[] getAttributeImportanceTypes() {

    return new String[] {
        ATTRIBUTE_IMPORTANCE.toString(),
    };
}

/**
 * Keys of the three SVM regression constants, in a fresh array per call.
 */
public static String[] getRegressionTypes() {

    return new String[] {
        SVM_REGRESSION.toString(),
        SVM_REGRESSION_APPLY.toString(),
        SVM_REGRESSION_TEST.toString()
    };
}

/**
 * Single-entry array holding the association rules key.
 */
public static String[] getAssociationRulesTypes() {

    return new String[] {
        ASSOCIATION_RULES.toString()
    };
}

/**
 * Keys of the two single-class SVM constants, matching isAnomalyDetectionActivity.
 */
public static String[] getAnomalyDetectionTypes() {

    return new String[] {
        SVM_SINGLE_CLASS.toString(),
        SVM_SINGLE_CLASS_APPLY.toString()
    };
}

/**
 * Keys of the two NMF constants. None of these array getters includes OTHER.
 */
public static String[] getFeatureExtractionTypes() {

    return new String[] {
        NON_NEGATIVE_MATIX_FACTORIZATION.toString(),
        NON_NEGATIVE_MATIX_FACTORIZATION_APPLY.toString()
    };
}

/**
 * Matches this by identity against each constant, loads the matching implementation class on first
 * use through classForName, caches the Class in a static field and returns its fully qualified
 * name. The returned string equals the literal passed in, since getName of a class found by that
 * name gives the same name back, but the load means a missing class surfaces here as
 * NoClassDefFoundError. Returns null for OTHER and for any non-constant instance.
 */
public String getActivityClassName()
{
    if ( this == ADAPTIVE_NAIVE_BAYES ) {
        // Once a load succeeds the field is set and later calls skip the lookup; a failed load
        // throws before anything is stored, so the next call tries again.
        if ( adaptiveBayesActivityClass == null)
            adaptiveBayesActivityClass = classForName( "oracle.dmt.dm4j.activity.AdaptiveBayesActivity" );
        return adaptiveBayesActivityClass.getName();
    }

    if ( this == ADAPTIVE_NAIVE_BAYES_APPLY ) {
        if (  adaptiveBayesApplyActivityClass == null ) {
            adaptiveBayesApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.AdaptiveBayesApplyActivity" );
        }
        return  adaptiveBayesApplyActivityClass.getName();
    }
    if ( this == ADAPTIVE_NAIVE_BAYES_TEST ) {
        if (  adaptiveBayesTestActivityClass == null ) {
            adaptiveBayesTestActivityClass = classForName( "oracle.dmt.dm4j.activity.AdaptiveBayesTestActivity" );
        }
        return  adaptiveBayesTestActivityClass.getName();
    }

    if ( this == ASSOCIATION_RULES ) {
        if (  associationRulesActivityClass == null ) {
            associationRulesActivityClass = classForName( "oracle.dmt.dm4j.activity.AssociationRulesActivity" );
        }
        return  associationRulesActivityClass.getName();
    }

    if ( this == ATTRIBUTE_IMPORTANCE ) {
        if (  attributeImportanceActivityClass == null ) {
            attributeImportanceActivityClass = classForName( "oracle.dmt.dm4j.activity.AttributeImportanceActivity" );
        }
        return  attributeImportanceActivityClass.getName();
    }

    if ( this == K_MEANS_CLUSTER ) {
        if (  kMeansActivityClass == null ) {
            kMeansActivityClass = classForName( "oracle.dmt.dm4j.activity.KMeansActivity" );
        }
        return  kMeansActivityClass.getName();
    }

    if ( this == K_MEANS_CLUSTER_APPLY ) {
        if (  kMeansApplyActivityClass == null ) {
            kMeansApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.KMeansApplyActivity" );
        }
        return  kMeansApplyActivityClass.getName();
    }

    if ( this == NAIVE_BAYES ) {
        if (  naiveBayesActivityClass == null ) {
            naiveBayesActivityClass = classForName( "oracle.dmt.dm4j.activity.NaiveBayesActivity" );
        }
        return  naiveBayesActivityClass.getName();
    }

    if ( this == NAIVE_BAYES_APPLY ) {
        if (  naiveBayesApplyActivityClass == null ) {
            naiveBayesApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.NaiveBayesApplyActivity" );
        }
        return  naiveBayesApplyActivityClass.getName();
    }

    if ( this == NAIVE_BAYES_TEST ) {
        if (  naiveBayesTestActivityClass == null ) {
            naiveBayesTestActivityClass = classForName( "oracle.dmt.dm4j.activity.NaiveBayesTestActivity" );
        }
        return  naiveBayesTestActivityClass.getName();
    }

    if ( this == DECISION_TREE ) {
        if (  decisionTreeActivityClass == null ) {
            decisionTreeActivityClass = classForName( "oracle.dmt.dm4j.activity.DecisionTreeActivity" );
        }
        return  decisionTreeActivityClass.getName();
    }

    if ( this == DECISION_TREE_APPLY ) {
        if (  decisionTreeApplyActivityClass == null ) {
            decisionTreeApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.DecisionTreeApplyActivity" );
        }
        return  decisionTreeApplyActivityClass.getName();
    }

    if ( this == DECISION_TREE_TEST ) {
        if (  decisionTreeTestActivityClass == null ) {
            decisionTreeTestActivityClass = classForName( "oracle.dmt.dm4j.activity.DecisionTreeTestActivity" );
        }
        return  decisionTreeTestActivityClass.getName();
    }

    if ( this == NON_NEGATIVE_MATIX_FACTORIZATION ) {
        if (  nmfActivityClass== null ) {
            nmfActivityClass = classForName( "oracle.dmt.dm4j.activity.NMFActivity" );
        }
        return  nmfActivityClass .getName();
    }

    if ( this == NON_NEGATIVE_MATIX_FACTORIZATION_APPLY ) {
        if ( nmfApplyActivityClass == null ) {
            nmfApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.NMFApplyActivity" );
        }
        return  nmfApplyActivityClass.getName();
    }

    if ( this == O_CLUSTER ) {
        if ( oClusterActivityClass == null ) {
            oClusterActivityClass = classForName( "oracle.dmt.dm4j.activity.OClusterActivity" );
        }
        return  oClusterActivityClass.getName();
    }

    if ( this == O_CLUSTER_APPLY ) {
        if ( oClusterApplyActivityClass == null ) {
            oClusterApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.OClusterApplyActivity" );
        }
        return  oClusterApplyActivityClass.getName();
    }

    if ( this == SVM_CLASSIFICATION ) {
        if ( svmClassificationActivityClass == null ) {
            svmClassificationActivityClass = classForName( "oracle.dmt.dm4j.activity.SVMClassificationActivity" );
        }
        return  svmClassificationActivityClass.getName();
    }

    if ( this == SVM_CLASSIFICATION_APPLY ) {
        if ( svmClassificationApplyActivityClass == null ) {
            svmClassificationApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.SVMClassificationApplyActivity" );
        }
        return  svmClassificationApplyActivityClass.getName();
    }

    if ( this == SVM_CLASSIFICATION_TEST ) {
        if ( svmClassificationTestActivityClass == null ) {
            svmClassificationTestActivityClass = classForName( "oracle.dmt.dm4j.activity.SVMClassificationTestActivity" );
        }
        return  svmClassificationTestActivityClass.getName();
    }

    if ( this == SVM_REGRESSION ) {
        if ( svmRegressionActivityClass== null ) {
            svmRegressionActivityClass = classForName( "oracle.dmt.dm4j.activity.SVMRegressionActivity" );
        }
        return  svmRegressionActivityClass .getName();
    }

    if ( this == SVM_REGRESSION_APPLY ) {
        if ( svmRegressionApplyActivityClass == null ) {
            svmRegressionApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.SVMRegressionApplyActivity" );
        }
        return  svmRegressionApplyActivityClass.getName();
    }

    if ( this == SVM_REGRESSION_TEST ) {
        if ( svmRegressionTestActivityClass == null ) {
            svmRegressionTestActivityClass = classForName( "oracle.dmt.dm4j.activity.SVMRegressionTestActivity" );
        }
        return  svmRegressionTestActivityClass.getName();
    }

    // The single-class SVM constants map to the anomaly detection classes, following their
    // function group.
    if ( this == SVM_SINGLE_CLASS ) {
        if ( anomalyDetectionActivityClass == null ) {
            anomalyDetectionActivityClass = classForName( "oracle.dmt.dm4j.activity.AnomalyDetectionActivity" );
        }
        return anomalyDetectionActivityClass.getName();
    }

    if ( this == SVM_SINGLE_CLASS_APPLY ) {
        if ( anomalyDetectionApplyActivityClass == null ) {
            anomalyDetectionApplyActivityClass = classForName( "oracle.dmt.dm4j.activity.AnomalyDetectionApplyActivity" );
        }
        return  anomalyDetectionApplyActivityClass.getName();
    }

    // Reached for OTHER and for instances made with the public constructor.
    return null;

}

/**
 * Maps a constant to a node type of the form FUNCTION_ACTIVITY, with _APPLY or _TEST appended for
 * those stages; every algorithm of one function shares a node type, so NB_APPLY and SVM_C_APPLY
 * both give "CLASSIFICATION_ACTIVITY_APPLY". Because it compares with == instead of calling equals
 * on type, a null argument falls through every test and returns null instead of throwing.
 */
public static String getNodeType( ActivityType type ) {
    if ( type == ADAPTIVE_NAIVE_BAYES) {
        return "CLASSIFICATION_ACTIVITY";
    }
    if ( type == ADAPTIVE_NAIVE_BAYES_APPLY ) {
        return "CLASSIFICATION_ACTIVITY_APPLY";
    }
    if ( type == ADAPTIVE_NAIVE_BAYES_TEST ) {
        return "CLASSIFICATION_ACTIVITY_TEST";
    }

    if ( type == ASSOCIATION_RULES ) {
        return "ASSOCIATION_RULES_ACTIVITY";
    }

    if ( type == ATTRIBUTE_IMPORTANCE ) {
        return "ATTRIBUTE_IMPORTANCE_ACTIVITY";
    }

    if ( type == K_MEANS_CLUSTER ) {
        return "CLUSTERING_ACTIVITY";
    }

    if ( type == K_MEANS_CLUSTER_APPLY ) {
        return "CLUSTERING_ACTIVITY_APPLY";
    }

    if ( type == NAIVE_BAYES ) {
        return "CLASSIFICATION_ACTIVITY";
    }

    if ( type == NAIVE_BAYES_APPLY ) {
        return "CLASSIFICATION_ACTIVITY_APPLY";
    }

    if ( type == NAIVE_BAYES_TEST ) {
        return "CLASSIFICATION_ACTIVITY_TEST";
    }

    if ( type == DECISION_TREE ) {
        return "CLASSIFICATION_ACTIVITY";
    }

    if ( type == DECISION_TREE_APPLY ) {
        return "CLASSIFICATION_ACTIVITY_APPLY";
    }

    if ( type == DECISION_TREE_TEST ) {
        return "CLASSIFICATION_ACTIVITY_TEST";
    }

    if ( type == NON_NEGATIVE_MATIX_FACTORIZATION ) {
        return "FEATURE_EXTRACTION_ACTIVITY";
    }

    if ( type == NON_NEGATIVE_MATIX_FACTORIZATION_APPLY ) {
        return "FEATURE_EXTRACTION_ACTIVITY_APPLY";
    }

    if ( type == O_CLUSTER ) {
        return "CLUSTERING_ACTIVITY";
    }

    if ( type == O_CLUSTER_APPLY ) {
        return "CLUSTERING_ACTIVITY_APPLY";
    }

    if ( type == SVM_CLASSIFICATION ) {
        return "CLASSIFICATION_ACTIVITY";
    }

    if ( type == SVM_CLASSIFICATION_APPLY ) {
        return "CLASSIFICATION_ACTIVITY_APPLY";
    }

    if ( type == SVM_CLASSIFICATION_TEST ) {
        return "CLASSIFICATION_ACTIVITY_TEST";
    }

    if ( type == SVM_REGRESSION) {
        return "REGRESSION_ACTIVITY";
    }

    if ( type == SVM_REGRESSION_APPLY ) {
        return "REGRESSION_ACTIVITY_APPLY";
    }

    if ( type == SVM_REGRESSION_TEST ) {
        return "REGRESSION_ACTIVITY_TEST";
    }

    if ( type == SVM_SINGLE_CLASS ) {
        return "ANOMALY_DETECTION_ACTIVITY";
    }

    if ( type == SVM_SINGLE_CLASS_APPLY ) {
        return "ANOMALY_DETECTION_ACTIVITY_APPLY";
    }

    // Null for OTHER, for a null argument and for any instance that is not one of the constants.
    return null;
}

/**
 * Returns the key given at construction, which is the string getInstance matches and the element
 * stored in the type arrays.
 */
public String toString()
{
    return _type;
}

/**
 * Single-argument Class.forName loads and initializes the class through the class loader of
 * ActivityType. ClassNotFoundException is rethrown as NoClassDefFoundError carrying only its
 * message, so callers handle no checked exception; the original exception is not attached as a
 * cause.
 */
static Class classForName(String className)
{
    Class c = null;

    try {
        c = Class.forName(className);
    } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
    }

    return c;
}

/**
 * The shared constants; since equals is identity, every comparison in this class must be given
 * these exact objects. They are created in textual order during class initialization, which
 * completes before another class can call the methods above, so those methods see them set.
 */
public static final ActivityType NAIVE_BAYES                        = new ActivityType( "NB" );
public static final ActivityType NAIVE_BAYES_APPLY                  = new ActivityType( "NB_APPLY" );
public static final ActivityType NAIVE_BAYES_TEST                   = new ActivityType( "NB_TEST" );
public static final ActivityType DECISION_TREE                      = new ActivityType( "DT" );
public static final ActivityType DECISION_TREE_APPLY                = new ActivityType( "DT_APPLY" );
public static final ActivityType DECISION_TREE_TEST                 = new ActivityType( "DT_TEST" );
/**
 * The adaptive Bayes key is "ABN", the same string getCodeGenAlgorithmName returns for this
 * family.
 */
public static final ActivityType ADAPTIVE_NAIVE_BAYES               = new ActivityType( "ABN" );
public static final ActivityType ADAPTIVE_NAIVE_BAYES_APPLY         = new ActivityType( "ABN_APPLY" );
public static final ActivityType ADAPTIVE_NAIVE_BAYES_TEST          = new ActivityType( "ABN_TEST" );
public static final ActivityType ATTRIBUTE_IMPORTANCE               = new ActivityType( "AI" );
public static final ActivityType ASSOCIATION_RULES                  = new ActivityType( "AR" );
public static final ActivityType SVM_CLASSIFICATION                 = new ActivityType( "SVM_C" );
public static final ActivityType SVM_CLASSIFICATION_APPLY           = new ActivityType( "SVM_C_APPLY" );
public static final ActivityType SVM_CLASSIFICATION_TEST            = new ActivityType( "SVM_C_TEST" );
public static final ActivityType SVM_REGRESSION                     = new ActivityType( "SVM_R" );
public static final ActivityType SVM_REGRESSION_APPLY               = new ActivityType( "SVM_R_APPLY" );
public static final ActivityType SVM_REGRESSION_TEST                = new ActivityType( "SVM_R_TEST" );
/**
 * These two constants form the anomaly detection group checked by isAnomalyDetectionActivity.
 */
public static final ActivityType SVM_SINGLE_CLASS                   = new ActivityType( "SVM_S_CLASS");
public static final ActivityType SVM_SINGLE_CLASS_APPLY             = new ActivityType( "SVM_S_CLASS_APPLY" );
public static final ActivityType NON_NEGATIVE_MATIX_FACTORIZATION   = new ActivityType( "NMF" );
public static final ActivityType NON_NEGATIVE_MATIX_FACTORIZATION_APPLY
                                                                    = new ActivityType("NMF_APPLY");
public static final ActivityType O_CLUSTER                          = new ActivityType("OCLUSTER");
public static final ActivityType O_CLUSTER_APPLY                    = new ActivityType("OCLUSTER_APPLY");
public static final ActivityType K_MEANS_CLUSTER                    = new ActivityType("KMEANS");
public static final ActivityType K_MEANS_CLUSTER_APPLY              = new ActivityType("KMEANS_APPLY");
/**
 * A key that getInstance accepts but that no group predicate includes.
 */
public static final ActivityType OTHER                              = new ActivityType( "OTHER" );

/**
 * Set only by the constructors and never changed afterwards in this class; as a non-transient
 * field it is written out when an instance is serialized.
 */
private String _type;

/**
 * Caches filled lazily by getActivityClassName, one per constant that has an implementation class;
 * being static, they are shared by every instance and stay set once filled. They start null and
 * are package-private, so other code in this package can read or set them as well.
 */
static Class adaptiveBayesActivityClass;
static Class adaptiveBayesApplyActivityClass;
static Class adaptiveBayesTestActivityClass;
static Class associationRulesActivityClass;
static Class attributeImportanceActivityClass;
static Class kMeansActivityClass;
static Class kMeansApplyActivityClass;
static Class naiveBayesActivityClass;
static Class naiveBayesApplyActivityClass;
static Class naiveBayesTestActivityClass;
static Class decisionTreeActivityClass;
static Class decisionTreeApplyActivityClass;
static Class decisionTreeTestActivityClass;
static Class nmfActivityClass;
static Class nmfApplyActivityClass;
static Class oClusterActivityClass;
static Class oClusterApplyActivityClass;
static Class svmClassificationActivityClass;
static Class svmClassificationApplyActivityClass;
static Class svmClassificationTestActivityClass;
static Class svmRegressionActivityClass;
static Class svmRegressionApplyActivityClass;
static Class svmRegressionTestActivityClass;
static Class anomalyDetectionActivityClass;
static Class anomalyDetectionApplyActivityClass;
}
