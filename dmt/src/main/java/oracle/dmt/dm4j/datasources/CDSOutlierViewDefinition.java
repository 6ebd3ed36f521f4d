/*
 * Outlier view definition whose getView returns the stored m_resultView object unchanged.
 */
package oracle.dmt.dm4j.datasources;

public class CDSOutlierViewDefinition extends OutlierViewDefinition
{
  public CDSOutlierViewDefinition(OutlierDiscretizeDataSource DS, String userSchemaName)
  {
      super(DS, userSchemaName);
  }

  public Object getView()
  {
       return m_resultView;
  }

}
