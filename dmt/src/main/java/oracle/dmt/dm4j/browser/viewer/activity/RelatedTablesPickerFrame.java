/*
 * Fills a picker with one row for each table related to an activity. Each row holds the activity
 * name, the table's relationship to the case table, and its schema and name. It then builds the
 * frame with its titles; relationship turns a relationship type into its label.
 */
package oracle.dmt.dm4j.browser.viewer.activity;

import java.util.Iterator;

import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.activity.data.RelationshipType;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.browser.HyperlinkButton;

/**
 * Lists the tables related to the case table of an activity, with their relationship to it (one
 * to one or one to many); each can be opened in a data viewer.
 */
public class RelatedTablesPickerFrame extends AbstractTablePickerFrame
{
  public RelatedTablesPickerFrame(AbstractActivity activity, HyperlinkButton button)
  {
    Table caseTable = activity.getCaseTable();
    if (activity.getTables() != null)
    {
      for (Iterator it = activity.getTables().iterator(); it.hasNext(); )
      {
        Object item = it.next();
        // Items that are not Tables are skipped, as is the case table itself, so only the other
        // tables get rows.
        if (!(item instanceof Table) || item.equals(caseTable))
          continue;
        Table table = (Table)item;
        addRow(activity.getName(), relationship(table.getRelationship()), table.getSchema(),
               table.getName(), false);
      }
    }
    build(AbstractActivityOptionsDialog.activityLabel("BUILD_RELATED_TABLES_TITLE"),
          AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_ACTIVITY_NAME") +
          " " + activity.getName(),
          AbstractActivityOptionsDialog.activityLabel("ACTIVITY_OUTPUT_DATA_PICKER_ACTIVITY_NAME"),
          button);
  }

  private static String relationship(RelationshipType type)
  {
    // A null type gets the undefined label. A type that is neither one to many nor one to one gets
    // the generic related-tables label.
    if (type == null)
      return AbstractActivityOptionsDialog.activityLabel("TABLE_RELATIONSHIP_RELATION_UNDEF");
    if (type.getTypeValue() == RelationshipType.ONE_TO_MANY)
      return AbstractActivityOptionsDialog.activityLabel("TABLE_RELATIONSHIP_TYPE_1TON");
    if (type.getTypeValue() == RelationshipType.ONE_TO_ONE)
      return AbstractActivityOptionsDialog.activityLabel("TABLE_RELATIONSHIP_TYPE_1TO1");
    return AbstractActivityOptionsDialog.activityLabel("BUILD_RELATED_TABLES");
  }
}
