// Stand-in for the chart library's graph: a Swing component that draws its data (from a data source or tabular rows) as a vertical or horizontal bar, line or scatter chart with title, axis titles and legend.
package oracle.dss.graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;

import oracle.dss.dataView.ComponentHandle;
import oracle.dss.dataView.DataComponentHandle;
import oracle.dss.util.DataComponentInfo;
import oracle.dss.util.DefaultErrorHandler;

public class Graph extends JComponent
{
  /** Graph types taken by setGraphType. */
  public static final int VERTICAL_BAR   = 17;
  public static final int HORIZONTAL_BAR = 24;
  public static final int LINE           = 31;
  public static final int SCATTER        = 61;

  private static final Color[] PALETTE =
  {
    new Color(51, 102, 204), new Color(220, 57, 18), new Color(255, 153, 0),
    new Color(16, 150, 24), new Color(153, 0, 153), new Color(0, 153, 198),
    new Color(221, 68, 119), new Color(102, 170, 0), new Color(184, 46, 46),
    new Color(49, 99, 149)
  };

  private DefaultErrorHandler   m_errorHandler;
  private int                   m_graphType = VERTICAL_BAR;
  private boolean               m_rowsAsSeries = true;
  private GraphDataSource       m_dataSource;
  private List                  m_tabularData;
  private CustomToolTipCallback m_toolTipCallback;
  private boolean               m_fitToContainer = true;
  private boolean               m_scatterLines = true;
  private int                   m_displayGroupsLimit = -1;
  private int                   m_autoLayout;
  private int                   m_scrollbarPresence;
  private int                   m_groupTooltipLabelType;

  private Title      m_title = new Title("");
  private Title      m_o1Title = new Title("");
  private Title      m_x1Title = new Title("");
  private Title      m_y1Title = new Title("");
  private Axis       m_x1Axis = new Axis();
  private Axis       m_y1Axis = new Axis();
  private Series     m_series = new Series();
  private LegendArea m_legend = new LegendArea();
  private PFJ        m_pfj = new PFJ();
  private DataMarker m_marker = new DataMarker();
  private ZeroLine   m_zeroLine = new ZeroLine();
  private TickLabel  m_o1TickLabel = new TickLabel();

  // the data as drawn: values[series][group], NaN for none
  private String[]   m_seriesLabels = new String[0];
  private String[]   m_groupLabels = new String[0];
  private double[][] m_values = new double[0][0];
  private Vector     m_imagemap = new Vector();

  public Graph()
  {
    this(new DefaultErrorHandler());
  }

  public Graph(DefaultErrorHandler errorHandler)
  {
    m_errorHandler = errorHandler;
    setBackground(Color.white);
    setOpaque(true);
    setFont(new Font("Dialog", Font.PLAIN, 11));
    setPreferredSize(new Dimension(400, 300));
    setToolTipText("");
  }

  //------------------------------------------------------------ settings

  public void setGraphType(int type)
  {
    m_graphType = type;
    repaint();
  }

  public int getGraphType()
  {
    return m_graphType;
  }

  public void setDataRowShownAsASeries(boolean rowsAsSeries)
  {
    m_rowsAsSeries = rowsAsSeries;
    _rebuild();
  }

  public void setDataSource(GraphDataSource dataSource)
  {
    m_dataSource = dataSource;
    m_tabularData = null;
    _rebuild();
  }

  public GraphDataSource getDataSource()
  {
    return m_dataSource;
  }

  /**
   * The data as rows of three: row label, column label and value. Row labels keep the order in
   * which they first come, column labels the order of their last coming.
   */
  public void setTabularData(List rows)
  {
    m_tabularData = (rows == null) ? null : new Vector(rows);
    m_dataSource = null;
    _rebuild();
  }

  public void setCustomToolTipCallback(CustomToolTipCallback callback)
  {
    m_toolTipCallback = callback;
  }

  public void setAutoLayout(int layout)
  {
    m_autoLayout = layout;
  }

  public void setScrollbarPresenceGroups(int presence)
  {
    m_scrollbarPresence = presence;
  }

  public void setDisplayGroupsLimit(int limit)
  {
    m_displayGroupsLimit = limit;
    repaint();
  }

  public void setGroupTooltipLabelType(int type)
  {
    m_groupTooltipLabelType = type;
  }

  public void setScatterDataLineDisplayed(boolean displayed)
  {
    m_scatterLines = displayed;
    repaint();
  }

  public void setFitToContainer(boolean fit)
  {
    m_fitToContainer = fit;
    revalidate();
  }

  /**
   * The size the chart asks for.
   */
  public Dimension getImageSize()
  {
    return getPreferredSize();
  }

  public void setImageSize(Dimension size)
  {
    if (size != null)
    {
      setPreferredSize(new Dimension(size));
      if (!m_fitToContainer)
        setMinimumSize(new Dimension(size));
    }
    revalidate();
    repaint();
  }

  public int getPresentationWidth()
  {
    return (getWidth() > 0) ? getWidth() : getPreferredSize().width;
  }

  public int getPresentationHeight()
  {
    return (getHeight() > 0) ? getHeight() : getPreferredSize().height;
  }

  /**
   * The number of series drawn.
   */
  public int getDisplaySeries()
  {
    return m_seriesLabels.length;
  }

  public Title getTitle()
  {
    return m_title;
  }

  /**
   * The title of the category axis (along the bars or line points).
   */
  public Title getO1Title()
  {
    return m_o1Title;
  }

  public Title getX1Title()
  {
    return m_x1Title;
  }

  public Title getY1Title()
  {
    return m_y1Title;
  }

  public Axis getX1Axis()
  {
    return m_x1Axis;
  }

  public Axis getY1Axis()
  {
    return m_y1Axis;
  }

  public Series getSeries()
  {
    return m_series;
  }

  public LegendArea getLegendArea()
  {
    return m_legend;
  }

  public PFJ getPFJ()
  {
    return m_pfj;
  }

  public DataMarker getDataMarker()
  {
    return m_marker;
  }

  public ZeroLine getY1ZeroLine()
  {
    return m_zeroLine;
  }

  public TickLabel getO1TickLabel()
  {
    return m_o1TickLabel;
  }

  /**
   * Drops the data and callbacks.
   */
  public void cleanUp()
  {
    m_dataSource = null;
    m_tabularData = null;
    m_toolTipCallback = null;
    _rebuild();
  }

  /**
   * Where the data items lie on the chart as drawn at its present size.
   */
  public Enumeration getImagemapEnumeration(int type)
  {
    int width = Math.max(1, getPresentationWidth());
    int height = Math.max(1, getPresentationHeight());
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    try
    {
      _draw(g, width, height);
    }
    finally
    {
      g.dispose();
    }
    return ((Vector)m_imagemap.clone()).elements();
  }

  //------------------------------------------------------------ data

  private void _rebuild()
  {
    String[] rowLabels;
    String[] columnLabels;
    double[][] cells;
    try
    {
      if (m_dataSource != null)
      {
        int rows = Math.max(0, m_dataSource.getRowCount());
        int columns = Math.max(0, m_dataSource.getColumnCount());
        rowLabels = new String[rows];
        columnLabels = new String[columns];
        cells = new double[rows][columns];
        for (int r = 0; r < rows; r++)
          rowLabels[r] = _text(m_dataSource.getRowLabel(r));
        for (int c = 0; c < columns; c++)
          columnLabels[c] = _text(m_dataSource.getColumnLabel(c));
        for (int r = 0; r < rows; r++)
          for (int c = 0; c < columns; c++)
            cells[r][c] = _number(m_dataSource.getValue(r, c));
      }
      else if (m_tabularData != null)
      {
        Vector rowOrder = new Vector();
        Vector columnOrder = new Vector();
        for (int i = 0; i < m_tabularData.size(); i++)
        {
          Object[] row = (Object[])m_tabularData.get(i);
          String label = _text(row[0]);
          if (!rowOrder.contains(label))
            rowOrder.addElement(label);
        }
        for (int i = m_tabularData.size() - 1; i >= 0; i--)
        {
          Object[] row = (Object[])m_tabularData.get(i);
          String label = _text(row[1]);
          if (!columnOrder.contains(label))
            columnOrder.insertElementAt(label, 0);
        }
        rowLabels = (String[])rowOrder.toArray(new String[rowOrder.size()]);
        columnLabels = (String[])columnOrder.toArray(new String[columnOrder.size()]);
        cells = new double[rowLabels.length][columnLabels.length];
        for (int r = 0; r < cells.length; r++)
          java.util.Arrays.fill(cells[r], Double.NaN);
        for (int i = 0; i < m_tabularData.size(); i++)
        {
          Object[] row = (Object[])m_tabularData.get(i);
          cells[rowOrder.indexOf(_text(row[0]))][columnOrder.indexOf(_text(row[1]))] = _number(row[2]);
        }
      }
      else
      {
        rowLabels = new String[0];
        columnLabels = new String[0];
        cells = new double[0][0];
      }
    }
    catch (RuntimeException e)
    {
      if (m_errorHandler != null)
        m_errorHandler.error("The chart could not read its data: " + e, e);
      rowLabels = new String[0];
      columnLabels = new String[0];
      cells = new double[0][0];
    }
    if (m_rowsAsSeries)
    {
      m_seriesLabels = rowLabels;
      m_groupLabels = columnLabels;
      m_values = cells;
    }
    else
    {
      m_seriesLabels = columnLabels;
      m_groupLabels = rowLabels;
      m_values = new double[columnLabels.length][rowLabels.length];
      for (int s = 0; s < columnLabels.length; s++)
        for (int g = 0; g < rowLabels.length; g++)
          m_values[s][g] = cells[g][s];
    }
    revalidate();
    repaint();
  }

  private static String _text(Object value)
  {
    return (value == null) ? "" : value.toString();
  }

  private static double _number(Object value)
  {
    if (value instanceof Number)
      return ((Number)value).doubleValue();
    if (value != null)
    {
      try
      {
        return Double.parseDouble(value.toString().trim());
      }
      catch (NumberFormatException e)
      {
        // not a number: no value
      }
    }
    return Double.NaN;
  }

  private int _groupCount()
  {
    int groups = m_groupLabels.length;
    return (m_displayGroupsLimit >= 0) ? Math.min(groups, m_displayGroupsLimit) : groups;
  }

  //------------------------------------------------------------ painting

  protected void paintComponent(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g.create();
    try
    {
      _draw(g2, getWidth(), getHeight());
    }
    catch (RuntimeException e)
    {
      if (m_errorHandler != null)
        m_errorHandler.error("The chart could not be drawn: " + e, e);
    }
    finally
    {
      g2.dispose();
    }
  }

  private void _draw(Graphics2D g, int width, int height)
  {
    Vector imagemap = new Vector();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(getBackground());
    g.fillRect(0, 0, width, height);
    g.setFont(getFont());
    FontMetrics fm = g.getFontMetrics();
    Rectangle area = new Rectangle(8, 8, width - 16, height - 16);

    // title on top
    if (m_title.isVisible() && m_title.getText().length() > 0)
    {
      Font old = g.getFont();
      g.setFont(old.deriveFont(Font.BOLD, old.getSize2D() + 3f));
      FontMetrics tfm = g.getFontMetrics();
      g.setColor(Color.black);
      g.drawString(m_title.getText(), area.x + (area.width - tfm.stringWidth(m_title.getText())) / 2,
                   area.y + tfm.getAscent());
      area.y += tfm.getHeight() + 6;
      area.height -= tfm.getHeight() + 6;
      g.setFont(old);
    }

    // legend on the right
    boolean scatter = m_graphType == SCATTER;
    String[] legendLabels = scatter ? _scatterSetLabels() : m_seriesLabels;
    if (m_legend.isVisible() && legendLabels.length > 0)
    {
      int legendWidth = Math.min(_maxWidth(fm, legendLabels, legendLabels.length) + 22, area.width / 3);
      int lx = area.x + area.width - legendWidth;
      int ly = area.y + 4;
      for (int i = 0; i < legendLabels.length && ly + fm.getHeight() < area.y + area.height; i++)
      {
        g.setColor(_color(i));
        g.fillRect(lx, ly + (fm.getHeight() - 10) / 2, 10, 10);
        g.setColor(Color.black);
        g.drawString(_fit(legendLabels[i], fm, legendWidth - 16), lx + 14, ly + fm.getAscent());
        ly += fm.getHeight() + 2;
      }
      area.width -= legendWidth + 8;
    }

    if (area.width < 20 || area.height < 20)
      return;
    // Any graph type other than SCATTER, HORIZONTAL_BAR and LINE is drawn as vertical bars in this
    // stub, while the chart library's Graph draws its other types, such as pie and area charts, as
    // those charts.
    if (scatter)
      _drawScatter(g, area, imagemap);
    else if (m_graphType == HORIZONTAL_BAR)
      _drawBars(g, area, imagemap, false);
    else if (m_graphType == LINE)
      _drawLines(g, area, imagemap);
    else
      _drawBars(g, area, imagemap, true);
    m_imagemap = imagemap;
  }

  /**
   * Bars, one cluster per group; a single group with several series gives each series its own
   * place (and label) along the category axis.
   */
  private void _drawBars(Graphics2D g, Rectangle area, Vector imagemap, boolean vertical)
  {
    FontMetrics fm = g.getFontMetrics();
    int groups = _groupCount();
    int series = m_seriesLabels.length;
    boolean seriesAsCategories = (groups == 1 && series > 1);
    int categories = seriesAsCategories ? series : groups;
    String[] categoryLabels = new String[categories];
    for (int i = 0; i < categories; i++)
      categoryLabels[i] = seriesAsCategories ? m_seriesLabels[i] : m_groupLabels[i];

    double[] range = _range(m_y1Axis, _valuesRange(), true);
    String categoryTitle = m_o1Title.isVisible() ? m_o1Title.getText() : "";
    String valueTitle = m_y1Title.isVisible() ? m_y1Title.getText() : "";

    // room for labels and titles
    int labelRoom = _maxWidth(fm, categoryLabels, categories);
    String[] ticks = _tickLabels(range);
    int tickRoom = _maxWidth(fm, ticks, ticks.length);
    Rectangle plot;
    if (vertical)
    {
      int bottom = fm.getHeight() + 4 + (categoryTitle.length() > 0 ? fm.getHeight() + 4 : 0);
      int left = tickRoom + 8 + (valueTitle.length() > 0 ? fm.getHeight() + 4 : 0);
      plot = new Rectangle(area.x + left, area.y + 4, area.width - left - 4, area.height - bottom - 4);
    }
    else
    {
      int left = Math.min(labelRoom, area.width / 3) + 8 + (categoryTitle.length() > 0 ? fm.getHeight() + 4 : 0);
      int bottom = fm.getHeight() + 4 + (valueTitle.length() > 0 ? fm.getHeight() + 4 : 0);
      plot = new Rectangle(area.x + left, area.y + 4, area.width - left - 8, area.height - bottom - 4);
    }
    if (plot.width < 10 || plot.height < 10)
      return;

    _drawValueAxis(g, plot, range, ticks, vertical);
    _drawTitles(g, area, plot, vertical ? categoryTitle : valueTitle, vertical ? valueTitle : categoryTitle);

    double zero = Math.max(range[0], Math.min(range[1], 0.0));
    double slot = (double)(vertical ? plot.width : plot.height) / Math.max(1, categories);
    int barsPerSlot = seriesAsCategories ? 1 : Math.max(1, series);
    double barWidth = Math.max(1.0, slot * 0.8 / barsPerSlot);
    int labelEvery = _labelEvery(categories, slot, vertical ? labelRoom + 4 : fm.getHeight());
    for (int c = 0; c < categories; c++)
    {
      double slotStart = (vertical ? plot.x : plot.y) + c * slot + slot * 0.1;
      for (int b = 0; b < barsPerSlot; b++)
      {
        int s = seriesAsCategories ? c : b;
        int grp = seriesAsCategories ? 0 : c;
        double value = m_values[s][grp];
        if (Double.isNaN(value))
          continue;
        double from = _scale(zero, range, vertical ? plot.height : plot.width);
        double to = _scale(value, range, vertical ? plot.height : plot.width);
        Rectangle bar;
        if (vertical)
        {
          int top = plot.y + plot.height - (int)Math.round(Math.max(from, to));
          int h = (int)Math.round(Math.abs(to - from));
          bar = new Rectangle((int)Math.round(slotStart + b * barWidth), top,
                              Math.max(1, (int)Math.round(barWidth) - 1), Math.max(1, h));
        }
        else
        {
          int left = plot.x + (int)Math.round(Math.min(from, to));
          int w = (int)Math.round(Math.abs(to - from));
          bar = new Rectangle(left, (int)Math.round(slotStart + b * barWidth), Math.max(1, w),
                              Math.max(1, (int)Math.round(barWidth) - 1));
        }
        g.setColor(_color(s));
        g.fill(bar);
        g.setColor(_color(s).darker());
        g.draw(bar);
        imagemap.addElement(_item(s, grp, value, new Polygon(
          new int[] { bar.x, bar.x + bar.width, bar.x + bar.width, bar.x },
          new int[] { bar.y, bar.y, bar.y + bar.height, bar.y + bar.height }, 4)));
      }
      // category label
      if (c % labelEvery != 0)
        continue;
      g.setColor(Color.black);
      String label = categoryLabels[c];
      if (vertical)
      {
        label = _fit(label, fm, (int)(slot * labelEvery) - 2);
        int center = (int)Math.round(plot.x + c * slot + slot / 2);
        g.drawString(label, center - fm.stringWidth(label) / 2, plot.y + plot.height + fm.getAscent() + 3);
      }
      else
      {
        label = _fit(label, fm, plot.x - area.x - 8 - (categoryTitle.length() > 0 ? fm.getHeight() + 4 : 0));
        int center = (int)Math.round(plot.y + c * slot + slot / 2);
        g.drawString(label, plot.x - 6 - fm.stringWidth(label), center + fm.getAscent() / 2 - 1);
      }
    }
  }

  /**
   * One polyline per series over the groups.
   */
  private void _drawLines(Graphics2D g, Rectangle area, Vector imagemap)
  {
    FontMetrics fm = g.getFontMetrics();
    int groups = _groupCount();
    double[] range = _range(m_y1Axis, _valuesRange(), false);
    String[] ticks = _tickLabels(range);
    int tickRoom = _maxWidth(fm, ticks, ticks.length);
    String xTitle = m_o1Title.getText().length() > 0 ? m_o1Title.getText() : m_x1Title.getText();
    String yTitle = m_y1Title.getText();
    int bottom = fm.getHeight() + 4 + (xTitle.length() > 0 ? fm.getHeight() + 4 : 0);
    int left = tickRoom + 8 + (yTitle.length() > 0 ? fm.getHeight() + 4 : 0);
    Rectangle plot = new Rectangle(area.x + left, area.y + 4, area.width - left - 8, area.height - bottom - 4);
    if (plot.width < 10 || plot.height < 10)
      return;
    _drawValueAxis(g, plot, range, ticks, true);
    _drawTitles(g, area, plot, xTitle, yTitle);
    double step = (groups > 1) ? (double)plot.width / (groups - 1) : 0;
    int labelWidth = _maxWidth(fm, m_groupLabels, groups);
    int labelEvery = _labelEvery(groups, Math.max(step, 1), labelWidth + 6);
    g.setColor(Color.black);
    for (int grp = 0; grp < groups; grp += labelEvery)
    {
      int x = (int)Math.round(plot.x + (groups > 1 ? grp * step : plot.width / 2.0));
      g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
      g.drawString(m_groupLabels[grp], x - fm.stringWidth(m_groupLabels[grp]) / 2,
                   plot.y + plot.height + fm.getAscent() + 4);
    }
    Graphics2D lines = (Graphics2D)g.create();
    lines.clip(new Rectangle(plot.x - 4, plot.y - 4, plot.width + 8, plot.height + 8));
    lines.setStroke(new BasicStroke(2f));
    for (int s = 0; s < m_seriesLabels.length; s++)
    {
      int lastX = 0;
      int lastY = 0;
      boolean hasLast = false;
      lines.setColor(_color(s));
      for (int grp = 0; grp < groups; grp++)
      {
        double value = m_values[s][grp];
        if (Double.isNaN(value))
        {
          hasLast = false;
          continue;
        }
        int x = (int)Math.round(plot.x + (groups > 1 ? grp * step : plot.width / 2.0));
        int y = plot.y + plot.height - (int)Math.round(_scale(value, range, plot.height));
        if (hasLast)
          lines.drawLine(lastX, lastY, x, y);
        lines.fillRect(x - 2, y - 2, 5, 5);
        imagemap.addElement(_item(s, grp, value, _square(x, y, 3)));
        lastX = x;
        lastY = y;
        hasLast = true;
      }
    }
    lines.dispose();
  }

  /**
   * Series come in x/y pairs; each group is one set of points (a line when scatter lines are on).
   */
  private String[] _scatterSetLabels()
  {
    return m_groupLabels.clone();
  }

  private void _drawScatter(Graphics2D g, Rectangle area, Vector imagemap)
  {
    FontMetrics fm = g.getFontMetrics();
    int pairs = m_seriesLabels.length / 2;
    int sets = m_groupLabels.length;
    double[] xRange = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
    double[] yRange = { Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY };
    for (int set = 0; set < sets; set++)
      for (int p = 0; p < pairs; p++)
      {
        double x = m_values[2 * p][set];
        double y = m_values[2 * p + 1][set];
        if (Double.isNaN(x) || Double.isNaN(y))
          continue;
        xRange[0] = Math.min(xRange[0], x);
        xRange[1] = Math.max(xRange[1], x);
        yRange[0] = Math.min(yRange[0], y);
        yRange[1] = Math.max(yRange[1], y);
      }
    double[] xr = _range(m_x1Axis, xRange, false);
    double[] yr = _range(m_y1Axis, yRange, false);
    String[] xTicks = _tickLabels(xr);
    String[] yTicks = _tickLabels(yr);
    int tickRoom = _maxWidth(fm, yTicks, yTicks.length);
    String xTitle = m_x1Title.getText();
    String yTitle = m_y1Title.getText();
    int bottom = fm.getHeight() + 4 + (xTitle.length() > 0 ? fm.getHeight() + 4 : 0);
    int left = tickRoom + 8 + (yTitle.length() > 0 ? fm.getHeight() + 4 : 0);
    Rectangle plot = new Rectangle(area.x + left, area.y + 4, area.width - left - 12, area.height - bottom - 4);
    if (plot.width < 10 || plot.height < 10)
      return;
    _drawValueAxis(g, plot, yr, yTicks, true);
    // x axis ticks
    g.setColor(Color.black);
    for (int i = 0; i < xTicks.length; i++)
    {
      double value = xr[0] + (xr[1] - xr[0]) * i / (xTicks.length - 1);
      int x = plot.x + (int)Math.round(_scale(value, xr, plot.width));
      g.drawLine(x, plot.y + plot.height, x, plot.y + plot.height + 3);
      g.drawString(xTicks[i], x - fm.stringWidth(xTicks[i]) / 2, plot.y + plot.height + fm.getAscent() + 4);
    }
    _drawTitles(g, area, plot, xTitle, yTitle);
    if (m_zeroLine.isVisible() && yr[0] < 0 && yr[1] > 0)
    {
      int y = plot.y + plot.height - (int)Math.round(_scale(0, yr, plot.height));
      g.setColor(m_zeroLine.getLineColor());
      g.drawLine(plot.x, y, plot.x + plot.width, y);
    }
    Graphics2D points = (Graphics2D)g.create();
    points.clip(new Rectangle(plot.x - 4, plot.y - 4, plot.width + 8, plot.height + 8));
    points.setStroke(new BasicStroke(1.5f));
    int markerSize = (m_marker.getMarkerSize() > 0) ? m_marker.getMarkerSize() : 2;
    for (int set = 0; set < sets; set++)
    {
      points.setColor(_color(set));
      int lastX = 0;
      int lastY = 0;
      boolean hasLast = false;
      for (int p = 0; p < pairs; p++)
      {
        double xv = m_values[2 * p][set];
        double yv = m_values[2 * p + 1][set];
        if (Double.isNaN(xv) || Double.isNaN(yv))
        {
          hasLast = false;
          continue;
        }
        int x = plot.x + (int)Math.round(_scale(xv, xr, plot.width));
        int y = plot.y + plot.height - (int)Math.round(_scale(yv, yr, plot.height));
        if (m_scatterLines && hasLast)
          points.drawLine(lastX, lastY, x, y);
        if (!m_scatterLines || m_series.getDefaultMarkerShape() != 0)
          points.fillOval(x - markerSize, y - markerSize, 2 * markerSize + 1, 2 * markerSize + 1);
        imagemap.addElement(_item(set, p, Double.valueOf(yv).doubleValue(), _square(x, y, Math.max(3, markerSize))));
        lastX = x;
        lastY = y;
        hasLast = true;
      }
    }
    points.dispose();
  }

  //------------------------------------------------------------ axes and helpers

  private void _drawValueAxis(Graphics2D g, Rectangle plot, double[] range, String[] ticks, boolean vertical)
  {
    FontMetrics fm = g.getFontMetrics();
    for (int i = 0; i < ticks.length; i++)
    {
      double value = range[0] + (range[1] - range[0]) * i / (ticks.length - 1);
      if (vertical)
      {
        int y = plot.y + plot.height - (int)Math.round(_scale(value, range, plot.height));
        g.setColor(new Color(225, 225, 225));
        g.drawLine(plot.x, y, plot.x + plot.width, y);
        g.setColor(Color.black);
        g.drawString(ticks[i], plot.x - 5 - fm.stringWidth(ticks[i]), y + fm.getAscent() / 2 - 1);
      }
      else
      {
        int x = plot.x + (int)Math.round(_scale(value, range, plot.width));
        g.setColor(new Color(225, 225, 225));
        g.drawLine(x, plot.y, x, plot.y + plot.height);
        g.setColor(Color.black);
        g.drawString(ticks[i], x - fm.stringWidth(ticks[i]) / 2, plot.y + plot.height + fm.getAscent() + 3);
      }
    }
    g.setColor(Color.black);
    g.drawLine(plot.x, plot.y, plot.x, plot.y + plot.height);
    g.drawLine(plot.x, plot.y + plot.height, plot.x + plot.width, plot.y + plot.height);
  }

  /**
   * The title below the plot and the title turned up along its left side.
   */
  private void _drawTitles(Graphics2D g, Rectangle area, Rectangle plot, String bottomTitle, String leftTitle)
  {
    FontMetrics fm = g.getFontMetrics();
    g.setColor(Color.black);
    if (bottomTitle.length() > 0)
      g.drawString(bottomTitle, plot.x + (plot.width - fm.stringWidth(bottomTitle)) / 2,
                   area.y + area.height - fm.getDescent());
    if (leftTitle.length() > 0)
    {
      AffineTransform old = g.getTransform();
      int x = area.x + fm.getAscent();
      int y = plot.y + (plot.height + fm.stringWidth(leftTitle)) / 2;
      g.rotate(-Math.PI / 2, x, y);
      g.drawString(leftTitle, x, y);
      g.setTransform(old);
    }
  }

  private double[] _valuesRange()
  {
    double min = Double.POSITIVE_INFINITY;
    double max = Double.NEGATIVE_INFINITY;
    int groups = _groupCount();
    for (int s = 0; s < m_values.length; s++)
      for (int grp = 0; grp < groups && grp < m_values[s].length; grp++)
        if (!Double.isNaN(m_values[s][grp]))
        {
          min = Math.min(min, m_values[s][grp]);
          max = Math.max(max, m_values[s][grp]);
        }
    return new double[] { min, max };
  }

  /**
   * The axis range: the axis's own limits where they are fixed, else the data's, widened to
   * round numbers (and to 0 for bars).
   */
  private static double[] _range(Axis axis, double[] data, boolean fromZero)
  {
    double min = data[0];
    double max = data[1];
    if (Double.isInfinite(min) || Double.isInfinite(max))
    {
      min = 0;
      max = 1;
    }
    if (fromZero)
    {
      min = Math.min(min, 0);
      max = Math.max(max, 0);
    }
    if (max - min < 1e-12)
    {
      max = min + (Math.abs(min) > 0 ? Math.abs(min) : 1);
    }
    double step = _niceStep((max - min) / 5);
    double lo = Math.floor(min / step) * step;
    double hi = Math.ceil(max / step) * step;
    if (!axis.isAxisMinAutoScaled() && axis.getAxisMinValue() != null)
      lo = axis.getAxisMinValue().doubleValue();
    if (!axis.isAxisMaxAutoScaled() && axis.getAxisMaxValue() != null)
      hi = axis.getAxisMaxValue().doubleValue();
    if (hi <= lo)
      hi = lo + 1;
    return new double[] { lo, hi };
  }

  private static double _niceStep(double rough)
  {
    if (rough <= 0 || Double.isNaN(rough))
      return 1;
    double power = Math.pow(10, Math.floor(Math.log10(rough)));
    double fraction = rough / power;
    double nice = (fraction <= 1) ? 1 : (fraction <= 2) ? 2 : (fraction <= 5) ? 5 : 10;
    return nice * power;
  }

  private static String[] _tickLabels(double[] range)
  {
    int count = 6;
    String[] labels = new String[count];
    java.text.NumberFormat format = java.text.NumberFormat.getNumberInstance();
    double span = range[1] - range[0];
    format.setMaximumFractionDigits(span >= 50 ? 0 : span >= 5 ? 1 : span >= 0.5 ? 2 : 4);
    for (int i = 0; i < count; i++)
      labels[i] = format.format(range[0] + span * i / (count - 1));
    return labels;
  }

  private static double _scale(double value, double[] range, int length)
  {
    return (value - range[0]) / (range[1] - range[0]) * length;
  }

  /**
   * Every how many categories a label fits, or 1 when every label is wanted.
   */
  private int _labelEvery(int categories, double slot, int labelSize)
  {
    if (m_o1TickLabel.getTickLabelSkipMode() == 0 && slot >= 6)
      return Math.max(1, (int)Math.ceil(Math.min(labelSize, 2 * slot) / Math.max(slot, 1)));
    return Math.max(1, (int)Math.ceil(labelSize / Math.max(slot, 1)));
  }

  /**
   * The width of the widest of the first count texts.
   */
  private static int _maxWidth(FontMetrics fm, String[] texts, int count)
  {
    int width = 0;
    for (int i = 0; i < count; i++)
      width = Math.max(width, fm.stringWidth(texts[i]));
    return width;
  }

  private static String _fit(String text, FontMetrics fm, int width)
  {
    if (fm.stringWidth(text) <= width)
      return text;
    int end = text.length();
    while (end > 0 && fm.stringWidth(text.substring(0, end) + "...") > width)
      end--;
    return (end <= 0) ? "" : text.substring(0, end) + "...";
  }

  private Color _color(int index)
  {
    Color color = m_series.getColor(index);
    if (color != null)
      return color;
    if (m_series.getDefaultColor() != null)
      return m_series.getDefaultColor();
    return PALETTE[index % PALETTE.length];
  }

  private static Polygon _square(int x, int y, int half)
  {
    return new Polygon(new int[] { x - half, x + half, x + half, x - half },
                       new int[] { y - half, y - half, y + half, y + half }, 4);
  }

  private static ImagemapComponent _item(int series, int group, double value, Polygon placement)
  {
    DataComponentInfo info = new DataComponentInfo(series, group, Double.valueOf(value));
    return new ImagemapComponent(new DataComponentHandle(info), placement);
  }

  public String getToolTipText(MouseEvent e)
  {
    for (int i = m_imagemap.size() - 1; i >= 0; i--)
    {
      ImagemapComponent item = (ImagemapComponent)m_imagemap.elementAt(i);
      if (!item.getPlacement().contains(e.getPoint()))
        continue;
      ComponentHandle handle = item.getComponentHandle();
      String text = _defaultToolTip(handle);
      return (m_toolTipCallback != null) ? m_toolTipCallback.getToolTipText(text, handle) : text;
    }
    return null;
  }

  private String _defaultToolTip(ComponentHandle handle)
  {
    if (!(handle instanceof DataComponentHandle))
      return null;
    DataComponentInfo info = (DataComponentInfo)((DataComponentHandle)handle).getComponentInfo();
    String value = java.text.NumberFormat.getNumberInstance().format(((Number)info.getValue()).doubleValue());
    if (m_graphType == SCATTER)
      return _label(m_groupLabels, info.getSeries()) + ": " + value;
    return _label(m_seriesLabels, info.getSeries()) + ", " + _label(m_groupLabels, info.getGroup()) + ": " + value;
  }

  private static String _label(String[] labels, int index)
  {
    return (index >= 0 && index < labels.length) ? labels[index] : "";
  }

  //------------------------------------------------------------ parts of the chart

  /**
   * A title: its text and whether it is shown.
   */
  public class Title
  {
    private String  m_text;
    private boolean m_visible = true;

    Title(String text)
    {
      m_text = text;
    }

    public String getText()
    {
      return m_text;
    }

    public void setText(String text)
    {
      m_text = (text == null) ? "" : text;
      repaint();
    }

    public boolean isVisible()
    {
      return m_visible;
    }

    public void setVisible(boolean visible)
    {
      m_visible = visible;
      repaint();
    }
  }

  /**
   * A value axis: its limits, fixed or taken from the data.
   */
  public class Axis
  {
    private boolean m_minAuto = true;
    private boolean m_maxAuto = true;
    private Double  m_min;
    private Double  m_max;

    public void setAxisMinAutoScaled(boolean auto)
    {
      m_minAuto = auto;
      repaint();
    }

    public boolean isAxisMinAutoScaled()
    {
      return m_minAuto;
    }

    public void setAxisMaxAutoScaled(boolean auto)
    {
      m_maxAuto = auto;
      repaint();
    }

    public boolean isAxisMaxAutoScaled()
    {
      return m_maxAuto;
    }

    public void setAxisMinValue(double value)
    {
      m_min = Double.valueOf(value);
      repaint();
    }

    public Double getAxisMinValue()
    {
      return m_min;
    }

    public void setAxisMaxValue(double value)
    {
      m_max = Double.valueOf(value);
      repaint();
    }

    public Double getAxisMaxValue()
    {
      return m_max;
    }
  }

  /**
   * The look of the series: colors by series index, a default color, the marker shape.
   */
  public class Series
  {
    private Hashtable m_colors = new Hashtable();
    private Color     m_defaultColor;
    private int       m_markerShape = 1;

    public void setColor(Color color, int series)
    {
      if (color == null)
        m_colors.remove(Integer.valueOf(series));
      else
        m_colors.put(Integer.valueOf(series), color);
      repaint();
    }

    public Color getColor(int series)
    {
      return (Color)m_colors.get(Integer.valueOf(series));
    }

    public void setDefaultColor(Color color)
    {
      m_defaultColor = color;
      repaint();
    }

    public Color getDefaultColor()
    {
      return m_defaultColor;
    }

    /**
     * 0 draws no markers on lines; any other shape draws them.
     */
    public void setDefaultMarkerShape(int shape)
    {
      m_markerShape = shape;
      repaint();
    }

    public int getDefaultMarkerShape()
    {
      return m_markerShape;
    }
  }

  /**
   * The legend: whether it is shown.
   */
  public class LegendArea
  {
    private boolean m_visible = true;

    public void setVisible(boolean visible)
    {
      m_visible = visible;
      repaint();
    }

    public boolean isVisible()
    {
      return m_visible;
    }
  }

  /**
   * The chart's layout view: shows or hides whole areas.
   */
  public class PFJ
  {
    public LegendArea getLegendArea()
    {
      return m_legend;
    }

    public void setDisplay(Object area, boolean display)
    {
      if (area == m_legend)
        m_legend.setVisible(display);
      else if (area instanceof Title)
        ((Title)area).setVisible(display);
    }
  }

  /**
   * The size of the data markers (0 for the smallest).
   */
  public class DataMarker
  {
    private int m_size;

    public void setMarkerSize(int size)
    {
      m_size = Math.max(0, size);
      repaint();
    }

    public int getMarkerSize()
    {
      return m_size;
    }
  }

  /**
   * The line drawn across the plot at value 0.
   */
  public class ZeroLine
  {
    private boolean m_visible;
    private Color   m_color = Color.gray;

    public void setVisible(boolean visible)
    {
      m_visible = visible;
      repaint();
    }

    public boolean isVisible()
    {
      return m_visible;
    }

    public void setLineColor(Color color)
    {
      m_color = (color == null) ? Color.gray : color;
      repaint();
    }

    public Color getLineColor()
    {
      return m_color;
    }
  }

  /**
   * The labels along the category axis: 0 shows them all where they fit, other modes skip
   * labels that would overlap.
   */
  public class TickLabel
  {
    private int m_skipMode = 1;

    public void setTickLabelSkipMode(int mode)
    {
      m_skipMode = mode;
      repaint();
    }

    public int getTickLabelSkipMode()
    {
      return m_skipMode;
    }
  }
}
