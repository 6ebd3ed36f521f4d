/*
 * Keeps the table model of one wizard step, in which each descriptor pairs a build table with the
 * table chosen to replace it. validate checks that every descriptor is defined and sets the step
 * VALIDATED or DIRTY. postValidate then copies joins and column details onto the chosen tables.
 * Depending on the parent wizard, it either rebuilds the supplementals step's table model or loads
 * target values into the target value step. Each of these paths opens its own connection and
 * closes it in a finally block.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.sql.Connection;
import java.util.Iterator;
import java.util.Vector;

import javax.datamining.MiningObject;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.regression.RegressionModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.ApplySourceTableModel;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedApplyTableDescriptor;
import oracle.dmt.dm4j.activity.wizard.steps.SupplementalsTableModel;
import oracle.dmt.dm4j.activity.wizard.validation.RelatedSourceStateError;
import oracle.dmt.dm4j.datasources.TargetValueDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State of the step of the apply and test activity wizards that pairs every table of the build
 * activity with the table the new activity reads in its place.
 */
public class ApplyDataSourceState extends WizardStepState
{
  private ApplySourceTableModel m_dataSource = null;

  public ApplyDataSourceState(WizardState wizardState, String stepName, StepType stepType)
  {
    super(wizardState, stepName, stepType);
  }

  public void setDataSource(ApplySourceTableModel dataSource)
  {
    m_dataSource = dataSource;
  }

  public ApplySourceTableModel getDataSource()
  {
    return m_dataSource;
  }

  /**
   * The table descriptors (RelatedApplyTableDescriptor), with the chosen tables.
   */
  public Vector getTableDescriptors()
  {
    // With no model set, this returns an empty vector, so validate finds nothing undefined and
    // postValidate works on no tables.
    return (m_dataSource == null) ? new Vector() : m_dataSource.getTables();
  }

  public void load() throws Exception
  {
    setState(StepStateType.LOADED);
  }

  /**
   * Every table of the build activity needs its table for the new activity.
   */
  public void validate(Vector validations) throws Exception
  {
    for (Iterator it = getTableDescriptors().iterator(); it.hasNext(); )
    {
      RelatedApplyTableDescriptor desc = (RelatedApplyTableDescriptor)it.next();
      // Only one error is added, at the first undefined descriptor, however many are undefined.
      if (!desc.isDefined())
      {
        validations.add(new StateValidation(RelatedSourceStateError.RELATED_TABLES_NOT_DEFINED));
        break;
      }
    }
    // This checks the whole vector, so errors already in it from earlier checks also leave the
    // step DIRTY.
    if (!ValidationUtil.validationsContainsErrors(validations))
      setState(StepStateType.VALIDATED);
    else
      setState(StepStateType.DIRTY);
  }

  /**
   * The chosen tables take over the joins and column details of the build tables; in the apply
   * wizard their columns are offered as supplemental columns, none chosen yet.
   */
  public boolean postValidate(Vector validations) throws Exception
  {
    Vector descriptors = getTableDescriptors();
    // This runs before getApplyTables below, so the tables read there carry the copied joins and
    // column details.
    ActivityUtils.prepareApplyDataSources(descriptors);
    if (getparentWizardState() instanceof ApplyActivityWizardState)
    {
      SupplementalsState ss =
        (SupplementalsState)getparentWizardState().getStep(ActivityStepType.SUPPLEMENTALS_STEP);
      if (ss != null)
      {
        Vector suppTables = new Vector();
        Connection conn = null;
        try
        {
          conn = DM4JConnectionManager.getDbConnection();
          Vector applyTables = ActivityUtils.getApplyTables(descriptors);
          // the copied columns get aliases apart from those of the columns the model reads
          ss.getAliasMappings().clear();
          ActivityUtils.updateUniqueAliasMappings(ss.getAliasMappings(), applyTables);
          // Transactional tables are skipped, so only columns of the other tables are offered as
          // supplementals.
          for (int i = 0; i < applyTables.size(); i++)
          {
            Table t = (Table)applyTables.get(i);
            if (t.isTransactionalRelationship())
              continue;
            // A fresh descriptor is read from the database for each table and updated from the
            // chosen one. Its inputs are then cleared, so no column starts out chosen.
            Table descr = ActivityUtils.getTableDescriptor(conn, t.getSchema(), t.getName());
            descr.update(t, false);
            descr.clearAllInputs();
            for (Iterator c = descr.getColumns().values().iterator(); c.hasNext(); )
              ActivityUtils.generateUniqueAlias((Column)c.next(), ss.getAliasMappings(), new Integer(1));
            suppTables.add(descr);
          }
        }
        finally
        {
          // The connection is closed even when reading a descriptor fails; that exception then
          // leaves the method before the supplementals step is touched.
          if (conn != null)
            conn.close();
        }
        // Each post-validation replaces the supplementals step's model and sets that step
        // INCONSISTENT, so its earlier choices are not kept.
        ss.setSupplementalsTableModel(new SupplementalsTableModel(0, suppTables));
        ss.setState(StepStateType.INCONSISTENT);
      }
    }
    else if (getparentWizardState() instanceof TestActivityWizardState)
    {
      loadTargetValues(ActivityUtils.findCaseTable(ActivityUtils.getApplyTables(descriptors)));
    }
    // Every path that does not throw returns true.
    return true;
  }

  /**
   * The values of the model's target in the chosen test case table go to the target value step.
   */
  private void loadTargetValues(Table caseTable) throws Exception
  {
    TargetValueState tvs =
      (TargetValueState)getparentWizardState().getStep(ActivityStepType.TARGET_VALUE_STEP);
    ChooseBuildActivityState source =
      (ChooseBuildActivityState)getparentWizardState().getStep(ActivityStepType.ACTIVITY_STEP);
    MiningObject model = source.getMiningModel();
    String target = null;
    // Only classification and regression models give a target name; any other model leaves target
    // null.
    if (model instanceof ClassificationModel)
      target = ((ClassificationModel)model).getTargetAttributeName();
    else if (model instanceof RegressionModel)
      target = ((RegressionModel)model).getTargetAttributeName();
    // A missing target value step, a case table that findCaseTable could not find, or a missing
    // target all return without loading anything.
    if (tvs == null || caseTable == null || target == null)
      return;
    javax.datamining.resource.Connection dmConn = null;
    try
    {
      dmConn = DM4JConnectionManager.getConnection();
      TargetValueDataSource values =
        new TargetValueDataSource(dmConn, caseTable.getSchema(), caseTable.getName(), target);
      // run executes synchronously here. A failure it records is rethrown, so the target value
      // step keeps its old values.
      values.run();
      if (values.getException() != null)
        throw values.getException();
      tvs.setTargetValues(values);
    }
    finally
    {
      // The data mining connection is closed whether or not loading succeeded.
      if (dmConn != null)
        dmConn.close();
    }
  }
}
