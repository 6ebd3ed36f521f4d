/*
 * Checks that the related-source table maps sorted view rows back to their own model rows, both
 * when it renders and when it edits the relationship column. sortedTable builds the fixture both
 * tests share: B is added first and marked defined, then sorting by name moves A, which is
 * undefined, to view row 0. The renderer test needs no wizard state. The editor test first
 * connects and moves a build wizard past its data page.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.table.TableCellEditor;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardState;
import oracle.dmt.dm4j.activity.wizard.state.BuildActivityWizardStateTest;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

import org.junit.Test;

public class RelatedSourceTableTest
{
  /** The related tables B (relationship defined) and A, sorted by name: A shows first. */
  static RelatedSourceTable sortedTable(BuildActivityWizardState state)
  {
    RelatedSourceModel model = new RelatedSourceModel();
    Vector tables = new Vector();
    tables.add(new Table("U", "B"));
    tables.add(new Table("U", "A"));
    model.addTables(tables);
    ((RelatedTableDescriptor)model.getTables().get(0)).setDefined(true);
    TableSorter sorter = new TableSorter(model);
    sorter.sort(RelatedSourceModel.NAME_COLUMN);
    // The state may be null, as the renderer test passes it.
    return new RelatedSourceTable(sorter, state);
  }

  @Test
  public void sortedRowsShowTheRelationshipOfTheirOwnTable()
  {
    RelatedSourceTable table = sortedTable(null);
    AbstractButton link = (AbstractButton)table.getCellRenderer(0, RelatedSourceModel.RELATIONSHIP_COLUMN)
      .getTableCellRendererComponent(table, null, false, false, 0, RelatedSourceModel.RELATIONSHIP_COLUMN);
    // The link of A's row, at view 0, asks for a relationship to be defined.
    assertEquals("Define...", link.getText());
  }

  @Test
  public void sortedRowsEditTheRelationshipOfTheirOwnTable() throws Exception
  {
    BuildActivityWizardStateTest.connect("REL_SORT");
    BuildActivityWizardState state = BuildActivityWizardStateTest.chooseData("CUST", "ID", ActivityType.NAIVE_BAYES);
    // leaving the data page makes CUST the case table
    state.getStep(ActivityStepType.DATA_STEP).validate(new Vector());
    // The wizard state is passed to the table so the relationship editor works against a case
    // table.
    RelatedSourceTable table = sortedTable(state);
    TableCellEditor editor = table.getCellEditor(0, RelatedSourceModel.RELATIONSHIP_COLUMN);
    editor.getTableCellEditorComponent(table, null, false, 0, RelatedSourceModel.RELATIONSHIP_COLUMN);
    // False is A's defined flag, read through view row 0.
    assertEquals(Boolean.FALSE, editor.getCellEditorValue());
  }
}
