package oracle.dmt.dm4j.wizard.steps.transformsteps;

import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;

/**
 * Name step of the normalize wizard: the name and comment of the view it creates. Its state is
 * a table or view name state (the normalize data step reads it as one), but the normalization is
 * always a view, so the page offers no choice of a table.
 */
public class NormalizeNamePanel extends ViewNamePanel
{
  public NormalizeNamePanel(TableViewNameState state) throws Exception
  {
    super(state);
    // Set before the controls are hidden, so the state never holds a table choice the user cannot
    // see or change.
    state.setCreateTable(false);
    lblCreateHeader.setVisible(false);
    optCreateTable.setVisible(false);
    optCreateView.setVisible(false);
  }
}
