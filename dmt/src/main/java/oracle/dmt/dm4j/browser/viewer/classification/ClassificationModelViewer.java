/*
 * Tabbed viewer for a classification model: loadViewer adds one algorithm-specific tab (pair
 * probabilities for naive Bayes, rules for single-feature ABN models, coefficients for linear
 * SVM), then results, settings and task tabs, each holding a LoadingStatusPanel placeholder at
 * first. m_tabIndex maps each tab position to one of the tab-kind constants. showTab runs a
 * LoadTab on a new thread, which builds the panel for that kind once, keeps it in a field and
 * swaps it into the tab on the event dispatch thread.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.awt.EventQueue;

import javax.datamining.MiningAlgorithm;
import javax.datamining.algorithm.naivebayes.NaiveBayesSettings;
import javax.datamining.algorithm.svm.KernelFunction;
import javax.datamining.algorithm.svm.classification.SVMClassificationSettings;
import javax.datamining.resource.Connection;
import javax.datamining.supervised.SupervisedModel;
import javax.datamining.supervised.classification.ClassificationModel;
import javax.datamining.supervised.classification.ClassificationSettings;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.tree.node.LeafNodeData;
import oracle.dmt.dm4j.browser.viewer.BrowseResultsListPanel;
import oracle.dmt.dm4j.browser.viewer.LoadingStatusPanel;
import oracle.dmt.dm4j.browser.viewer.ModelViewer;
import oracle.dmt.dm4j.browser.viewer.results.build.BuildTaskPanel;
import oracle.dmt.dm4j.datasources.DMEMetadata;
import oracle.dmt.jdm.OraMiningAlgorithm;
import oracle.dmt.jdm.algorithm.abn.OraABNModelType;
import oracle.dmt.jdm.algorithm.abn.OraABNSettings;
import oracle.dmt.jdm.base.OraModel;
import oracle.dmt.jdm.jdmresult.OraMiningBuildResult;
import oracle.dmt.jdm.modeldetail.abn.OraABNModelDetail;
import oracle.dmt.jdm.supervised.classification.OraClassificationSettings;

public class ClassificationModelViewer extends ModelViewer   {
  /**
   * These constants name tab kinds, not positions; for a linear SVM model positions 0 to 3 map to
   * CONTENT_TAB, RESULT_TAB, SETTING_TAB and TASK_TAB.
   */
  static int                    SETTING_TAB = 0;
  static int                    RULE_TAB = 1;
  static int                    CONTENT_TAB = 2;
  static int                    RESULT_TAB = 3;
  static int                    PAIR_PROBABILITIES_TAB = 4;
  static int                    TASK_TAB = 5;
  int []                        m_tabIndex;
  
  ClassificationSettingsPanel    m_classificationSettingsPanel;
  NBPairProbabilitiesPanel       m_NBPairProbabilitiesPanel;
  ABNDetailRulesPanel            m_ABNDetailRulesPanel;
  ABNRulesPanel            m_ABNRulesPanel;
  SVMClassificationModelContentPanel    m_SVMClassificationModelContentPanel;
  BrowseResultsListPanel               m_browseResultsListPanel;
 
  BuildTaskPanel        m_buildTaskPanel;
  OraMiningBuildResult  m_buldTask;

  public ClassificationModelViewer(LeafNodeData d, Connection con, int defaultIndex) throws Exception
  {
    super(d, con, defaultIndex);

     setMinimumSize(BrowserFrame.m_prefRightPaneSize);
 }
  
  protected String getHelpId() {
    int selIndex = getSelectedIndex();
  
    // The cast requires whatever component sits at the selected position to be a GriddedPanel, so
    // the help id follows the panel currently shown.
    GriddedPanel curp = (GriddedPanel)getComponentAt(selIndex);
    String tag = curp.getHelpId();
    
    return tag;
  }
  
  protected void loadViewer(LeafNodeData d, int defaultIndex) throws Exception {
    OraModel derivedobj = (OraModel)d.getOdmObject();
    MiningAlgorithm type = derivedobj.getMiningAlgorithm();
    int tabInd = 0;
    // Four slots are enough: each algorithm branch adds at most one tab, and three common tabs
    // follow.
    m_tabIndex = new int[4];

    if (type.equals(MiningAlgorithm.naiveBayes)) {
      // A failure to read the naive Bayes settings is printed and does not stop the pair
      // probabilities tab from being added.
      try {
        NaiveBayesSettings naivebayessettings = (NaiveBayesSettings) ((ClassificationSettings)derivedobj.getBuildSettings()).getAlgorithmSettings();
      } catch (Exception e) {
        System.out.print("Failure retrieving model settings, probably due to missing priors, weights or cost matrix.");
        e.printStackTrace();
      }
      addTab(DM4JResourceUtilities.getUIString("CLASS_PAIR_PROBABILITIES_TAB"), null,
        new LoadingStatusPanel(),
        DM4JResourceUtilities.getUIString("CLASS_PAIR_PROBABILITIES_TAB"));
      m_tabIndex[tabInd++] = PAIR_PROBABILITIES_TAB;
    } else if(type.equals(OraMiningAlgorithm.adaptiveBayesNetwork) ) {
      boolean singleFeature=false;
      // The ABN model type comes from the build settings; if reading them throws, the
      // single-feature flag is looked up by model name instead, and only single-feature models get
      // the rules tab.
      try{
	  OraABNModelType abnModelType =((OraABNSettings) ((ClassificationSettings)derivedobj.getBuildSettings()).getAlgorithmSettings()).getModelType();
	  if ( abnModelType.equals(OraABNModelType.singleFeature)) singleFeature=true;
      } catch (Exception e) {
        System.out.print("Failure retrieving model settings, probably due to missing priors, weights or cost matrix.");
        e.printStackTrace();
          if(DMEMetadata.isABNModelSingleFeature(derivedobj.getName())) singleFeature=true;
	  
      }
      if( singleFeature){   	
	   OraABNModelDetail abnmd = (OraABNModelDetail)derivedobj.getModelDetail();
	    
              addTab(DM4JResourceUtilities.getUIString("COMMON_RULES"), null,
              new LoadingStatusPanel(),
              DM4JResourceUtilities.getUIString("COMMON_RULES"));
              m_tabIndex[tabInd++] = RULE_TAB;
      }
    } else if(type.equals(MiningAlgorithm.svmClassification) ) {
      ClassificationModel model = 
        (ClassificationModel)d.getOdmObject();
	 boolean linearTab=false;

	 // The kernel is read from the build settings, with a lookup by model name as fallback; only a
	 // linear kernel adds the coefficients tab, and any other kernel adds no algorithm-specific
	 // tab.
	 try {
            OraClassificationSettings jd = (OraClassificationSettings)model.getBuildSettings();
            SVMClassificationSettings AS =(SVMClassificationSettings)model.getBuildSettings().getAlgorithmSettings();
	      if(AS.getKernelFunction().equals(KernelFunction.kLinear))
			linearTab=true;  
	   }catch (Exception e) {
	   System.out.print("Failure retrieving model settings, probably due to missing priors, weights or cost matrix.");
	   e.printStackTrace();
	   OraModel m = (OraModel)model;
           if(DMEMetadata.isSVMModelLinear(m.getName())) linearTab=true;
				       
	   }  
      
      if(linearTab ){
         String Title = DM4JResourceUtilities.getUIString("COMMON_COEFFICIENTS");
        addTab(Title, null,
              new LoadingStatusPanel(),
              Title);
              m_tabIndex[tabInd++] = CONTENT_TAB;
      } else {
         String Title= DM4JResourceUtilities.getUIString("CLASS_SVM_GAUSSIAN_TAB");
      }
    }

    addTab(DM4JResourceUtilities.getUIString("COMMON_RESULTS"), null,
            new LoadingStatusPanel(),
            DM4JResourceUtilities.getUIString("COMMON_RESULTS"));
    m_tabIndex[tabInd++] = RESULT_TAB;
     
    //add settings panel for all algorithms
    addTab(DM4JResourceUtilities.getUIString("COMMON_SETTINGS"), null,
              new LoadingStatusPanel(),
              DM4JResourceUtilities.getUIString("COMMON_SETTINGS"));
    m_tabIndex[tabInd++] = SETTING_TAB;
    //add task panel for all algorithms
    addTab(DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"), null,
              new LoadingStatusPanel(),
              DM4JResourceUtilities.getUIString("RESULT_TASK_TAB"));
    m_tabIndex[tabInd++] = TASK_TAB;

    // defaultIndex is a tab position, and the panel for that position begins loading before the
    // tab is selected.
    showTab(defaultIndex);
    setSelectedIndex(defaultIndex);
  }
  /**
   * Each call starts a separate thread, so panel construction does not block the caller; panels
   * already built are reused through the cached fields.
   */
  protected void showTab(int index)  {
    Thread t = new Thread(new LoadTab(index));
    t.setPriority(Thread.NORM_PRIORITY);
    t.start();
  }

  /**
   * Builds the real panel for one tab position and replaces that tab's placeholder; an exception
   * is kept for getException.
   */
  class LoadTab implements Runnable 
  {
    int tabIndex;
    GriddedPanel panel;
    Exception exception = null;
    
    public LoadTab(int index) {
      tabIndex = index;
    }
    
    public Exception getException() {
      return exception;
    }
    
    public void run() 
    {
      try  
      {
        SupervisedModel model = (SupervisedModel)m_node.getOdmObject();
        panel=null;
        // Every kind that loadViewer stores in m_tabIndex has a branch below, and each branch
        // creates its panel only on first use.
        if (m_tabIndex[tabIndex] == SETTING_TAB )
        {
          
          if (m_classificationSettingsPanel == null) {
            m_classificationSettingsPanel = 
              new ClassificationSettingsPanel(model, getNode());
          }
          panel = m_classificationSettingsPanel;
        } else if (m_tabIndex[tabIndex] == PAIR_PROBABILITIES_TAB)
        {
          
          if (m_NBPairProbabilitiesPanel == null) {
            m_NBPairProbabilitiesPanel = new NBPairProbabilitiesPanel(m_node);
          }
          
          panel = m_NBPairProbabilitiesPanel;
        } else if(m_tabIndex[tabIndex] == RULE_TAB)
        {
          
          if (m_ABNRulesPanel == null) {
            m_ABNRulesPanel = new ABNRulesPanel(m_node);
          }
          
          panel = m_ABNRulesPanel;
        } else if(m_tabIndex[tabIndex] == CONTENT_TAB)
        {
          
          if (m_SVMClassificationModelContentPanel == null) {
            m_SVMClassificationModelContentPanel = 
            new SVMClassificationModelContentPanel(m_node);
          }
          
          panel = m_SVMClassificationModelContentPanel;
        } else if(m_tabIndex[tabIndex] == RESULT_TAB) 
        {
          if (m_browseResultsListPanel == null) 
          {
            m_browseResultsListPanel = new BrowseResultsListPanel(
              m_node);
          }
          panel = m_browseResultsListPanel;
        } 
        else if(m_tabIndex[tabIndex] == TASK_TAB) 
        {
            if (m_buildTaskPanel == null) {
                m_buildTaskPanel = new BuildTaskPanel(model.getName());
            }
            panel = m_buildTaskPanel;
        }
        
        // The tab content is replaced through invokeLater so that the tabbed pane is changed on
        // the event dispatch thread, while the panel is built on this background thread.
        EventQueue.invokeLater(
          new Runnable() 
          {
            public void run() 
            {
              setComponentAt(tabIndex, panel);
            }
          }
        );
      }
      catch(Exception e) 
      {
        // On failure the placeholder stays in the tab and the exception is stored and printed.
        exception = e;
        e.printStackTrace();
      }
    }
  } 
  
  
  
}
