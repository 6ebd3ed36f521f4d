/*
 * Holds the related tables for the related data source step of the build activity wizard and
 * prepares the data usage step from them. validate gathers the Table of each
 * RelatedTableDescriptor in the RelatedSourceModel into a list, stopping with an error at the
 * first undefined descriptor. postValidate treats the data step's case table followed by that list
 * as one sequence. It resets the data usage step's alias mappings and gives every mapping or
 * column a unique alias. It then computes statistics on a background LongRunningProcess behind a
 * modal progress bar and hands the result to the data usage step. load and refresh reset the same
 * alias mappings, and setDataSource must be called before validate.
 */
package oracle.dmt.dm4j.activity.wizard.state;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.activity.data.ActivityUtils;
import oracle.dmt.dm4j.activity.data.Column;
import oracle.dmt.dm4j.activity.data.Mapping;
import oracle.dmt.dm4j.activity.data.Table;
import oracle.dmt.dm4j.activity.wizard.BuildActivityWizard;
import oracle.dmt.dm4j.activity.wizard.steps.ActivityStepType;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedSourceModel;
import oracle.dmt.dm4j.activity.wizard.steps.RelatedTableDescriptor;
import oracle.dmt.dm4j.activity.wizard.validation.RelatedSourceStateError;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.LongRunningProcess;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.CDSStatsDataSource;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * State object for the related data source step in the build activity wizard
 */
public class RelatedDataSourceState extends WizardStepState {

    /**
     * Supplied through setDataSource; validateTables reads its descriptors, so it must be set
     * before validation.
     */
    private RelatedSourceModel m_dataSource;
 
    /**
     * Filled by validateTables and read by postValidate; getRelatedTables returns this same
     * vector.
     */
    private Vector _relatedTables = new Vector();

    private boolean m_hidePage = true;

//	--------------------------------------------------------------------------
//	Constructors ---
//	--------------------------------------------------------------------------
    public RelatedDataSourceState(WizardState wizardState, String stepType, StepType stepState) {
        super(wizardState, stepType, stepState);
    }

    public RelatedDataSourceState(WizardState wizardState, String stepType, StepType stepState, boolean hidePage) {
        super(wizardState, stepType, stepState);
        this.m_hidePage = hidePage;
    }

    /** changing related tables should cause users to have to revalidate the
     *  data usage state
     */
    public void invalidateDataUsageState() {
        DataUsageState ds = (DataUsageState)getparentWizardState().getStep(ActivityStepType.DATA_USAGE_STEP);
        // INCONSISTENT forces the data usage step to be worked through again after the related
        // tables change.
        ds.setState(StepStateType.INCONSISTENT);
    }
    
    
    public void validate(Vector stateValidations) throws Exception {
        // Tables are checked only when no earlier error was recorded; with prior errors the
        // state is set from those alone.
        if(!ValidationUtil.validationsContainsErrors(stateValidations)) {
            validateTables(stateValidations);
        }
        /** validate user input against appropriate rules 
        */
        if (!ValidationUtil.validationsContainsErrors(stateValidations)) {
            setState(StepStateType.VALIDATED);
        } else {
            setState(StepStateType.DIRTY);
        }
    }

    public void validateTables(Vector stateValidations) {
        RelatedTableDescriptor descriptor;

        // Cleared on each run so repeated validation does not add duplicate tables.
        _relatedTables.clear();
        Vector descriptors = m_dataSource.getTables();
        int s = descriptors.size();
        for(int i=0; i<s; i++) {
            descriptor = (RelatedTableDescriptor) descriptors.get(i);
            // Processing stops at the first undefined descriptor; tables collected before it
            // remain in the list.
            if(!descriptor.isDefined()) {
                try {
                    stateValidations.add(
                        new StateValidation(
                           RelatedSourceStateError.RELATED_TABLES_NOT_DEFINED));
                } catch (Exception e) {
                   e.printStackTrace();
                }   
                return;
            }
            Table tbl = descriptor.getTable();
            _relatedTables.add(tbl);
        }
    }
    
    public void refresh() throws Exception {
        load();
        // load has already set LOADED; refresh sets it again after reloading.
        setState(StepStateType.LOADED);
    }

    public void load() throws Exception {
        BuildActivityWizardState wizardState = 
        (BuildActivityWizardState)getparentWizardState();
        DataUsageState dus = 
            (DataUsageState)wizardState.getStep(ActivityStepType.DATA_USAGE_STEP);
        // Aliases are dropped here so postValidate rebuilds them from scratch.
        dus.resetAliasMappings();
                setState(StepStateType.LOADED);
    }

    public Vector getRelatedTables() {
        return _relatedTables;
    }

    public RelatedSourceModel getDataSource() {
        return m_dataSource;
    }

    public void setDataSource(RelatedSourceModel dataSource) {
        m_dataSource = dataSource;
    }

    /** prepare aliases and input specs for use in Data Usage panel, get data
        heuristics for Mining Attribute Specs panel, 
    */
    public boolean postValidate(Vector validations) throws Exception {
        BuildActivityWizardState parent =
            (BuildActivityWizardState)this.getparentWizardState();
        BuildActivityWizard wizard =
            (BuildActivityWizard)this.getparentWizardState().getWizard();
        
        /** prepare aliases and input specs for use in Data Usage panel
        */
        DataUsageState dus = 
            (DataUsageState)parent.getStep(ActivityStepType.DATA_USAGE_STEP);
        DataSourceState dss =
            (DataSourceState)parent.getStep(ActivityStepType.DATA_STEP);
        // The same Integer is passed to every generateUniqueAlias call below.
        Integer var = new Integer(1);
        boolean rc = true;
        boolean textAttFound = false;
        Table caseTable, tbl;
        Mapping map;
        Column col;
        
        Vector tables = new Vector();
        
        // The case table goes first, so its columns get aliases before any related table.
        caseTable = dss.getCaseTable();
        tables.add(caseTable);
        tables.addAll(_relatedTables);
      
        // The reset happens before the loop so aliases from an earlier pass cannot clash with the
        // new ones.
        dus.resetAliasMappings();

        
        for (int i = 0; i < tables.size(); i++) {
           tbl = (Table)tables.get(i);
           // Transactional tables alias their transaction mappings, while other tables alias every
           // column in their column map.
           if(tbl.isTransactionalRelationship()) {
              ArrayList txnMappings = tbl.getTxnMappings();
              for(int m=0; m<txnMappings.size(); m++){
                  map= (Mapping)txnMappings.get(m);
                  ActivityUtils.generateUniqueAlias(map, dus.getAliasMappings(), var);
                  // only the first text mapping stays an input
                  if(map.getMiningType().equals("text")) {
                      // The flag spans all tables. With text mappings in two transactional tables,
                      // only the first one met in case-table-first order stays an input.
                      if(!textAttFound) {
                          textAttFound = true;
                      } else {
                          map.setIsInput(false);
                      }
                  }                      
              }
           } else {
                for (Iterator iter = tbl.getColumns().entrySet().iterator(); iter.hasNext(); ) {
                    Map.Entry entry = (Map.Entry)iter.next();
                    col = (Column)entry.getValue();
                    ActivityUtils.generateUniqueAlias(col, dus.getAliasMappings(), var);
                }   
           }
         }
                     
        /** get data heuristics for mining attribute specs panel
        */
        Vector statsTables = new Vector();
        // A copy of the case table takes the sampled table's name and schema, so statistics
        // describe the sample with the case table's columns.
        Table sampledCaseTable = new Table(caseTable, false);
        sampledCaseTable.setName(dss.getSampledCaseTable().getName());
        sampledCaseTable.setSchema(dss.getSampledCaseTable().getSchema());
        
        statsTables.add(sampledCaseTable);
        statsTables.addAll(_relatedTables);
        GetTableStatsThread gtst;
        gtst = new GetTableStatsThread(dus,
                dss.getSampledCaseTable(),
                statsTables,
                dss.getUniqueIdentifier());
        ProgressBar pb = 
            new ProgressBar(
                BrowserFrame.getMainFrame(),
                "Calculating Statistics", gtst, true);
        gtst.setProgressBar(pb);
        // The exception and cancel checks below read the thread's outcome once start returns.
        pb.start("Calculating Statistics", null);
        if(gtst.getException()!=null) {
            // An exception caught inside run is rethrown here and aborts the step.
            throw gtst.getException();
        }
        
        // On cancel the step goes back to DIRTY, the new aliases are discarded, the data usage
        // step is UNLOADED, and false keeps the wizard from moving on.
        if(pb.hasUserCancelled()) {
            rc = false;
            this.setState(StepStateType.DIRTY);
            dus.resetAliasMappings();        
            dus.setState(StepStateType.UNLOADED);
            return rc;
        }
        
        // Statistics reach the data usage step only on success.
        dus.setStatsDataSource(gtst.getStats());
        return rc;
    }

    /**
     * Shows or hides every DM4JPage in the wizard whose step type is DATA_STEP; both the enabled
     * flag and visibility follow b.
     */
    protected void enablePage(boolean b) {
        BaseWizard wiz = this.getparentWizardState().getWizard();
        int pageCount = wiz.getPageCount();
        DM4JPage page;
        WizardPage wizardPage;
        // The DM4JPage class is looked up by name once and cached in the static field.
        if(dm4jPageClass == null) {
            dm4jPageClass = this.classForName("oracle.dmt.dm4j.wizard.steps.DM4JPage");
        }

        for(int iPage = 0; iPage < pageCount; iPage++) {
            wizardPage = wiz.getPageAt(iPage);
            if(dm4jPageClass.isInstance(wizardPage)) {
                page      = (DM4JPage)wizardPage;
                if(page.getStepType().equals(StepType.DATA_STEP)) {
                    page.setEnabled(b);
                    page.setVisible(b);
                } 
            }
        }
    }

    /**
     * Static, so one cached class is shared by all instances.
     */
    static Class dm4jPageClass;
    
    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked handling.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Inner class, so run can reach the parent wizard state's connection.
     */
    class GetTableStatsThread extends LongRunningProcess {
        private Table   sampledTable = null;
        private Column  uniqueIdentifier = null;
        private Vector  tables = null;
        private DataUsageState duState = null;
        /**
         * Stays null until createHeuristicsDataSource returns, for example when the user cancels
         * first or the call throws.
         */
        private CDSStatsDataSource stats = null;
        
        public GetTableStatsThread(DataUsageState dus, Table t, Vector tables, Column uid) {
            super();
            sampledTable = t;
            duState = dus;
            this.tables = tables;
            uniqueIdentifier = uid;
        }
        
        public CDSStatsDataSource getStats() {
            return stats;
        }
        
        public void run() {
            try {
                // A cancel made before the thread starts skips the query; the finally block still
                // marks the bar done.
                if (getProgressBar().hasUserCancelled()) {
                    return;
                }
        
                stats = 
                    duState.createHeuristicsDataSource(
                        RelatedDataSourceState.this.getparentWizardState().getConnection(),
                        tables, 
                        sampledTable,
                        uniqueIdentifier);
            } catch (Exception e) {
                // The exception is kept for postValidate instead of being thrown from the thread.
                setException(e);
            } finally {
                // Always runs, so the progress bar finishes even after a failure.
                getProgressBar().setDoneStatus();
            }
        }
    }

    
}
