/*
 * Checks that the apply-source table, once wrapped in a sorter, gives its edit-column editor the
 * descriptor of the row's own build table. The descriptor at model row 0 is B, and only B is
 * marked defined. Sorting by build table name puts A at view row 0. The editor opened at that row
 * must therefore report A's undefined state.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.swing.table.TableCellEditor;

import oracle.dmt.dm4j.StandInDatabase;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.wizard.steps.commonsteps.TableSorter;

import org.junit.Test;

public class ApplySourceTableTest
{
  @Test
  public void sortedRowsChooseTheApplyTableOfTheirOwnTable() throws Exception
  {
    StandInDatabase.connect("APPLY_SORT");
    // the build tables B (apply table chosen) and A, sorted by name: A shows first
    ApplySourceTableModel model = new ApplySourceTableModel();
    Vector descriptors = new Vector();
    descriptors.add(new RelatedApplyTableDescriptor(new Table("U", "B"), new Table("U", "B")));
    descriptors.add(new RelatedApplyTableDescriptor(new Table("U", "A"), new Table("U", "A")));
    model.addTables(descriptors);
    ((RelatedApplyTableDescriptor)descriptors.get(0)).setDefined(true);
    TableSorter sorter = new TableSorter(model);
    sorter.sort(ApplySourceTableModel.BUILD_DATA_COLUMN);
    ApplySourceTable table = new ApplySourceTable(sorter, null);
    TableCellEditor editor = table.getCellEditor(0, ApplySourceTableModel.EDIT_DATA_COLUMN);
    editor.getTableCellEditorComponent(table, null, false, 0, ApplySourceTableModel.EDIT_DATA_COLUMN);
    // False is A's flag; an editor that used model row 0 would read B, which is defined.
    assertEquals(Boolean.FALSE, editor.getCellEditorValue());
  }
}
