package oracle.dmt.dm4j.datasources;

import oracle.bali.ewt.model.ArrayOneDModel;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;

/**
* Data source listing the attribute differences between logical data sets. <br>
    *
    */
public class DiffLDSDataSource extends DM4JDataSource {
  /**
   * Number of columns, which is one more than the highest column index below; it sizes both the
   * added columns and the label array.
   */
  protected static final int COLUMN_COUNT = 4;

  /**
   * Column indexes, also used as positions in the label array and as the column argument to
   * getData.
   */
  public static final int NAME = 0;
  public static final int DATA_TYPE = 1;
  public static final int MINING_TYPE = 2;
  public static final int VALIDATION_ACTION = 3;
    
  /**
  * Creates data source<br>
    *
    */
  public DiffLDSDataSource() throws Exception {
    super();
  }

  @Override
    protected void createData() {
  }

  @Override
    protected ArrayOneDModel createColumns() throws Exception {
    addColumns(0, COLUMN_COUNT);
    String[] colLabels = new String[COLUMN_COUNT];
    colLabels[NAME] = ResourceUtilities.getUILabel("DATA_USAGE_ATTRIBUTE_NAME");
    colLabels[DATA_TYPE] = ResourceUtilities.getUILabel("DATA_USAGE_DATA_TYPE");
    colLabels[MINING_TYPE] = ResourceUtilities.getUILabel("DATA_USAGE_MINING_TYPE");
    colLabels[VALIDATION_ACTION] = ResourceUtilities.getUILabel("SYNCRHONIZE_MB_ACTION");

    return new ArrayOneDModel(colLabels);
  }

  /**
   * Counts rows whose action column equals the given label, so callers must pass the same
   * localized label that was stored there. Every row must have a non-null action or this throws.
   */
  private int getAttributeCountByAction(String actionString) {
    int count = 0;
    for (int i = 0; i < getRowCount(); i++) {
      Object action = getData(VALIDATION_ACTION, i);
      if (action.equals(actionString)) {
        count++;
      }
    }

    return count;
  }

  /**
  * Gets the number of dropped attributes related to
  * the difference in logical data sets
    */
  public int getDroppedAttributeCount() {
    return getAttributeCountByAction(ResourceUtilities.getUILabel("SYNCRHONIZE_MB_DROPPED"));
  }

  /**
  * Gets the number of added attributes related to
  * the difference in logical data sets
    */
  public int getAddedAttributeCount() {
    return getAttributeCountByAction(ResourceUtilities.getUILabel("SYNCRHONIZE_MB_ADDED"));
  }
}
