/*
 * Reads a classification model's target values and its algorithm's details from the database,
 * caching each after the first call. getTargetCategorySet picks its source by algorithm: a fixed
 * 1/0 set for a targetless support vector machine, the tree detail for a decision tree, or a
 * DBMS_DATA_MINING detail query otherwise. Queried values become doubles only when every non-null
 * value parses as a number. getModelDetail chooses a detail class from getMiningAlgorithm and
 * returns null for algorithms it does not list.
 */
package oracle.dmt.jdm.supervised.classification;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.datamining.JDMException;
import javax.datamining.MiningAlgorithm;
import javax.datamining.MiningFunction;
import javax.datamining.base.ModelDetail;
import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.data.CategorySet;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.data.OraCategorySet;
import oracle.dmt.jdm.modeldetail.abn.OraABNModelDetailImpl;
import oracle.dmt.jdm.modeldetail.naivebayes.OraNaiveBayesModelDetail;
import oracle.dmt.jdm.modeldetail.svm.OraSVMClassificationModelDetail;
import oracle.dmt.jdm.modeldetail.tree.OraTreeModelDetail;
import oracle.dmt.jdm.rbundle.OraJDMBundleKeys;
import oracle.dmt.jdm.resource.OraConnection;
import oracle.dmt.jdm.supervised.OraSupervisedModel;
import oracle.dmt.jdm.utils.OraSQLUtils;

/**
 * A classification model. Its target values are read from the model details of its algorithm; a
 * model without a target (one-class support vector machine for anomaly detection) predicts 1 for
 * typical cases and 0 for anomalies.
 */
public class OraClassificationModel extends OraSupervisedModel implements ClassificationModel
{
    /**
     * DISTINCT with ORDER BY 1 gives each value once, sorted as text. Text order puts "10" before
     * "9", and that order carries into the category set.
     */
    private static final String QRY_TARGETS_NB =
        "SELECT DISTINCT NVL(TARGET_ATTRIBUTE_STR_VALUE, TO_CHAR(TARGET_ATTRIBUTE_NUM_VALUE)) TARGET_VALUE " +
        "FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_NB(?)) ORDER BY 1";
    /**
     * Reads the values from the consequent of each adaptive Bayes network rule.
     */
    private static final String QRY_TARGETS_ABN =
        "SELECT DISTINCT NVL(c.ATTRIBUTE_STR_VALUE, TO_CHAR(c.ATTRIBUTE_NUM_VALUE)) TARGET_VALUE " +
        "FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_ABN(?)) a, TABLE(a.CONSEQUENT) c ORDER BY 1";
    /**
     * Reads the values from the CLASS column of the support vector machine details.
     */
    private static final String QRY_TARGETS_SVM =
        "SELECT DISTINCT CLASS TARGET_VALUE FROM TABLE(DBMS_DATA_MINING.GET_MODEL_DETAILS_SVM(?)) ORDER BY 1";

    /**
     * Both fields start null and are filled on first use; later calls return them without querying
     * the database.
     */
    private CategorySet m_targetCategorySet = null;
    private ModelDetail m_modelDetail       = null;

    public OraClassificationModel(OraConnection dmeConn, String modelName)
    {
        super(dmeConn, modelName, MiningFunction.classification);
    }

    /**
     * The values of the target, as strings or numbers following the values' form.
     */
    public CategorySet getTargetCategorySet() throws JDMException
    {
        if (m_targetCategorySet != null)
            return m_targetCategorySet;
        MiningAlgorithm algorithm = getMiningAlgorithm();
        // A support vector machine with no target is the one-class case. Its set is built in
        // memory as integers, 1 then 0, with no query.
        if (getTargetAttributeName() == null && MiningAlgorithm.svmClassification.equals(algorithm))
        {
            OraCategorySet categories = new OraCategorySet(getConnection(), AttributeDataType.integerType);
            categories.addCategory(new Integer(1), CategoryProperty.valid);
            categories.addCategory(new Integer(0), CategoryProperty.valid);
            m_targetCategorySet = categories;
            return categories;
        }
        if (MiningAlgorithm.decisionTree.equals(algorithm))
        {
            // The cast relies on getModelDetail creating an OraTreeModelDetail for decision trees.
            m_targetCategorySet = ((OraTreeModelDetail)getModelDetail()).getTargetValues();
            return m_targetCategorySet;
        }
        // The naive Bayes query is the default, so any algorithm not matched below also uses it.
        String query = QRY_TARGETS_NB;
        if (OraMiningAlgorithm.adaptiveBayesNetwork.equals(algorithm))
            query = QRY_TARGETS_ABN;
        else if (MiningAlgorithm.svmClassification.equals(algorithm))
            query = QRY_TARGETS_SVM;
        Connection dbConn = getDatabaseConnection();
        PreparedStatement pStmt = null;
        ResultSet rs = null;
        try
        {
            java.util.Vector values = new java.util.Vector();
            boolean numeric = true;
            pStmt = dbConn.prepareStatement(query);
            pStmt.setString(1, getName());
            rs = pStmt.executeQuery();
            // Null values are skipped, and a single non-numeric value makes the whole set strings.
            // For example, 0 and 1 become Double 0.0 and 1.0, but 0, 1 and N all stay strings.
            while (rs.next())
            {
                String value = rs.getString(1);
                if (value == null)
                    continue;
                values.add(value);
                numeric = numeric && isNumber(value);
            }
            m_targetCategorySet = toCategorySet(values, numeric);
        }
        catch (SQLException sqlExp)
        {
            createException(OraJDMBundleKeys.JDM_MODEL_DETAILS_NOT_FOUND, new Object[]{getName()}, sqlExp);
        }
        finally
        {
            // The result set and statement are closed on every path; the database connection
            // itself is left open.
            OraSQLUtils.close(rs, pStmt);
        }
        return m_targetCategorySet;
    }

    /**
     * Makes a category set of the values, as numbers when all of them are numbers.
     */
    private OraCategorySet toCategorySet(java.util.Vector values, boolean numeric) throws JDMException
    {
        // The set holds doubles when numeric and strings otherwise. Values are added in the
        // query's sort order.
        OraCategorySet categories = new OraCategorySet(getConnection(),
            numeric ? AttributeDataType.doubleType : AttributeDataType.stringType);
        for (int i = 0; i < values.size(); i++)
        {
            String value = (String)values.elementAt(i);
            categories.addCategory(numeric ? (Object)Double.valueOf(value) : value, CategoryProperty.valid);
        }
        return categories;
    }

    private static boolean isNumber(String value)
    {
        try
        {
            // Any text Double.parseDouble accepts counts as a number, including forms such as 1e3
            // or NaN.
            Double.parseDouble(value);
            return true;
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
    }

    /**
     * The details of the model's algorithm: rules for adaptive Bayes network, the tree for
     * decision tree, and those of naive Bayes and support vector machines.
     */
    public ModelDetail getModelDetail()
    {
        if (m_modelDetail != null)
            return m_modelDetail;
        MiningAlgorithm algorithm = getMiningAlgorithm();
        // Algorithms not listed leave the detail null; since null is not cached, the next call
        // checks again.
        if (OraMiningAlgorithm.adaptiveBayesNetwork.equals(algorithm))
            m_modelDetail = new OraABNModelDetailImpl(getConnection(), getName());
        else if (MiningAlgorithm.decisionTree.equals(algorithm))
            m_modelDetail = new OraTreeModelDetail(getConnection(), getName());
        else if (MiningAlgorithm.naiveBayes.equals(algorithm))
            m_modelDetail = new OraNaiveBayesModelDetail(getConnection(), getName());
        else if (MiningAlgorithm.svmClassification.equals(algorithm))
            m_modelDetail = new OraSVMClassificationModelDetail(getConnection(), getName());
        return m_modelDetail;
    }
}
