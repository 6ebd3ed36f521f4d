package oracle.dmt.dm4j.browser.table;

import oracle.bali.ewt.model.SortableTwoDModel;

/**
 * A sortable table model that fills itself from one object of the mining API, such as a model,
 * its settings or a result: load adds the columns and rows and sets the cell values.
 */
public abstract class Dm4jSortableTwoDModel extends SortableTwoDModel
{
  public Dm4jSortableTwoDModel()
  {
    // The model starts without columns or rows; load adds them.
    super();
  }

  /**
   * Fills the model from the object given.
   *
   * @param data the object whose details the model shows
   */
  public abstract void load(Object data) throws Exception;
}
