/*
 * Presents a wizard step where the user picks a data-mining function and then an algorithm for it,
 * and keeps the wizard's ModelState set to the matching ActivityType. jbInit reads the display
 * strings from the activity resource bundle and lays out the step description, the two combo boxes
 * and a scrolling description area. When the step is shown, init fills the function combo and
 * selects classification with decision tree. Picking a function refills the algorithm combo, and
 * picking an algorithm maps the pair of display strings to an ActivityType. Each mapping goes
 * through setActivityType, which writes the state, rewrites the description text and re-registers
 * the help topic, while two ignore flags keep the combo listeners quiet during the code's own
 * model and selection changes.
 */
package oracle.dmt.dm4j.activity.wizard.steps;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.wizard.state.ModelState;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

public class ModelPanel  extends DM4JStep {
   /**
    * Wizard state also handed to the superclass; setActivityType writes the chosen activity into
    * it, and loadDefaultValues does nothing while it is null.
    */
   ModelState m_state;
   MultiLineLabel mlblStepDescription = new MultiLineLabel();
   MultiLineLabel mlblAIDescription = new MultiLineLabel();
   MultiLineLabel mlblARDescription = new MultiLineLabel();
   MultiLineLabel mlblClassificationDescription = new MultiLineLabel();
   MultiLineLabel mlblRegressionDescription = new MultiLineLabel();
   MultiLineLabel mlblFeatureDescription = new MultiLineLabel();
   MultiLineLabel mlblClusteringDescription = new MultiLineLabel();
   
   
   private JLabel lblFunctionTypeChoice = new JLabel();
   private JComboBox cboFunctionTypeChoice = new JComboBox();
   private DefaultComboBoxModel functionTypeChoiceModel = null;
   private JLabel lblAlgorithmTypeChoice = new JLabel();
   private JComboBox cboAlgorithmTypeChoice = new JComboBox(); 
   private DefaultComboBoxModel algorithmTypeChoiceModel = null;
   private JLabel lblDescription = new JLabel();
   /**
    * Shown inside the scroll pane built in jbInit; its text is replaced with
    * getActivityDescription output on every activity change.
    */
   MultiLineLabel m_descTxt = new MultiLineLabel();

   /**
    * Usage paragraphs appended at the end of the matching getActivityDescription text; the
    * classification paragraph is shared by all four classification algorithms.
    */
   String BUILD_MODEL_CLASS_DESC = "In a classification problem, you have a number of cases (examples) and wish to predict which of several classes each case belongs to. Each case has multiple attributes; each attribute takes on one of several possible values. The attributes consist of multiple predictor attributes (independent variables) and one target attribute (dependent variable). Each of the target attribute\'s possible values is a class to be predicted on the basis of that case\'s predictor attribute values.";
   String BUILD_MODEL_REGRESSION_DESC = "Regression models are predictive models. The difference between regression and classification is that regression has numerical or continuous target attributes, whereas classification deals with discrete or categorical target attributes.";
   String BUILD_MODEL_FEATURE_DESC = "Feature Extraction creates a new set of features by decomposing the original data. A feature is a combination of attributes in the data that is of special interest and captures important characteristics of the data. Feature extraction lets you describe the data with a number of features far smaller than the number of original dimensions (attributes).";
   String BUILD_MODEL_ANOMALY_DESC = "Standard binary supervised classification algorithms require the presence of both positive and negative examples (counterexamples) of a target class. Anomaly Detection requires only the presence of examples of a single target class. In outlier detection, typical examples in a distribution are separated from the atypical (outlier) examples.";
   String BUILD_MODEL_AR_DESC = "Association models are often used to perform \"market basket analysis\" to discover relationships or correlations among a set of items. Such models are widely used in data analysis for direct marketing, catalog design, and other business decision-making processes.";
   String BUILD_MODEL_CLUST_DESC = "Clustering models uncover natural groupings (clusters) in the data. Members of the same cluster are more like (\"closer to\") each other than they are like members of a different cluster. Clustering can be a useful data-preprocessing step to identify homogeneous groups on which to build predictive models.";
   String BUILD_MODEL_AI_DESC = "Attribute Importance ranks the predictive attributes by eliminating redundant, irrelevant, or uninformative attributes and identifying those predictor attributes that may have the most influence in making predictions.";


   /**
    * Set true around code that installs the function combo's model, so any action event that
    * causes returns early instead of reloading the algorithm combo.
    */
   private boolean m_ignoreFunctionTypeComboEvent= false;
   /**
    * Set true while the algorithm combo is being refilled or preset, so its handler does not map
    * an in-between selection to an activity type.
    */
   private boolean m_ignoreAlgorithmTypeComboEvent= false;
   
   
   //function type combo box strings   
   private static  String comboItemAI = null; 
   /**
    * Function display strings, filled by jbInit from the resource bundle. Every branch in this
    * class compares against them with equals, so the combo items and these values must stay the
    * same strings. Being static, each instance's jbInit overwrites them for all instances.
    */
   private static  String comboItemAR = null;
   private static  String comboItemCls = null; 
   private static  String comboItemRegr = null; 
   private static  String comboItemFeature = null; 
   private static  String comboItemClust = null; 
   private static  String comboItemSVMOneClass = null; 
   
   //algorithm combo box strings
   private static  String comboItemAlgoOCluster = null; 
   /**
    * Algorithm display strings. The classification and regression SVM entries come from the same
    * resource key, so they are equal strings, and convertAlgorithmToActivityType tells them apart
    * only by the function type passed with them.
    */
   private static  String comboItemAlgoKMeans = null; 
   private static  String comboItemAlgoNB = null; 
   private static  String comboItemAlgoABN = null;  
   private static  String comboItemAlgoDT = null;
   private static  String comboItemAlgoClsSVM = null;
   private static  String comboItemAlgoRegSVM = null;
   private static  String comboItemAlgoOneSVM = null;
   private static  String comboItemAlgoApriori = null;
   private static  String comboItemAlgoNMF = null;
   private static  String comboItemAlgoMDL = null;
   /**
    * Lists handed to the DefaultComboBoxModel constructors; each is cleared and refilled before a
    * new model is built from it.
    */
   private  Vector m_modelTypes = new Vector();
   private  Vector m_modelAlgorithms = new Vector();
     
    /**
     * Stores the state and builds the widgets but leaves both combos empty until init runs; any
     * exception from setup is rethrown unchanged.
     */
    public ModelPanel(ModelState m_state) throws Exception {
        super(m_state);
        try {
            this.m_state = m_state;
            setState();
            jbInit();
        } catch (Exception e) {       
            throw e;    
        }
    }
    
    private void setState() throws Exception{        
    }
    /**
     * Create and Intialize the all components of this page
     * @throws Exception
     */
    private void jbInit() throws Exception {
        
        // Grid row counter: the step description takes row 0, the function label and combo row 1,
        // the algorithm label and combo row 2, and the description label and scroll pane row 3.
        // Each label is added at the current row and its value with rowIdx++, so a label and its
        // value share one row.
        int rowIdx = 0;
        
        BrowserUtils.getActivityBundleInstance();
        // These lookups must finish before init, because the combo loaders put these values into
        // the combos and compare against them.
        comboItemAI =  DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_AI");         
        comboItemAR = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_AR");
        comboItemCls = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_CLASS");         
        comboItemClust = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_CLUST");
        comboItemFeature = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_FEATURE");         
        comboItemRegr = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_REGRESSION");
        comboItemSVMOneClass = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_ANOMALY");
                
        comboItemAlgoOCluster = DM4JResourceUtilities.getActivityUIString("BUILD_CLUST_OCLUSTER_ALGORITHM");         
        comboItemAlgoKMeans = DM4JResourceUtilities.getActivityUIString("BUILD_CLUST_KMEANS_ALGORITHM");
        comboItemAlgoNB = DM4JResourceUtilities.getActivityUIString("BUILD_CLASS_NB_ALGORITHM");         
        comboItemAlgoABN = DM4JResourceUtilities.getActivityUIString("BUILD_CLASS_ABN_ALGORITHM");
        comboItemAlgoDT = DM4JResourceUtilities.getActivityUIString("BUILD_CLASS_DT_ALGORITHM");         
        // Both SVM entries read BUILD_CLASS_SVM_ALGORITHM, so the classification and regression
        // algorithm lists show the same label.
        comboItemAlgoRegSVM = DM4JResourceUtilities.getActivityUIString("BUILD_CLASS_SVM_ALGORITHM");
        comboItemAlgoClsSVM = DM4JResourceUtilities.getActivityUIString("BUILD_CLASS_SVM_ALGORITHM");
        comboItemAlgoApriori = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_AR_ALGORITHM");
        comboItemAlgoNMF = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_FEATURE_ALGORITHM");
        comboItemAlgoMDL = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_AI_ALGORITHM");
        comboItemAlgoOneSVM = DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_ANOMALY_ALGORITHM");
        
        // Two preferred and two minimum rows keep room for the wrapped instruction text.
        mlblStepDescription.setText(DM4JResourceUtilities.getActivityUIString("BUILD_MODEL_CHOOSE_TYPE"));
        mlblStepDescription.setPreferredRows(2);
        mlblStepDescription.setMinimumRows(2);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());

        addFilledComponent(mlblStepDescription, GriddedPanel.TOP_DESC, rowIdx++, 0, 2, 1, 1);        
             
        lblFunctionTypeChoice.setText("Function Type:");
        addComponent(lblFunctionTypeChoice, GriddedPanel.COL1_LABEL,rowIdx,0);
        // Function changes go to cboFunctionTypeChoice_actionPerformed, which refills the
        // algorithm combo.
        cboFunctionTypeChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cboFunctionTypeChoice_actionPerformed(e);
            }
        });
        addFilledComponent(cboFunctionTypeChoice, GriddedPanel.COL_VALUE, rowIdx++,1);             
        

        lblAlgorithmTypeChoice.setText("Algorithm:");
        addComponent(lblAlgorithmTypeChoice, GriddedPanel.COL1_LABEL,rowIdx,0);
        // Algorithm changes go to cboAlgorithmTypeChoice_actionPerformed, which only updates the
        // activity type.
        cboAlgorithmTypeChoice.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cboAlgorithmTypeChoice_actionPerformed(e);
            }
        });
        addFilledComponent(cboAlgorithmTypeChoice, GriddedPanel.COL_VALUE, rowIdx++,1);
                     

        lblDescription.setText("Description:");
        addComponent(lblDescription, GriddedPanel.COL1_LABEL,rowIdx,0);
                         
        JScrollPane phases_scrollpane = new JScrollPane();
        // The word wrapper breaks long lines, and with the horizontal bar never shown the
        // description scrolls only vertically.
        m_descTxt.setTextWrapper(WordWrapper.getTextWrapper());
        phases_scrollpane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        phases_scrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        m_descTxt.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        phases_scrollpane.getViewport().add(m_descTxt, null);
        addFilledComponent(phases_scrollpane, GriddedPanel.COL_VALUE, rowIdx++,1,2,2,1);
   }   
    
    /**
     * Copies nothing at this point; the state is already written by setActivityType each time a
     * selection changes.
     */
    protected void processUserInput() {
        if (m_state != null) {          
        }
    }

    public void init() throws Exception{
        loadDefaultValues();
    }

    /**
     * Re-entering the step runs the same defaults, so an earlier function and algorithm choice is
     * replaced by classification with decision tree.
     */
    public void reinit() throws Exception{      
        init();
    }
    
    /**
     * Loads classification with decision tree as the default. loadAlgorithmTypeChoiceCombo already
     * stores DECISION_TREE, but the new combo model starts on its first item, the adaptive Bayes
     * entry, so the combo is then pointed at the decision tree entry with algorithm events
     * ignored.
     */
    protected void loadDefaultValues() throws Exception{
        if (m_state != null) {
            loadFunctionTypeChoiceCombo();
            loadAlgorithmTypeChoiceCombo(comboItemCls);

            m_ignoreAlgorithmTypeComboEvent = true;
            cboAlgorithmTypeChoice.setSelectedItem(comboItemAlgoDT);
            m_ignoreAlgorithmTypeComboEvent = false;
        }
    }

 
    /**
     * Rebuilds the algorithm list for a function display string and returns that function's
     * default algorithm. Classification adds adaptive Bayes, decision tree, naive Bayes and SVM
     * and picks decision tree; clustering adds KMeans and OCluster and picks KMeans; each of the
     * other five functions adds and picks one algorithm. The pair is mapped and stored as the
     * activity before the new model is installed, all while algorithm events are ignored; the
     * combo's visible selection is left to the caller.
     */
    private String loadAlgorithmTypeChoiceCombo(String functionType) {
        m_ignoreAlgorithmTypeComboEvent= true;
  
        m_modelAlgorithms.clear();
        
        String selAlgorithm= null;
          // The function string is matched by value against the seven bundle strings, in this
          // order.
          if (functionType.equals(comboItemAI))      
          {          
              m_modelAlgorithms.add(comboItemAlgoMDL);
              selAlgorithm= comboItemAlgoMDL;
          }
          else if(functionType.equals(comboItemAR))
          {
              m_modelAlgorithms.add(comboItemAlgoApriori);
              selAlgorithm= comboItemAlgoApriori;
          }
          else if (functionType.equals(comboItemCls))      
          {              
              m_modelAlgorithms.add(comboItemAlgoABN);
              m_modelAlgorithms.add(comboItemAlgoDT);
              
              m_modelAlgorithms.add(comboItemAlgoNB);       
              m_modelAlgorithms.add(comboItemAlgoClsSVM);
              selAlgorithm= comboItemAlgoDT;
          }
          else if (functionType.equals(comboItemClust))      
          {
              m_modelAlgorithms.add(comboItemAlgoKMeans);
              m_modelAlgorithms.add(comboItemAlgoOCluster);
              selAlgorithm= comboItemAlgoKMeans;
          }
          else if (functionType.equals(comboItemFeature))      
          {
              m_modelAlgorithms.add(comboItemAlgoNMF);
              selAlgorithm= comboItemAlgoNMF;
          }
          else if (functionType.equals(comboItemRegr))      
          {
              m_modelAlgorithms.add(comboItemAlgoRegSVM);
              selAlgorithm= comboItemAlgoRegSVM;
          }
          else if (functionType.equals(comboItemSVMOneClass))      
          {
              m_modelAlgorithms.add(comboItemAlgoOneSVM);
              selAlgorithm= comboItemAlgoOneSVM;
          }
 
        // A model built from a non-empty vector starts on its first element, which for
        // classification is adaptive Bayes rather than the returned decision tree; callers set the
        // combo selection afterwards.
        algorithmTypeChoiceModel = new DefaultComboBoxModel(m_modelAlgorithms);             
        // Example: for the regression string, selAlgorithm is the shared SVM label, and the
        // mapping yields SVM_REGRESSION because the function passed is regression, not
        // classification.
        ActivityType algoType =
            this.convertAlgorithmToActivityType(functionType, selAlgorithm);
        this.setActivityType(algoType);
        cboAlgorithmTypeChoice.setModel(algorithmTypeChoiceModel);
 
          
        m_ignoreAlgorithmTypeComboEvent= false;
        return selAlgorithm;
    }
    
    /**
     * Fills the function combo with the seven function strings, anomaly detection first and
     * regression last, and selects classification in the model before installing it. Function
     * events are ignored meanwhile, so nothing reloads the algorithm combo here; loadDefaultValues
     * loads the classification algorithms itself.
     */
    private void loadFunctionTypeChoiceCombo() {
      m_ignoreFunctionTypeComboEvent= true;
                     
      m_modelTypes.clear();
      m_modelTypes.add(comboItemSVMOneClass);
      m_modelTypes.add(comboItemAR);
      m_modelTypes.add(comboItemAI);
      m_modelTypes.add(comboItemCls);
      m_modelTypes.add(comboItemClust);
      m_modelTypes.add(comboItemFeature);
      m_modelTypes.add(comboItemRegr);       

      functionTypeChoiceModel =new DefaultComboBoxModel(m_modelTypes);
      functionTypeChoiceModel.setSelectedItem(comboItemCls);
      
      cboFunctionTypeChoice.setModel(functionTypeChoiceModel);
      
      m_ignoreFunctionTypeComboEvent= false;
    }
    
    /**
     * Handles the user's function choice: reloads the algorithm list, which also stores that
     * function's default activity, then selects the default in the algorithm combo, since the
     * fresh model shows its first entry. The algorithm flag is cleared by then, so this selection
     * can reach the algorithm handler, which maps the same function and algorithm pair to the same
     * activity.
     */
    private void cboFunctionTypeChoice_actionPerformed(ActionEvent e) {
        if(m_ignoreFunctionTypeComboEvent) return;
        JComboBox comboBox = (JComboBox) e.getSource();
        String fcnType = (String) comboBox.getSelectedItem();
        String algorithmType = loadAlgorithmTypeChoiceCombo(fcnType);
        cboAlgorithmTypeChoice.setSelectedItem(algorithmType);    
    }
    
 
    /**
     * Handles the user's algorithm choice within the current function; the function combo's
     * selection is read back because the SVM label alone does not tell classification from
     * regression.
     */
    private void cboAlgorithmTypeChoice_actionPerformed(ActionEvent e) {
 
        if(this.m_ignoreAlgorithmTypeComboEvent) return;
        JComboBox comboBox = (JComboBox) e.getSource();
        String algoType = (String) comboBox.getSelectedItem();
         String functionType =
            (String) this.cboFunctionTypeChoice.getSelectedItem();
        ActivityType type = this.convertAlgorithmToActivityType(functionType, algoType);
        setActivityType(type);
    }

 
    /**
     * Maps a function and algorithm label pair to an ActivityType by testing the algorithm label
     * against each bundle string in turn; only the two SVM branches also check the function.
     * Trace: algorithm is the SVM label and function is regression, so the classification SVM test
     * fails on its function check and the later regression SVM branch gives SVM_REGRESSION. A pair
     * that matches no branch returns null.
     */
    private ActivityType convertAlgorithmToActivityType(String functionType, String algoType)
    {
        ActivityType type= null;
        if (algoType.equals(comboItemAlgoMDL)) 
        { 
          type= ActivityType.ATTRIBUTE_IMPORTANCE;
        }             
        else if (algoType.equals(comboItemAlgoApriori))  
        {
          type= ActivityType.ASSOCIATION_RULES;
        }              
        else if (algoType.equals(comboItemAlgoABN))      
        {
          type= ActivityType.ADAPTIVE_NAIVE_BAYES;    
        }
        else if (algoType.equals(comboItemAlgoDT))      
        {
          type= ActivityType.DECISION_TREE;  
        }
        else if (algoType.equals(comboItemAlgoNB))      
        {
        type= ActivityType.NAIVE_BAYES;  
        }       
        else if (algoType.equals(comboItemAlgoClsSVM) && functionType.equals(comboItemCls))      
        {
        type= ActivityType.SVM_CLASSIFICATION;  
        }
        else if (algoType.equals(comboItemAlgoOCluster))      
        {
        type= ActivityType.O_CLUSTER;  
        }
        else if (algoType.equals(comboItemAlgoKMeans))      
        {
        type= ActivityType.K_MEANS_CLUSTER;  
        }
        else if (algoType.equals(comboItemAlgoNMF))      
        {
        type= ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION;  
        }
        else if (algoType.equals(comboItemAlgoRegSVM) && functionType.equals(comboItemRegr))      
        {
        type= ActivityType.SVM_REGRESSION;  
        }
        else if (algoType.equals(comboItemAlgoOneSVM))      
        {
        type= ActivityType.SVM_SINGLE_CLASS;  
        } 
      return type;
    }


    /**
     * The one place where a choice takes effect: the state gets the type first, then the
     * description area gets its text, then the wizard dialog's root pane gets the help topic for
     * the type's item type. The state's parent wizard state and its dialog must therefore be
     * reachable whenever a combo is loaded or changed.
     */
    private void setActivityType(ActivityType type) {
      m_state.setActivityType(type);  
      String text = this.getActivityDescription(type);
      m_descTxt.setText(text);
      // the wizard's help shows the page of the chosen function's activity
      DM4JWizardHelp.registerTopic(m_state.getparentWizardState().getDialog().getRootPane(),
                                   ActivityUtils.mapActivityTypeToItemType(type));
    }


    /**
     * Builds the text for an activity type: a function heading with a one-line purpose, an
     * algorithm heading with its traits, then a Usage heading and the function's paragraph from
     * the BUILD_MODEL_*_DESC fields. A type with no branch, null included, gives null.
     */
    private String getActivityDescription(ActivityType type) {
        String text =null;     
        if (type==ActivityType.ATTRIBUTE_IMPORTANCE)
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Attribute Importance Function:\n\n");
          buff.append("  - Select most important attributes for classification.\n\n");
          buff.append("Minimum Description Length Algorithm:\n\n");
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_AI_DESC);
          buff.append("\n");
          text=   buff.toString();   
        }           
        else if (type==ActivityType.ASSOCIATION_RULES)  
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Association Rules Function:\n\n");
          buff.append("  - Discover relationships among items.\n\n");
          buff.append("Apriori Algorithm:\n\n");
          buff.append("  - Supports sparse transactional data.\n\n");
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_AR_DESC);
          buff.append("\n");
          text=   buff.toString();   
        }           
        else if (type==ActivityType.DECISION_TREE)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Classification Function:\n\n");
          buff.append("  - Predict class membership for categorical target.\n\n");
          buff.append("Decision Tree Algorithm:\n\n");
          buff.append("  - Used when you need explicit rules explaining predictions.\n\n");
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_CLASS_DESC);
          buff.append("\n");
          text=   buff.toString();
        }
        else  if (type==ActivityType.NAIVE_BAYES)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Classification Function:\n\n");
          buff.append("  - Predict class membership for categorical target.\n\n");
          buff.append("Naive Bayes Algorithm:\n\n");
          buff.append("  - Fast build using Bayes Theorem.\n\n");         
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_CLASS_DESC);
          buff.append("\n");
          text=   buff.toString();
        }              
        else if (type==ActivityType.ADAPTIVE_NAIVE_BAYES)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Classification Function:\n\n");
          buff.append("  - Predict class membership for categorical target.\n\n");
          buff.append("Adaptive Bayes Algorithm:\n\n");
          buff.append("  - Fast scalable build with optional rules. \n\n");         
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_CLASS_DESC);
          buff.append("\n");
          text=   buff.toString();
        }            
        else if (type==ActivityType.SVM_CLASSIFICATION)      
        {
          // The three SVM-based types share the same trait lines and differ only in their function
          // heading, purpose lines and usage paragraph.
          StringBuffer buff = new StringBuffer();
          buff.append("Classification Function:\n\n");
          buff.append("  - Predict class membership for categorical target.\n\n");
          buff.append("Support Vector Machine Algorithm:\n\n");
          buff.append("  - Maximum prediction accuracy that avoids overfit. \n");
          buff.append("  - Supports sparse transactional data.\n");
          buff.append("  - Supports text data.\n\n");       
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_CLASS_DESC);
          buff.append("\n");
          text=   buff.toString();
        }      
        else if (type==ActivityType.SVM_REGRESSION)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Regression Function:\n\n");
          buff.append("  - Predict value of numeric target.\n\n");
          buff.append("Support Vector Machine Algorithm:\n\n");
          buff.append("  - Maximum prediction accuracy that avoids overfit. \n");
          buff.append("  - Supports sparse transactional data.\n");
          buff.append("  - Supports text data.\n\n");             
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_REGRESSION_DESC);
          buff.append("\n");
          text=   buff.toString();
        }           
        else if (type==ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Feature Extraction Function:\n\n");
          buff.append("  - Create features describing data..\n\n");
          buff.append("Non-Negative Matrix Factorization Algorithm:\n\n");
          buff.append("  - Supports sparse transactional data.\n");
          buff.append("  - Supports text data.\n\n");   
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_FEATURE_DESC);
          buff.append("\n");
          text=   buff.toString();
        }           
        else if (type==ActivityType.SVM_SINGLE_CLASS)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Anomaly Detection Function:\n\n");
          buff.append("  - Identify a set of counter examples.\n");  
          buff.append("  - Detect outliers.\n\n");  
          buff.append("One-Class Support Vector Machine Algorithm:\n\n");
          buff.append("  - Maximum prediction accuracy that avoids overfit.\n");
          buff.append("  - Supports sparse transactional data.\n");
          buff.append("  - Supports text data.\n\n"); 
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_ANOMALY_DESC);
          buff.append("\n");
          text=   buff.toString();
        }   
        else if (type==ActivityType.O_CLUSTER)      
        {
          // Both clustering types share the heading, purpose line and usage paragraph and differ
          // only in their algorithm lines.
          StringBuffer buff = new StringBuffer();
          buff.append("Clustering Function:\n\n");
          buff.append("  - Find natural groupings in the data.\n\n");
          buff.append("OCluster Algorithm:\n\n");
          buff.append("  - Hierarchical, grid-based clustering.\n");
          buff.append("  - Handles large datasources. \n\n");   
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_CLUST_DESC);
          buff.append("\n");
          text=   buff.toString();
        }
        else if (type==ActivityType.K_MEANS_CLUSTER)      
        {
          StringBuffer buff = new StringBuffer();
          buff.append("Clustering Function:\n\n");
          buff.append("  - Find natural groupings in the data.\n\n");
          buff.append("KMeans Algorithm:\n\n");
          buff.append("  - Distance based clustering with a specified number of clusters.\n");
          buff.append("  - Supports sparse transactional data.\n");
          buff.append("  - Supports text data.\n");
          buff.append("  - Handles small datasources. \n\n");  
          buff.append("Usage:\n\n");
          buff.append(BUILD_MODEL_CLUST_DESC);
          buff.append("\n");
          text=   buff.toString();
        }                           
        return text;
    }           
}
