package oracle.dmt.dm4j.wizard.steps.commonsteps;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.sql.Connection;

import javax.swing.JFrame;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.datasources.DiscretizeDataSource;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dss.graph.Graph;

/**
 * A window that shows the histogram of the attributes of a data summary, over the sampled data.
 * The caller shows it unless the user cancelled the reading of the histogram data.
 */
public class HistogramFrame extends JFrame
{
  private HistogramPanel m_panel;

  public HistogramFrame(Frame owner, DiscretizeDataSource model, SpreadTable spreadTable,
                        String samplingView) throws Exception
  {
    super(ResourceUtilities.getUILabel("HISTOGRAM_DIALOG_TITLE"));
    // The frame takes its connection from the connection manager, not from the caller.
    Connection connection = DM4JConnectionManager.getDbConnection();
    m_panel = new HistogramPanel(this, connection, model, spreadTable, new Graph(), samplingView);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(m_panel, BorderLayout.CENTER);
    // Closing disposes the frame instead of hiding it.
    setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    // Same 700 by 550 pixel size as HistogramDialog.
    setSize(700, 550);
  }

  public boolean isUserCancelled()
  {
    return m_panel.isUserCancelled();
  }
}
