package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.Dimension;
import java.sql.Connection;

import javax.swing.JDialog;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.datasources.DiscretizationLDSDataSource;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.datasources.NormalizeDataSource;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dss.graph.Graph;

/**
 * Shows the histogram of an attribute in a dialog: of the attributes of a binning step (with its
 * spread table), of a data source, or of the data of a normalization (from a table or from the
 * sampled input of an activity). The dialog is shown when it is created.
 */
public class HistogramDialog extends DM4JDialog
{
  private static final int WIDTH  = 700;
  private static final int HEIGHT = 550;

  /**
   * Every constructor sets m_panel and m_graph before show, because isUserCancelled and cleanGraph
   * read them.
   */
  private BaseHistogramPanel m_panel;
  private Graph              m_graph;

  /**
   * The histogram of the attributes of a binning step, in the graph the step keeps.
   */
  public HistogramDialog(JDialog parent, WizardState state, SpreadTable spreadTable, Graph graph)
    throws Exception
  {
    // The first two constructors draw into the graph the caller's step keeps, so cleanGraph clears
    // that shared graph. The others make a Graph of their own.
    super(parent, ResourceUtilities.getUILabel("HISTOGRAM_DIALOG_TITLE"), 5);
    m_graph = graph;
    m_panel = new HistogramPanel(this, state, spreadTable, graph);
    show(m_panel);
  }

  /**
   * The histogram of one attribute of the attributes of a step, in the graph the step keeps; the
   * user may pick another attribute of them.
   */
  public HistogramDialog(JDialog parent, WizardState state, DiscretizationLDSDataSource model,
                         Graph graph, String attributeName) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("HISTOGRAM_DIALOG_TITLE"), 5);
    m_graph = graph;
    m_panel = new AttributeHistogramPanel(this, state, model, graph, attributeName);
    show(m_panel);
  }

  /**
   * The histogram of the attributes of a data source, over the sampled data.
   */
  public HistogramDialog(DM4JDialog parent, Connection connection, DiscretizeDataSource model,
                         SpreadTable spreadTable, String samplingView) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("HISTOGRAM_DIALOG_TITLE"), 5);
    m_graph = new Graph();
    m_panel = new HistogramPanel(this, connection, model, spreadTable, m_graph, samplingView);
    show(m_panel);
  }

  /**
   * The histogram of an attribute of the sampled input of an activity and of its normalizations.
   */
  public HistogramDialog(JDialog parent, Connection connection, boolean hasTarget, String attributeName,
                         String[] attributes, String[] functionNames, ComplexDataStructure sampledCDS,
                         NormalizeDataSource cdsModel, String attributeMapping, String valueMapping,
                         String seqIdMapping) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("HISTOGRAM_DIALOG_TITLE"), 5);
    m_graph = new Graph();
    m_panel = new DataHistogramPanel(this, connection, m_graph, attributeName, attributes, functionNames,
                                     sampledCDS, cdsModel, attributeMapping, valueMapping, seqIdMapping);
    show(m_panel);
  }

  /**
   * The histogram of an attribute of a table and of its normalizations.
   */
  public HistogramDialog(JDialog parent, Connection connection, boolean hasTarget, String attributeName,
                         String[] attributes, String[] functionNames, String schemaName, String tableName,
                         String attributeMapping, String valueMapping, String seqIdMapping,
                         boolean useSingleMetric) throws Exception
  {
    super(parent, ResourceUtilities.getUILabel("HISTOGRAM_DIALOG_TITLE"), 5);
    m_graph = new Graph();
    m_panel = new DataHistogramPanel(this, connection, m_graph, attributeName, attributes, functionNames,
                                     tableName, schemaName, attributeMapping, valueMapping, seqIdMapping,
                                     useSingleMetric);
    show(m_panel);
  }

  /**
   * A panel cancelled while it was being built is never displayed. The caller checks
   * isUserCancelled afterwards.
   */
  private void show(BaseHistogramPanel panel)
  {
    if (!panel.isUserCancelled())
    {
      DialogUtilities.displayDialog(this, panel, new Dimension(WIDTH, HEIGHT), "dm4j_wizard_histogram_html");
    }
  }

  public boolean isUserCancelled()
  {
    // A missing panel counts as cancelled.
    return m_panel == null || m_panel.isUserCancelled();
  }

  /**
   * Shows the attribute of the given name first, instead of the one selected in a spread table.
   */
  private static class AttributeHistogramPanel extends LDSHistogramPanel
  {
    AttributeHistogramPanel(DM4JDialog parent, WizardState state, DiscretizationLDSDataSource model,
                            Graph graph, String attributeName) throws Exception
    {
      super(parent, state, model, graph);
      // loadState reads m_attributeName, so it is stored right after the superclass is built and
      // before jbInit.
      m_attributeName = attributeName;
      jbInit();
    }

    /**
     * With no model nothing is loaded, not even the combo.
     */
    protected void loadState()
    {
      if (m_dataSourcemodel == null)
      {
        return;
      }
      // The row is -1 when no name was given or the model gives -1 for it. In that case only the
      // combo is loaded.
      m_selectedRow = (m_attributeName == null) ? -1 : m_dataSourcemodel.getAttributeRow(m_attributeName);
      if (m_selectedRow != -1)
      {
        // Numeric attributes go through doQtileBinning and others through doTopNBinning. The bin
        // type is read only after that, so it reflects the binning just done.
        if (m_dataSourcemodel.isNumeric(m_selectedRow))
        {
          doQtileBinning();
        }
        else
        {
          doTopNBinning();
        }
        m_BinningType = m_dataSourcemodel.getBinType(m_selectedRow);
        runTimePanelLoad();
      }
      // loadCombo runs even when no attribute row was found.
      loadCombo();
    }
  }

  /**
   * Lets go of the data the graph shows.
   */
  public void cleanGraph()
  {
    // Does nothing when the dialog holds no graph.
    if (m_graph != null)
    {
      m_graph.setDataSource(null);
    }
  }
}
