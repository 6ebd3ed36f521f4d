package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.bali.ewt.table.SpreadTable;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.datasources.DiscretizeQtileArray;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.odm.binning.BackupData;
import oracle.dmt.odm.binning.BinningType;

/**
 * This panel asks user to enter the required number of quantiles. Quantile binning is then performed on all selected columns.
 */
public class QtileBinningSettingsPanel extends EqualBinningSettingsPanel {


	///////////////////////////////////
	// Constructors
	///////////////////////////////////
	/**
	 * constructor
	 */
    public QtileBinningSettingsPanel(DM4JDialog dialog, WizardState state, SpreadTable table) throws Exception
	{
		super(dialog, state, table);
	}


	////////////////////////////////////
	// Drawing
	////////////////////////////////////
	/**
	* Draw the UI elements
	*/
    protected void jbInit() throws Exception{
        super.jbInit();
		// add text info
		mlblStepDescription.setText(ResourceUtilities.getUILabel("QUANTILE_BINNING_STRATEGY_DIALOG_DESCRIPTION"));

		// number of bins text
        lblNumberOfBins.setText(ResourceUtilities.getUILabel("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
		lblNumberOfBins.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("BINNING_STRATEGY_NUMBER_OF_BINS_SPECIFY"));
    }


	////////////////////////////////////////
	// overrides EqualBinningSettingsPanel
	////////////////////////////////////////
    protected boolean isSameTypeBinning(int pos)
    {
        // Only attributes already binned by quantiles count as the same type of binning as this
        // panel.
        return m_dataSourcemodel.isQtileBinning(pos);
    }

	/**
	 * Bins every attribute in the selected ranges into the requested number of quantiles, computes
	 * the bounds, and then unbins any attribute with no bounds. An attribute whose bound count
	 * differs from the request is re-marked with that count, and the user is told about either
	 * case.
	 */
	protected void processUserInput()
	{
		// get the requested number of quantiles
		int currentNumOfQuantils = m_settingsState.getCurrentNumberOfBins();
		// clear the backup data
		m_backupData.clear();

		// Maps each attribute name to its model index; the bound computation reads this map, and
		// the check below goes over it.
		Hashtable attributes = new Hashtable();

        // set which attributes get binned
        for (int k=0; k<m_range.length; k++) {
            int lowerLimit = m_range[k].getLowerLimit();
            int upperLimit = m_range[k].getUpperLimit();

          // Both limits are inclusive, so a range from 3 to 5 bins attributes 3, 4 and 5.
          for (int i=lowerLimit; i<=upperLimit; i++) {
            // back up values
            BackupData backupData = new BackupData(m_dataSourcemodel, i);

            // update the attribute in the model
            m_dataSourcemodel.setNumberOfBins(i, currentNumOfQuantils);

            // Attributes with the same name share one key, so only the last index stored for a
            // name is checked below.
            attributes.put(m_dataSourcemodel.getAttributeName(i), new Integer(i));

            //mark attrib as qtile binned
            m_dataSourcemodel.markAttributeBinned(i, BinningType.QTILE, currentNumOfQuantils);

            //turn of exp bin tails
            m_dataSourcemodel.setTailPercent(i, 0.0);

            // store the backup data, using the index
            m_backupData.put(new Integer(i), backupData);
          }
        }
            // now perform the qtile bin to obtain the bin bounds
            getQtileWidthBounds(attributes, currentNumOfQuantils);

            // Now check to see if all the attributes that were binned have valid
            // bin boundaries. If not, unbin the attributes.


            Vector removeList = new Vector();
		    Enumeration enumeration = attributes.keys();
            // Need to store bins set to non default values
            Hashtable nondefaultsetbins = new Hashtable();
		    while (enumeration.hasMoreElements())
		    {
			    String attrName = (String)enumeration.nextElement();
                
			    Integer pos = (Integer)attributes.get(attrName);

                // Check if bin bounaries are available.
                // This tells whether the attribute was binned.

                int attributeIndex = pos.intValue();

                Vector binBounds = m_dataSourcemodel.getBinBounds(attributeIndex);

                // A missing or empty bounds list means the quantile computation produced nothing
                // for this attribute, so the binning is undone.
                int nbounds = (binBounds != null) ? binBounds.size() : 0;
                if (nbounds == 0) {
                    removeList.add(pos);
                    // unbin the attribute
                    m_dataSourcemodel.setViewDefinition(attributeIndex, null);
                    m_dataSourcemodel.setBinTypeNONE(attributeIndex);
                    m_dataSourcemodel.setNumberOfBins(attributeIndex, 0);
                    m_dataSourcemodel.setBinBounds(attributeIndex, null );
                    continue;
                }

                // The number of bounds becomes the bin count; for example, asking for 10 quantiles
                // on a column with only 4 distinct values can give 4 bounds, and the attribute is
                // then recorded with 4 bins.
                int num = nbounds;                

                if (num == currentNumOfQuantils)
                    continue;

                nondefaultsetbins.put(attrName, new Integer(num));

                // The number of intervals differs from currentNumOfQuantils.
                // Save the number of bins actually assigned to the column
               m_dataSourcemodel.setNumberOfBins(attributeIndex, num);

               // mark the attribute as qtile binned.
               m_dataSourcemodel.markAttributeBinned(attributeIndex, BinningType.QTILE, num);               

            }
            String msg;

            int nonDefaultSetBinCount = nondefaultsetbins.size();

            if ( nonDefaultSetBinCount != 0 ) {

                 Object params[] = null;                

                final int MAXNUMTODISPLAYFORBINNINGFAILURE = 5;

                 // Five or fewer attributes are listed by name with their bin counts; with more, a
                 // short generic message is shown instead.
                 if ( nonDefaultSetBinCount <= MAXNUMTODISPLAYFORBINNINGFAILURE ) {
                       StringBuffer attribNamesNonDefaultsetbins = new StringBuffer();
                       Enumeration attribsEnum = nondefaultsetbins.keys();
                       while (attribsEnum.hasMoreElements()) {

                           String attName = (String)attribsEnum.nextElement();
                           attribNamesNonDefaultsetbins.append("\""+ attName + "\": "+ nondefaultsetbins.get(attName).toString());
                           attribNamesNonDefaultsetbins.append("\n");
                       }

                      // The unbinned variant of the message is chosen when some attributes also
                      // lost their binning, even though only the renumbered names are listed.
                      if ( removeList.isEmpty() ) {

                       msg = ResourceUtilities.getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING");
                       params = new Object[] {attribNamesNonDefaultsetbins.toString()};
                       msg = MessageFormat.format(msg,params);
                  }
                  else {
                       msg = ResourceUtilities.getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING_UNBINNED");
                       params = new Object[] {attribNamesNonDefaultsetbins.toString()};
                       msg = MessageFormat.format(msg,params);
                  }
                 }
                 else {
                      if ( removeList.isEmpty() )
                          msg = ResourceUtilities.getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING_DETAILS");
                      else
                          msg = ResourceUtilities.getUILabel("QTILE_BINNING_STRATEGY_DIALOG_WARNING_DETAILS_UNBINNED");
                 }

                // The dialog has no parent component, so it is centred on the screen rather than
                // over the wizard.
                JOptionPane.showMessageDialog(null,
                                              msg,
                                      ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
                                              JOptionPane.INFORMATION_MESSAGE);
            }
            else {
                // check if we have attributes that were unbinned. If so, notify user
                int unbinnedAttribsCount = removeList.size();

                if ( unbinnedAttribsCount > 0 ) {
                    final int MAXNUMTODISPLAYFORBINNINGFAILURE = 5;

                    if ( unbinnedAttribsCount <= MAXNUMTODISPLAYFORBINNINGFAILURE ) {
                              StringBuffer attribNamesUnBinned = new StringBuffer();

                              for( int i=0; i<removeList.size(); i++) {

                                  Integer pos = (Integer)removeList.elementAt(i);

                                  attribNamesUnBinned.append("\""+ m_dataSourcemodel.getAttributeName(pos.intValue())+"\"");
                                  attribNamesUnBinned.append("\n");
                               }

                              msg = ResourceUtilities.getUILabel("QTILE_BINNING_STRATEGY_DIALOG_UNBINNED_DETAILS");
                              Object params[] = {attribNamesUnBinned.toString()};
                              msg = MessageFormat.format(msg,params);
                    }
                    else {
                          msg = ResourceUtilities.getUILabel("QTILE_BINNING_STRATEGY_DIALOG_UNBINNED_LIST");
                    }

                    // Shown only when no attribute was renumbered but at least one was unbinned.
                    JOptionPane.showMessageDialog(null, msg,
                                  ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE"),
                                  JOptionPane.INFORMATION_MESSAGE);
                }
            }            
	
		// notify that we have been changed
		m_settingsState.invalidate();
	}	

    /**
     * Calculate the qtile boundry values. The boundry values are stored in the DataModel and retrieved later.
     */
    protected void getQtileWidthBounds(Hashtable attributes, int numOfQuantils) {
        try {
            // DiscretizeQtileArray class will do the binning
            DiscretizeQtileArray task = new DiscretizeQtileArray(m_dataSourcemodel, attributes, numOfQuantils);

            ProgressBar pb; 

                // This will display the progress bar with a cancel button
                pb = new ProgressBar( BrowserFrame.getMainFrame(),
    			                          ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                                      task,
									  true);
            // The task reports progress to the bar it is given and polls it for a cancel request,
            // so the bar must be set before start.
            task.setProgressBar( pb );
	        // Force the progress bar to update itself
            pb.start(ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"),
                     ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC"));            

            // if an exception occures, remove any changes
            
            // check to see if we stopped abnormally
            Exception exception = task.getException();

            // Both a failure and a user cancel put back the backup values, so no half-computed
            // bounds are left in the model.
            if (exception != null)
                restoreAttrubuteValues(attributes);
            else if (pb.hasUserCancelled())
                restoreAttrubuteValues(attributes);
		}
		catch (Exception e) {
		}

    }
}
