/*
 * Shows the rules of a classification model in a grid and, when one row is selected, writes that
 * rule as IF/THEN text into a read-only text area below the grid. The constructor reads the
 * algorithm settings, builds the widgets in jbInit and then calls runTimePanelLoad, which fetches
 * the model's transparency tables, sets or clears a binning build transformation on the model,
 * loads the table, and installs column painters and a selection manager. Selection changes reach
 * vetoableChange, which calls setDetailText; that method turns each predicate into text through
 * getSimplePredicateString. The export button hands the same rules table to an export dialog.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.VetoableChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.datamining.base.AlgorithmSettings;
import javax.datamining.resource.Connection;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.classification.ClassificationSettings;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.grid.GeneralGridSelectionManager;
import oracle.bali.ewt.grid.Grid;
import oracle.bali.ewt.selection.TwoDSelection;
import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JNumericFormat;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.DM4JTruncatingNumberFormatPainter;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.IconManager;
import oracle.dmt.dm4j.browser.table.Dm4jSpreadTableExcelAdapter;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.export.ExportDialog;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.transform.binning.OraBinningTransformFactory;
import oracle.dmt.jdm.transform.binning.OraBinningTransformImpl;

public class ABNRulesPanel extends GriddedPanel implements VetoableChangeListener {
    
  ClassificationModel m_model = null;
  RulesTable                   m_rulesTable = null;
  JTextArea                     m_ruleDetail = null;
  JScrollPane                   m_rulesScrollPane = new JScrollPane();
  /**
   * True exactly when runTimePanelLoad found transparency tables for the model, that is when
   * m_xformTables is non-null.
   */
  boolean                       m_isTransformed = false;
  /**
   * Filled by runTimePanelLoad; the "XBINC" and "XBINN" entries give the name and view that
   * updateMiningModelBuildTransformation passes to the binning transform factory.
   */
  Hashtable                     m_xformTables = null;
  AlgorithmSettings m_algSetting;
  
  public ABNRulesPanel(LeafNodeData d) {
    super();
    m_model = (ClassificationModel)d.getOdmObject();
    boolean singleFeature=false;
    // If the build settings cannot be read, the stack trace is printed and the single-feature flag
    // is looked up by model name through DMEMetadata instead; a failure there is printed as well.
    try{
      m_algSetting = ((ClassificationSettings)m_model.getBuildSettings()).getAlgorithmSettings();
    }
    catch(Exception ex){
      ex.printStackTrace();
      try{
        if(DMEMetadata.isABNModelSingleFeature(m_model.getName())){
          singleFeature=true;
        }
      } 
      catch(Exception ex1){
        ex1.printStackTrace();
      }
     }
    // jbInit must run first because it creates m_rulesTable, which runTimePanelLoad loads; an
    // exception from either call is printed and the panel keeps whatever was built by then.
    try {
      jbInit();
      runTimePanelLoad(d);
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }
  
  public String getHelpId() {
    return "ABN_MODEL";
  }
  
  /**
   * Row counter trace: the title label and export button share row 0, the rules scroll pane goes
   * on row 1, the bare increment skips row 2, the detail label takes row 3 and the detail text
   * area row 4.
   */
  private void jbInit() throws Exception {
    BrowserUtils.getBundleInstance();

    int rn = 0;
    JLabel ll = new JLabel();
    ll.setText(DM4JResourceUtilities.getUIString("CLASS_RULES_RULES"));
    addAnchoredComponent(ll,TOPLABELITEMINSETS, rn, 0, 1, 1, GridBagConstraints.NORTHWEST);
    
    m_rulesTable = new RulesTable(m_model);
    
    JButton exportRulesButton = new JButton(IconManager.createIcon(
      "oracle/dmt/dm4j/browser/resource/images/save.gif"));      
    exportRulesButton.setToolTipText(DM4JResourceUtilities.getUIString("COMMON_EXPORT"));
    // The dialog is opened with no parent and exports the rules table only when the user did not
    // cancel; any exception is printed and not shown to the user.
    exportRulesButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          BrowserUtils.getBundleInstance();
          ExportDialog ed = new ExportDialog(null,
            DM4JResourceUtilities.getUIString("EXPORT_TITLE"));
          if (!ed.isCancelled()) {
            ed.export(m_rulesTable);
          }
                }
                catch(Exception ex) {
                  ex.printStackTrace();
                }
            }
        });    
    JPanel rulePanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    rulePanel.add(exportRulesButton);
    
    addAnchoredComponent(rulePanel, MIDLABELITEMINSETS, rn++, 1, 1, 1, GridBagConstraints.NORTHEAST);
    
    m_rulesScrollPane.getViewport().add(m_rulesTable);
    m_rulesScrollPane.setPreferredSize(null);
    addFilledComponent(m_rulesScrollPane, MIDLABELITEMINSETS, rn++, 0, 2, 2, 1);
    
    rn++;
    JLabel label2 = new JLabel();
    label2.setText(DM4JResourceUtilities.getUIString("COMMON_RULE_DETAIL"));
    addFilledComponent(label2, TOPLABELITEMINSETS, rn++, 0, 1, 1, GridBagConstraints.HORIZONTAL);
    m_ruleDetail = new JTextArea();
    m_ruleDetail.setEditable(false);
    m_ruleDetail.setLineWrap(true);
    m_ruleDetail.setWrapStyleWord(true);
    JScrollPane jsp = new JScrollPane();
    jsp.getViewport().add(m_ruleDetail);
    addFilledComponent(jsp, MIDLABELITEMINSETS, rn++, 0, 2, 2, 1);    
  }
  
  /**
   * The model's build transformation is always cleared first, so when no transparency tables exist
   * or creating the transform fails the model is left with none rather than an earlier one.
   */
  private void updateMiningModelBuildTransformation(boolean isTransformed) {
    /* reset the model transformation */
    try {
      ((oracle.dmt.jdm.base.OraModel)m_model).setBuildTransformation(null);
    }
    catch (Exception e) {
      /* ignored */
    }

    if (isTransformed && (null != m_xformTables)) {  
      Connection con = null;
      try {
        // The connection is opened only for the factory lookup and is closed in the finally block
        // whether or not the transform was created.
        con = DM4JConnectionManager.getConnection();

        String xformName = (String)m_xformTables.get("XBINC");
        String xformView = (String)m_xformTables.get("XBINN");
        
        OraBinningTransformFactory xformFactory = 
          (OraBinningTransformFactory)con.getFactory("oracle.dmt.jdm.transform.binning.OraBinningTransform");

        OraBinningTransformImpl _bt = (OraBinningTransformImpl)xformFactory.create(null, 
            null,
            false,
            xformName,
            xformView);

        /* set the model transformation */
        ((oracle.dmt.jdm.base.OraModel)m_model).setBuildTransformation(_bt);
      }
      catch (Exception e) {
        /* ignored */
      }
      finally {
        if (con != null)
          try { con.close(); } catch (Exception e) {}
      }
    }
  }
  
  private void runTimePanelLoad(LeafNodeData d) throws Exception  {
    // The node's model is read again here, so m_model matches the node this load was called with.
    m_model = (ClassificationModel)d.getOdmObject();
    
    m_xformTables = null;
    
    java.sql.Connection dbcon = null;
    // Any failure while fetching the tables is ignored and leaves m_xformTables null, which marks
    // the model as not transformed below.
    try { 
      dbcon = DM4JConnectionManager.getDbConnection();
      DMEMetadata dmeMetadata = DMEMetadata.getInstance();
      m_xformTables = dmeMetadata.getTransparencyTables(dbcon, null, m_model.getName());
    }
    catch (Exception e) {
      /* ignored */
    }
    finally {
      if (null != dbcon)
        try { dbcon.close(); } catch (Exception e) {}
    }

    if (m_xformTables != null)
      m_isTransformed = true;
    else
      m_isTransformed = false;
    
    // The model's build transformation is set or cleared before the rules table is loaded.
    updateMiningModelBuildTransformation(m_isTransformed);
    
    m_rulesTable.load();
    Grid grid = m_rulesTable.getGrid();
    GeneralGridSelectionManager gsm = 
        new GeneralGridSelectionManager(0, 1, 0);

    /*add number painters to the grid*/
    java.text.NumberFormat format_nm1 = DM4JNumericFormat.getInstance(false,
        DM4JNumericFormat.CONFIDENCE_MAX_FRACTION, DM4JNumericFormat.CONFIDENCE_MIN_FRACTION);
    DM4JTruncatingNumberFormatPainter format_painter1 = new DM4JTruncatingNumberFormatPainter(format_nm1);
    java.text.NumberFormat format_nm2 = DM4JNumericFormat.getInstance(false,
        DM4JNumericFormat.SUPPORT_MAX_FRACTION, DM4JNumericFormat.SUPPORT_MIN_FRACTION);
    DM4JTruncatingNumberFormatPainter format_painter2 = new DM4JTruncatingNumberFormatPainter(format_nm2);
     grid.setColumnPainter(3, format_painter1);
     grid.setColumnPainter(4, format_painter2);

     grid.setGridSelectionManager(gsm);
    // Registering this panel makes every selection change on the grid arrive at vetoableChange.
    gsm.addVetoableChangeListener(this);
    new Dm4jSpreadTableExcelAdapter(m_rulesTable);
  }
  
  /**
   * Builds "IF", the antecedent, a blank line, "THEN" and the consequent; it returns without
   * touching the text area when the row has no rule or either predicate array is null, so the
   * previous detail text then remains.
   */
  private void setDetailText(int row) {
    Rule rule = m_rulesTable.getMiningRule(row);
    
    if (rule == null) {
      return;
    }
    
    final String IFTAG = "COMMON_RULES_IF";
    final String THENTAG = "COMMON_RULES_THEN";
    String ifText = DM4JResourceUtilities.getUIString(IFTAG);
    String thenText = DM4JResourceUtilities.getUIString(THENTAG);
    
    String antecedentText = ifText + "\n";
    StringBuffer antecedentSB = new StringBuffer();
    try {
      CompoundPredicate ant = (CompoundPredicate)rule.getAntecedent();
      SimplePredicate [] simpPredicates = (SimplePredicate []) ant.getPredicates();
		
      if (simpPredicates == null) {
        return;
      }

      //Predicates on the same attribute are joined with AND
	 Hashtable predHash=new Hashtable();
	      for (int i = 0; i < simpPredicates.length; i++) {
		  StringBuffer simplePredicateString = new StringBuffer();
		  simplePredicateString = getSimplePredicateString(simpPredicates[i]);
               String key =simpPredicates[i].getAttributeName();
               // The first buffer seen for an attribute is stored as the map value itself, so
               // later predicates on that attribute are appended to that same buffer.
               StringBuffer sbuff = (StringBuffer)predHash.get(key);
                if( sbuff == null  )
		    predHash.put(key,simplePredicateString);
                else 
		    sbuff.append(" AND ").append(simplePredicateString);
            }
      Enumeration ebn=predHash.keys();
      while(ebn.hasMoreElements() ){
        StringBuffer simplePredicateString=(StringBuffer) predHash.get((String)ebn.nextElement());
        if(0==antecedentSB.length())
           antecedentSB.append(simplePredicateString.toString());
        else
	  antecedentSB. append(" AND " ).append(simplePredicateString.toString());

      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    antecedentText += antecedentSB.toString();
    antecedentText += "\n\n";
    antecedentText += thenText + "\n";
    
    String consequentText = "";
    try {
      CompoundPredicate cons = (CompoundPredicate)rule.getConsequent();
      SimplePredicate [] simpPredicates = 
          (SimplePredicate [])cons.getPredicates();
      
      if (simpPredicates == null) {
        return;
      }
      
      // Consequent predicates keep their array order, with " AND " after each one except the last;
      // for example two predicates give "p1 AND p2".
      for (int i = 0; i < simpPredicates.length; i++) {
        StringBuffer simplePredicateString = new StringBuffer();
        simplePredicateString = getSimplePredicateString(
            simpPredicates[i]);
        if (i < simpPredicates.length -1) {
          simplePredicateString.append(" AND ");
        }
        
        consequentText = consequentText + simplePredicateString.toString();
      }
    }
    catch (Exception ex) {
      System.out.println("Error printing Consequent");
    }
    
    String text = antecedentText + consequentText;
    
    m_ruleDetail.setText(text);
  }
  
  /**
   * Used to get one SimplePredicate in if clause of a Rule.
   *
   * @param sp a SimplePredicate object
   * @return a string representation of the predicate
   */
  public static StringBuffer getSimplePredicateString(SimplePredicate sp) {
    // Numeric predicates give "name OPERATOR value"; categorical ones give "name OPERATOR "
    // followed by the categories joined by commas with no spaces, for example "C op a,b", or only
    // "name OPERATOR " when the category array is null.
    StringBuffer simplePredicate = new StringBuffer();
    
    if (sp.isNumericalValue())
    {
      String str = sp.getAttributeName() + " " + sp.getComparisonOperator().name() + " " + sp.getNumericalValue();
      simplePredicate.append(str);
    } else {
      String str = sp.getAttributeName() + " " + sp.getComparisonOperator().name() + " ";
      simplePredicate = new StringBuffer(str);
      Object[] categories = sp.getCategoryValues();
      if (categories != null) {
        for (int i = 0; i < categories.length; i++) {
          simplePredicate.append(categories[i]);
          if (i != categories.length - 1) {
            simplePredicate.append(",");
          }
        }
      } else {
        return simplePredicate;
      }
    }
    
    return simplePredicate;
  }
  
  /**
   * Never vetoes a selection; it compares the single selected row of the old and new selections
   * and rebuilds the detail text only when that row changed.
   */
  public void vetoableChange(PropertyChangeEvent e) {
    TwoDSelection old = (TwoDSelection)e.getOldValue();
    TwoDSelection newSel = (TwoDSelection)e.getNewValue();
    int row =  newSel.getSingleRow();
    
    /* if there is a selection change */
    if (row != old.getSingleRow()) {
      setDetailText(row);
    }
  }
  }
