package oracle.dmt.dm4j.activity.wizard.state;

import java.util.Vector;

import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.datasources.DatabaseMetadata;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;
import oracle.dmt.dm4j.wizard.validation.commonsteps.DataStateError;

/**
 * State of the data step of the association rules wizard: the transactional table, its item
 * column and, optionally, a lookup table that gives each item a name and a description.
 */
public class ARDataSourceState extends DataSourceState
{
  private Column m_itemID = null;
  private boolean m_useLookupTable = false;
  private String m_lookupSchemaName = null;
  private String m_lookupTableName = null;
  private String m_lookupItemName = null;
  private String m_lookupItemDescription = null;

  public ARDataSourceState(WizardState parentWizardState, String stepName, StepType stepType)
  {
    super(parentWizardState, stepName, stepType);
    // the baskets are told apart by the columns of the mapping page, not by a unique identifier
    setUsingUniqueIdentifier(false);
  }

  public Column getItemID()
  {
    return m_itemID;
  }

  public void setItemID(Column itemID)
  {
    // Changing the item column after validation marks the step DIRTY so it is checked again. The
    // lookup setters below do not do this.
    if (getState() == StepStateType.VALIDATED)
      setState(StepStateType.DIRTY);
    m_itemID = itemID;
  }

  public boolean isLookupTable()
  {
    return m_useLookupTable;
  }

  public void setUseLookupTable(boolean use)
  {
    m_useLookupTable = use;
  }

  /**
   * The schemas that may hold the lookup table: those the user can see.
   */
  public Vector getLookupSchemaNames()
  {
    return getSchemaNames();
  }

  /**
   * The lookup schema, the selected schema until one is chosen.
   */
  public String getLookupSchemaName()
  {
    // While no lookup schema is set, the lookup follows the selected schema. Setting null restores
    // that fallback.
    return (m_lookupSchemaName == null) ? getSelectedSchemaName() : m_lookupSchemaName;
  }

  public void setLookupSchemaName(String schema)
  {
    m_lookupSchemaName = schema;
  }

  /**
   * The tables and views of the lookup schema; empty if they cannot be read.
   */
  public Vector getLookupTables()
  {
    try
    {
      return DatabaseMetadata.getAccessableTablesAndViews(getparentWizardState().getConnection(),
                                                          getLookupSchemaName());
    }
    catch (Exception e)
    {
      // Any failure reading the metadata yields an empty list, so the lookup table choice is
      // simply empty rather than failing the page.
      e.printStackTrace();
      return new Vector();
    }
  }

  public String getLookupTableName()
  {
    return m_lookupTableName;
  }

  public void setLookupTableName(String table)
  {
    m_lookupTableName = table;
  }

  public String getLookupItemName()
  {
    return m_lookupItemName;
  }

  public void setLookupItemName(String name)
  {
    m_lookupItemName = name;
  }

  public String getLookupItemDesciption()
  {
    return m_lookupItemDescription;
  }

  public void setLookupItemDesciption(String description)
  {
    m_lookupItemDescription = description;
  }

  /**
   * Besides the table checks, an item column is needed.
   */
  public void validate(Vector validations) throws Exception
  {
    super.validate(validations);
    // The item check runs only when the table checks passed, so at most one of these errors is
    // reported at a time. On a table error the state is left as the superclass set it.
    if (!ValidationUtil.validationsContainsErrors(validations) && m_itemID == null)
    {
      validations.add(new StateValidation(DataStateError.VALUE_MAPPING_EMPTY));
      setState(StepStateType.DIRTY);
    }
  }
}
