/*
 * Fills a sortable two-dimensional table with the attributes of a mining model, using the
 * inherited addRows, addColumns, setData and removeRows, where setData is called with the column
 * index first and the row index second. load reads the model's build settings and branches on the
 * mining algorithm. SVM classification or regression, NMF and every other algorithm except MDL and
 * apriori give three columns per signature attribute: a display name, an Oracle data type string
 * and an attribute type string. MDL gives one column of raw names. Apriori association models
 * instead query the model's DM$P2, DM$P3 and DM$P4 tables over a database connection, growing the
 * rows in batches.
 */
package oracle.dmt.dm4j.browser.table;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.Hashtable;

import javax.datamining.MiningAlgorithm;
import javax.datamining.base.BuildSettings;
import javax.datamining.base.Model;
import javax.datamining.data.SignatureAttribute;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.viewer.association.ODMrOraAssociationModel;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.jdm.OraMiningAlgorithm;

/** AttributeTableModel is a sortable model that contains the attributes
 * of a model in its rows and details of each attribute in its columns.
 * The number of columns is as follows :
 *
 *  MDL Model           - 1 (name)
 *  Assoc Model         - 1 (name)
 *  Other models        - 3 (name, data type, attribute type)
 */

public class AttributeTableModel extends Dm4jSortableTwoDModel {


   /**
    * Load data from the model provided
    */
   public void load(Object model) throws Exception {

     // A non-Model argument makes this cast throw ClassCastException before any row is added.
     Model mod = (Model) model;

     /**
      *  Find the build settings for the model
      */
     BuildSettings settings = mod.getBuildSettings();

     DM4JResourceUtilities.getUIString("COMMON_YES");
     DM4JResourceUtilities.getUIString("COMMON_NO");
     // Maps an attribute name to display text. It may be null, in which case the branches below
     // show the raw signature names.
     Hashtable attrsTextLookup = DatabaseMetadata.getODMrTextLookupTable(mod.getName());

     /**
      *  Classification and Regression build settings
      */
     if (settings.getAlgorithmSettings().getMiningAlgorithm().equals(MiningAlgorithm.svmClassification)
            || settings.getAlgorithmSettings().getMiningAlgorithm().equals(MiningAlgorithm.svmRegression)) {
         // Any exception while reading the signature is caught and leaves sizeValue at 0, so the
         // table gets no rows but still gets its columns.
         Collection c = null;
         SignatureAttribute[] atts = null;
         int sizeValue = 0;

         try {
             c = mod.getSignature().getAttributes();
             if (c != null) {
                 sizeValue = c.size();
             }
         }
         catch (Exception e) {
         }


         // With zero attributes atts stays null; this is harmless because the loop below then
         // never runs.
         if (sizeValue != 0) {
             Object[] objArray = c.toArray();
             atts = new SignatureAttribute[objArray.length];
             System.arraycopy(objArray, 0, atts, 0, objArray.length);
         }

         addRows(0, sizeValue);
         addColumns(0, 3);

         for (int i = 0; i < sizeValue; i++) {
            int col =0 ; // column index
            SignatureAttribute at = atts[i];
            String name = at.getName();
            // Example: if the lookup maps "CUST_ID" to "Customer Id", the first column shows
            // "Customer Id"; a name missing from the lookup is shown as it is.
            if (attrsTextLookup==null){
                setData(col++, i, name);
            }
            else{
                String attribName = name;
                String actualAttribName = name;
                attribName = (String)attrsTextLookup.get(attribName);
                if (attribName!=null){
                    setData(col++, i, attribName);
                }
                else
                    setData(col++, i, actualAttribName);
            }
            String type = BrowserUtils.getOracleDataTypeString(at.getDataType());

            setData(col++, i, type);
            String cat = BrowserUtils.getAttributeTypeString(at.getAttributeType());
            setData(col++, i, cat);
            // Yielding after each row lets other threads run while a large signature loads.
            Thread.yield();
         }
         // Without this return an SVM model would also match the generic non-association branch
         // below and get its rows and columns added a second time.
         return;
      }

      /**
       *  NMF build settings
       */
      if (settings.getAlgorithmSettings().getMiningAlgorithm().equals(
          OraMiningAlgorithm.nonNegativeMatrixFactorization)) {

         // Same three-column loading as the SVM branch, including the display-name lookup.
         Collection c = null;
         SignatureAttribute[] atts = null;
         int sizeValue = 0;

         try {
             c = mod.getSignature().getAttributes();
             if (c != null) {
                 sizeValue = c.size();
             }
         }
         catch (Exception e) {
         }


         if (sizeValue != 0) {
             Object[] objArray = c.toArray();
             atts = new SignatureAttribute[objArray.length];
             System.arraycopy(objArray, 0, atts, 0, objArray.length);
         }

         addRows(0, sizeValue);
         addColumns(0, 3);

         for (int i = 0; i < sizeValue; i++) {
            int col =0 ; // column index
            SignatureAttribute at = atts[i];
            String name = at.getName();
            if (attrsTextLookup==null){
                setData(col++, i, name);
            }
            else{
                String attribName = name;
                String actualAttribName = name;
                attribName = (String)attrsTextLookup.get(attribName);
                if (attribName!=null){
                    setData(col++, i, attribName);
                }
                else
                    setData(col++, i, actualAttribName);
            }
            String type = BrowserUtils.getOracleDataTypeString(at.getDataType());

            setData(col++, i, type);
            String cat = BrowserUtils.getAttributeTypeString(at.getAttributeType());
            setData(col++, i, cat);
            Thread.yield();
          }
         return;
      }

      /**
       *  Models other than association rules
       */
      if (!settings.getAlgorithmSettings().getMiningAlgorithm().equals(
          OraMiningAlgorithm.aprioriAssociationRules)) {

        // MDL models get a single column of raw signature names, with no lookup text and no type
        // columns.
        if (settings.getAlgorithmSettings().getMiningAlgorithm().equals(
          OraMiningAlgorithm.minimumDescriptionLength)) {

         Collection c = null;
         SignatureAttribute[] atts = null;
         int sizeValue = 0;

         try {
             c = mod.getSignature().getAttributes();
             if (c != null) {
                 sizeValue = c.size();
             }
         }
         catch (Exception e) {
         }

         if (sizeValue != 0) {
             Object[] objArray = c.toArray();
             atts = new SignatureAttribute[objArray.length];
             System.arraycopy(objArray, 0, atts, 0, objArray.length);
         }

         addRows(0, sizeValue);
         addColumns(0, 1);

         for (int i = 0; i < sizeValue; i++) {
            int col =0 ; // column index
            SignatureAttribute at = atts[i];
            String name = at.getName();
            setData(col++, i, name);
            Thread.yield();
          }
         // The return stops MDL from falling through into the three-column branch that follows.
         return;
      }

         // Every remaining non-association algorithm is loaded here with the same three columns as
         // the SVM branch.
         Collection c = null;
         SignatureAttribute[] atts = null;
         int sizeValue = 0;

         try {
             c = mod.getSignature().getAttributes();
             if (c != null) {
                 sizeValue = c.size();
             }
         }
         catch (Exception e) {
         }


         if (sizeValue != 0) {
             Object[] objArray = c.toArray();
             atts = new SignatureAttribute[objArray.length];
             System.arraycopy(objArray, 0, atts, 0, objArray.length);
         }

         addRows(0, sizeValue);
         addColumns(0, 3);

         for (int i = 0; i < sizeValue; i++) {
            int col =0 ; // column index
            SignatureAttribute at = atts[i];
            String name = at.getName();
            if (attrsTextLookup==null){
                setData(col++, i, name);
            }
            else{
                String attribName = name;
                String actualAttribName = name;
                attribName = (String)attrsTextLookup.get(attribName);
                if (attribName!=null){
                    setData(col++, i, attribName);
                }
                else
                    setData(col++, i, actualAttribName);
            }
            String type = BrowserUtils.getOracleDataTypeString(at.getDataType());

            setData(col++, i, type);
            String cat = BrowserUtils.getAttributeTypeString(at.getAttributeType());
            setData(col++, i, cat);
            Thread.yield();
        }
        return;
      }

      // Association rules: attribute names of the single-item itemsets
      Connection conn = null;
        Statement stmt = null;
        ResultSet rset = null;
        try {

          String odmLookupTable = null;
          // Only an ODMrOraAssociationModel can supply a lookup table; any other Model uses the
          // plain query.
          if (model instanceof ODMrOraAssociationModel)
            odmLookupTable = ((ODMrOraAssociationModel)model).getLookupTable();
          String query = null;
          // Joins P2, P3 and P4 on item and itemset ids, keeps itemsets where number_of_items=1,
          // and sorts by name. The model name is upper-cased into the table names, so a model
          // "basket" reads DM$P2BASKET.
          if (odmLookupTable == null){
            query = new StringBuffer().append("SELECT attribute_name from \nDM$P2")
                   .append((mod.getName()).toUpperCase()).append(" P2, ")
                   .append("\nDM$P3").append((mod.getName()).toUpperCase()).append(" P3, ")
                   .append("\nDM$P4").append(( mod.getName()).toUpperCase()).append(" P4  ")
                   .append("\nWHERE number_of_items=1 and")
                   .append("\nP3.ITEMSET_ID= P4.ITEMSET_ID and")
                   .append("\nP2.ITEM_ID = P4.ITEM_ID")
                   .append("\nORDER BY attribute_name ASC").toString();
          }else{
            // Wraps the plain query as subquery ids and outer-joins the lookup table on KEY with
            // Oracle's (+) syntax. NVL shows the lookup VALUE when a match exists and the raw name
            // otherwise. The result column is aliased attribute_name, so the read loop works for
            // both queries.
            query = new StringBuffer().append("select \nNVL(cons_lookup.VALUE, ids.attribute_name) attribute_name \nfrom \n(")
                  .append("SELECT attribute_name \nfrom DM$P2").append((mod.getName()).toUpperCase()).append(" P2, ")
                  .append("\nDM$P3").append(( mod.getName()).toUpperCase()).append(" P3, \nDM$P4")
                  .append(( mod.getName()).toUpperCase()).append("  P4 ")
                  .append("WHERE number_of_items=1 and \n")
                  .append("P3.ITEMSET_ID= P4.ITEMSET_ID and \n")
                  .append("P2.ITEM_ID = P4.ITEM_ID\n").append("ORDER BY attribute_name ASC) ids, ")
                  .append("\n").append(odmLookupTable).append(" cons_lookup")
                  .append("\nwhere ids.attribute_name = cons_lookup.KEY(+)").toString();
          }
          conn = DM4JConnectionManager.getDbConnection();
          stmt = conn.createStatement();
          rset = stmt.executeQuery(query);
          int i = 0;
          // Rows are pre-added 1000 at a time. For 2500 names the row count grows from 1000 to
          // 2000 to 3000 as i reaches 1000 and 2000, and the trim below removes the 500 spare
          // rows.
          int batch = 1000;
          addRows(i, batch);
          addColumns(0, 1);

          while (rset.next()) {
            String col1 = rset.getString("attribute_name");
            setData(0, i++, col1);
            if (getRowCount() <= i) {
                addRows(i, batch);
            }
        } // while(rset.next())

        // With no result rows, i is 0 and all 1000 pre-added rows are removed, leaving an empty
        // table.
        int diff = getRowCount() - i;
        if (diff > 0)
            removeRows(i, diff);
        if (stmt != null)
            stmt.close();
        if (rset != null)
            rset.close();
      }catch(Exception error){
        // Logs the thread name and rethrows, so the caller sees the failure; the finally block
        // still releases the JDBC objects.
        System.out.println(new StringBuffer().append("Exception Inside:")
                           .append(Thread.currentThread().getName()).toString());
        throw error;
      } finally {
        // Errors while closing are ignored, so they cannot replace the exception being rethrown or
        // a successful return.
        try{
          if (stmt != null)
              stmt.close();
          if ( rset != null)
            rset.close();
          if( conn != null)
            conn.close();
        }
        catch(Exception ex){
        }
     }
   }
}
