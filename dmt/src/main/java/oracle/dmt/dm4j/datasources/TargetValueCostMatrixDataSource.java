package oracle.dmt.dm4j.datasources;

import java.util.Vector;

import javax.datamining.data.AttributeDataType;
import javax.datamining.data.CategoryProperty;
import javax.datamining.data.CategorySet;
import javax.datamining.data.CategorySetFactory;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.classification.CostMatrix;
import javax.datamining.supervised.classification.CostMatrixFactory;

import oracle.bali.ewt.model.ArrayOneDModel;

/**
 * 
 *   TargetValueCostMatrixDataSource is data source for cost matrix model. It can be built from a TargetValueDataSource. 
 *   As a default, each row in the matrix consists of one source or default value and all other target values as 
 *   destination values. Datasource contains either zero value for same sources and destinations or value based on relation between 
 *   target values.
 * 
 */
public class TargetValueCostMatrixDataSource extends DM4JDataSource {
  // Array of all target values in the target list.
  private Vector m_targetValues = null; 
  // Target value priors data source.
  private TargetValueDataSource m_prior = null;
  // Cached list of target values.
  private String[] m_columns = null;
  // Source target value for which list of destination values and costs will be generated.
  private String m_selectedTargetValue = null;

  /**
   * With no target list, createColumns and createData dereference a null vector, so one must be
   * supplied before the model is built.
   */
  public TargetValueCostMatrixDataSource() {
    this((Vector) null);
  }

  public TargetValueCostMatrixDataSource(Vector targetValues) {
    super((Connection) null);
    m_targetValues = targetValues;
  }

  public TargetValueCostMatrixDataSource(TargetValueDataSource prior) {
    this(prior, null);
  }

  public TargetValueCostMatrixDataSource(TargetValueDataSource prior, String selectedTargetValue) {
    super((Connection) null);
    // Column 0 of the prior source holds the target values, so the matrix rows and columns follow
    // the prior's row order.
    m_targetValues = prior.getAttributes(0);
    m_prior = prior;
    m_selectedTargetValue = selectedTargetValue;
  }

  /**
   * setCostMatrix copies the values of the given cost matrix into this datasource.
   **/
  public void setCostMatrix(CostMatrix costMatrix) throws Exception {
    try {
      // The matrix is square, so the row count also bounds the columns; m_columns must already be
      // filled by createColumns or clone.
      int size = getRowCount();
      for (int r = 0; r < size; r++) {
        for (int c = 0; c < size; c++) {
          // setData takes the column first, so cell (c, r) holds the cost of actual value
          // m_columns[r] predicted as m_columns[c].
          setData(c, r, costMatrix.getValue(m_columns[r], m_columns[c]));
        }
      }
    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
    Returns column names for the current state of the repository.
    */
  protected ArrayOneDModel createColumns() throws Exception {
    return createColumnsFromDefault();
  }

  /**
    Creates column names for the default values.
    */
  private ArrayOneDModel createColumnsFromDefault() throws Exception {
    //reset the column cache
    int size = m_targetValues.size();
    // Columns are added before m_columns is rebuilt, so the cache always matches the column model
    // returned here.
    addColumns(0, size);
    m_columns = new String[size];
    for (int i = 0; i < size; i++)
      m_columns[i] = (String) m_targetValues.get(i);
    return new ArrayOneDModel(m_columns);
  }

  /**
    Creates the data objects populating the model.
    */
  protected void createData() throws java.sql.SQLException {
    createDataFromDefault();
  }

  /**
    Creates the data objects populating the model based on the default value.
    If selected target value is defined then generate list of destination values and costs for the source value.
    */
  private void createDataFromDefault() throws java.sql.SQLException {
    // Rows are added up front so every setData below addresses an existing row.
    int size = m_targetValues.size();
    addRows(0, size);
    for (int row = 0; row < size; row++) {
      // Without a prior source every off-diagonal cost stays 1 and the diagonal stays 0.
      double value = 1;
      int targetCountTotal, targetCount = 0;
      String targetValue = (String) m_targetValues.get(row);
      if (m_prior != null) {
        targetCountTotal = m_prior.getTargetCountTotal();
        for (int c = 0; c < size; c++) {
          // With a selected value, its row uses only its own count, while every other row sums the
          // counts of all values except the selected one.
          if (m_selectedTargetValue != null) {
            String target = (String) m_prior.getData(TargetValueDataSource.TARGET_VALUE, c);
            int count = ((Integer) m_prior.getData(TargetValueDataSource.TARGET_VALUE_COUNT, c)).intValue();
            // Row equals the selected value: stop at that value's own count.
            if (m_selectedTargetValue.compareTo(targetValue) == 0) {
              if (target.compareTo(m_selectedTargetValue) == 0) {
                targetCount = count;
                break;
              }
            } else {
              // Other rows accumulate all non-selected counts, so each of those rows gets the same
              // cost.
              if (target.compareTo(m_selectedTargetValue) != 0)
                targetCount += count;
            }
          } else {
            String target = (String) m_prior.getData(TargetValueDataSource.TARGET_VALUE, c);
            int count = ((Integer) m_prior.getData(TargetValueDataSource.TARGET_VALUE_COUNT, c)).intValue();
            if (target.compareTo(targetValue) == 0) {
              targetCount = count;
              break;
            }
          }
        }
        // Cost is total over count; with total 100 and count 20 the cost is 5.0. If targetCount is
        // 0 the integer total divided as a double gives Infinity or NaN instead of an exception.
        value = (double) targetCountTotal / targetCount;
      } else {
        value = 1;
      }
      for (int column = 0; column < size; column++) {
        try {
          // The diagonal is always 0, meaning a correct prediction costs nothing.
          setData(column, row, new Double(row != column ? value : 0));
        } catch (Exception ex) {
        }
      }
    }
  }
  
  /**
   * Clones the passed TargetValueCostMatrixDataSource.
   *
   * @param clone TargetValueCostMatrixDataSource to clone.
   */
  public void clone(TargetValueCostMatrixDataSource clone) {
    // The clone is assumed square, so the column count also serves as the row count.
    int columnCount = clone.getColumnCount();
    addColumns(0, columnCount);
    m_columns = new String[columnCount];
    ArrayOneDModel cloneSource = ((TargetValueCostMatrixDataSource)clone).getColumnDataSource();
    for (int i = 0; i < columnCount; i++)
        m_columns[i] = (String) cloneSource.getData(i);
    // The column model is replaced directly rather than through createColumns, so the clone keeps
    // the source labels.
    m_columnModel = new ArrayOneDModel(m_columns);
    int cloneRowCount = columnCount;
    addRows(0, cloneRowCount);
    for(int r = 0; r < cloneRowCount; ++r)
    {
        for(int c = 0; c < columnCount; ++c)
        {
            Double value = (Double)clone.getData(c, r);
            setData(c, r, new Double(value.doubleValue()));
        }
    }
  }

  /** fill extenal cost matrix with values from datasource **/
  private void fillCostMatrix(CostMatrix costMatrix) {
    try {
      int size = getRowCount();
      for (int r = 0; r < size; r++) {
        for (int c = 0; c < size; c++) {
          // Rows map to actual values and columns to predicted values, mirroring setCostMatrix.
          Double value = (Double) getData(c, r);
          costMatrix.setValue(m_columns[r], m_columns[c], value);
        }
      }
    } catch (Exception ex) {
    }
  }

  /**
   * generateCostMatrix creates a cost matrix filled with the values of this datasource.
   **/
  public CostMatrix generateCostMatrix(Connection dmConnection) throws Exception {
    CostMatrix costMatrix = null;
    try {
      CategorySetFactory csFactory = (CategorySetFactory) dmConnection.getFactory("javax.datamining.data.CategorySet");
      CostMatrixFactory cmFactory = (CostMatrixFactory) dmConnection.getFactory("javax.datamining.supervised.classification.CostMatrix");
      ArrayOneDModel columnDataSource = getColumnDataSource();
      
      // Every column label becomes a valid string category, and the matrix is created over that
      // set before it is filled.
      CategorySet categorySet = csFactory.create(AttributeDataType.stringType);
      int size = columnDataSource.getItemCount();
      for (int i=0; i<size; ++i) {
        String strCa = (String)columnDataSource.getData(i);
        CategoryProperty prop = CategoryProperty.valid;
        categorySet.addCategory(strCa, prop);
      }
      costMatrix = cmFactory.create(categorySet);
      fillCostMatrix(costMatrix);
      return costMatrix;
    } catch (Exception ex) {
      throw ex;
    }
  }
  
  public void syncrhonizeCostMatrix(TargetValueCostMatrixDataSource sourceDataSource) {
  }
}
