/*
 * Applies a predefined categorical discretization to the rows of a CategoricDiscretizeDataSource.
 * processAttributes first empties the categorical bin boundary table, then either marks every row
 * unbinned or calls topN, depending on the activity type and the step options. topN backs up each
 * row into the shared backup table and picks the attributes with at least as many distinct values
 * as the bin count. It may ask the user to confirm, then marks those attributes TOPN-binned and
 * computes boundaries either silently or through the inner progress-bar task. A failure or cancel
 * on the progress path restores rows from the backups, and the constructor used decides which path
 * runs.
 */
package oracle.dmt.dm4j.datasources;

import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.activity.steps.DiscretizationStepOptions;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.ProgressBar;
import oracle.dmt.dm4j.browser.UserPreferences;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.odm.binning.BinningType;
import oracle.dmt.odm.binning.CategoricalBackupData;
import oracle.dmt.odm.binning.DM4JTransformation;

public class DiscretizePredefinedCategoricTreatment
{
	CategoricDiscretizeDataSource m_model;
	DiscretizationStepOptions m_options;
	/**
	 * Maps each row index, as an Integer, to the CategoricalBackupData taken in topN; it is null
	 * when built by the silent constructor, which turns off both backup and restore.
	 */
	Hashtable                     m_backupData = null;
	/**
	 * True selects the confirmation dialog and progress-bar path in topN; false skips the dialog,
	 * which then counts as Yes, and computes boundaries through getTopNBoundsSilent.
	 */
	boolean                       m_bShowProgress;
	boolean                       m_bLabels=false;
	static String QUANTILE_BINNING = ResourceUtilities.getUILabel("QUANTILE_BINNING_STRATEGY_DIALOG_DESCRIPTION");
	static String EQUAL_WIDTH_BINNING = ResourceUtilities.getUILabel("EQUAL_WIDTH_BINNING_STRATEGY_DIALOG_DESCRIPTION");
	/**
	 * Compared case-insensitively with the treatment stored in the step options to choose top-N
	 * binning.
	 */
	static String TOPN_BINNING = ResourceUtilities.getUILabel("TOPN_BINNING_STRATEGY_DIALOG_DESCRIPTION");
	static String NONE = ResourceUtilities.getUILabel("NONE");

	/**
	 * Interactive mode: the dialog and progress bar are shown, the label setting is copied from
	 * the model, and the caller's table receives per-row backups.
	 */
	public DiscretizePredefinedCategoricTreatment( CategoricDiscretizeDataSource model, Hashtable backupData )
	{
      m_bShowProgress = true;
	  m_model = model;
	  m_options = model.getDiscretizationStepOptions();
	  m_backupData = backupData;
	  m_bLabels = model.isLabels();
	}

	/**
	 * Silent mode: no dialog, no backups, and labels forced on.
	 */
	public DiscretizePredefinedCategoricTreatment( CategoricDiscretizeDataSource model )
	{
      m_bShowProgress = false;
	  m_model = model;
	  m_options = m_model.getDiscretizationStepOptions();
	  m_backupData = null;
	  m_bLabels = true;
	}

	/**
	 * Only the Adaptive Naive Bayes, Naive Bayes and Attribute Importance activities get top-N
	 * binning; every other activity unbins all rows. Without step options those three always get
	 * top-N; with options they get it only when the treatment equals TOPN_BINNING.
	 */
	public void processAttributes( ActivityType activityType)
	{
       //explicitly clear the categorical binning boundary table
       String binBoundaryTableName = m_model.getCategoricBinBoundatyTableName();
       String schemaName = m_model.getUserSchemaName();

       // The DELETE runs before any treatment is applied so boundaries from an earlier run do not
       // remain; with schema S and table T the target is written "S"."T", and without a schema
       // just "T".
       if(binBoundaryTableName != null)
       {
        String schemaPosition;
        if( schemaName != null )
        {
            schemaPosition = new StringBuffer().append("\"").
                             append(schemaName ).
                             append("\"").append(".\"").toString();
        }
        else
            schemaPosition = "\"" ;
        String binningBoundariesTable = new StringBuffer().
                                        append( schemaPosition ).
                                        append( binBoundaryTableName ).
                                        append( "\"" ).toString();
        Connection conn = null;
		try{
			conn = DM4JConnectionManager.getDbConnection();
			String truncateBoundariesCmd = new StringBuffer().
                                           append("DELETE FROM ").
                                           append(binningBoundariesTable).toString();
            DM4JTransformation.removeAttributesFromBinBoundaryTable( conn, truncateBoundariesCmd );

		}catch( Exception e){
			// Failures here are only printed in debug mode, so the treatment below still runs even
			// if the table could not be emptied.
			if( DiscretizeDataSource.isDebug() )
				e.printStackTrace();
		}finally{
			try{
                if( conn != null )
                  conn.close();
			}catch  (Exception e){
			}
		}
       }

	  if( m_options == null )
      {
		if (  true != activityType.equals( ActivityType.ADAPTIVE_NAIVE_BAYES ) && true != activityType.equals( ActivityType.NAIVE_BAYES ) && true != activityType.equals( ActivityType.ATTRIBUTE_IMPORTANCE ))
	    {  unbinAll();  }
        else
        {   topN( getDefaultBinNumber(activityType));    }
	  }
      else
      {
		if( m_options.getCategoricalDiscretizeTreatment().equalsIgnoreCase( TOPN_BINNING ))
        {
           if (  true == activityType.equals( ActivityType.ADAPTIVE_NAIVE_BAYES ) || true == activityType.equals( ActivityType.NAIVE_BAYES ) || true == activityType.equals( ActivityType.ATTRIBUTE_IMPORTANCE ) )
             topN( getDefaultBinNumber(activityType));
           else  unbinAll();
        }
		else  unbinAll();
	  }
	}

	/**
	 * Unbin all the attributes.
	 */
	public void unbinAll()
	{
	  // Clears binning and the per-row activity type for each row; no backups are taken on this
	  // path.
	  for( int i=0; i<m_model.getRowCount();i++ )
	  {
		m_model.markAttributeUnBinned(i);
        m_model.setActivityType(i, null );
	  }
	}

	/**
	 * Takes the per-user maximum, a separate preference for Adaptive Naive Bayes, capped at
	 * MAXIMUM_CATEGORICAL_BIN_NUMBER; if the cap were 30 and the preference 50, the result is 30.
	 * Step options, when present, replace this with their own bin number, which is not capped
	 * here; topN caps it per attribute.
	 */
	public int getDefaultBinNumber( ActivityType activityType )
	{
       UserPreferences uPrefs = UserPreferences.getInstance();
       int tempBinNumber=0; //default value
       //******* ADAPTIVE BAYES
       if( true == activityType.equals( ActivityType.ADAPTIVE_NAIVE_BAYES ))
       {
            int userMax = uPrefs.getMaxABNCategoricalBin();
            if(userMax > CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER)
               tempBinNumber = CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER;
            else
              tempBinNumber = userMax;
       }
		//******* ANY OTHER ACTIVITY
       else {
            int userMax = uPrefs.getMaxCategoricalBin();
            if(userMax > CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER)
               tempBinNumber = CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER;
            else
              tempBinNumber = userMax;
       }
      if( this.m_options != null )
			tempBinNumber = m_options.getCategoricalBinNumber();

       return tempBinNumber;

		}
	public void topN( int binNum )
	{

 		m_model.setLabels(m_bLabels);

    	// Earlier backups are discarded so the table holds only the rows saved in this call.
    	if(m_backupData!=null){
    		m_backupData.clear();
    	}
    	

    	Hashtable namesRows     = new Hashtable();
		Hashtable namesValues   = new Hashtable();
		
    	for( int i=0; i<m_model.getRowCount(); i++ )
	    {
	  		/** Backup used to restore the attribute settings on cancel */
	  		CategoricalBackupData backup = new CategoricalBackupData( m_model, i );

	  		String  attributeName = m_model.getAttributeName( i );
	  		// namesRows holds every row, qualifying or not; it drives both the marking loop and
	  		// the boundary calculation.
	  		namesRows.put( attributeName, new Integer(i) );
	  		int distinctValue = m_model.getDistinctValue(i).intValue();

	  		// An attribute qualifies only when its distinct count is at least binNum: with binNum
	  		// 10, 12 distinct values give 10 bins, while 8 distinct values leave the row as it
	  		// was, neither binned nor unbinned.
	  		if( distinctValue>=binNum)
	  		{
	  			int iBin = binNum;
	  			if( iBin > CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER ) iBin = CategoricDiscretizeDataSource.MAXIMUM_CATEGORICAL_BIN_NUMBER;
	  			namesValues.put( attributeName, new Integer(iBin) );
	  		}

	  		// A backup is stored for every row, not only the qualifying ones.
	  		if(m_backupData!=null){
    			m_backupData.put( new Integer(i), backup );
    		}
    	}
		if( !namesValues.isEmpty() )
		{
			StringBuffer names = new StringBuffer();
			String msg = "";
			// With fewer than ten attributes the warning names each one; ten or more get a generic
			// message.
			if( namesValues.size() < 10 )
			{
				Enumeration nameList = namesValues.keys();

				int total = 0;
				while( nameList.hasMoreElements() )
				{
					String name = (String)(nameList.nextElement());
					names.append( new StringBuffer("\"").append(name).append("\"").toString() );
					// total counts name lengths plus commas but not quotes, and a newline follows
					// once it reaches 40; names of 25 and 20 characters give 26, then 46, so a
					// line break comes after the second name.
					total+=name.length();

					if( nameList.hasMoreElements() )
					{
						names.append(",");
						total++; // add comma
					}
					if( total >=40 )
					{
						names.append("\n");
						total = 0;
					}
				}
				msg = MessageFormat.format(ResourceUtilities.getUILabel("TOPN_BINNING_STRATEGY_DIALOG_WARNING"),new String[]{names.toString()});
			}
			else msg = ResourceUtilities.getUILabel("TOPN_BINNING_STRATEGY_DIALOG_WARNING_MUTIPLE");
			// Defaults to Yes so that silent mode proceeds without asking.
			int runWizard = JOptionPane.YES_OPTION;
	    	if(m_bShowProgress){
	    	 runWizard = JOptionPane.showOptionDialog(null,
	     			msg, ResourceUtilities.getUILabel("WARNING_DIALOG_TITLE") ,
	    			JOptionPane.YES_NO_OPTION,
	    			JOptionPane.WARNING_MESSAGE,null, null, null);
	    	}
            //	If the user chooses 'No' or closes the dialog, the attributes are left unchanged
	  		if( runWizard == JOptionPane.NO_OPTION || runWizard == JOptionPane.CLOSED_OPTION)
			{
              // No row has been changed yet, so the backups are dropped rather than used.
              if( m_backupData != null )
                m_backupData.clear();
			  return;
	        }
		}

      // Rows without a namesValues entry did not qualify and are skipped; the rest are marked TOPN
      // with their capped bin count.
      Enumeration nameList = namesRows.keys();
      while( nameList.hasMoreElements() )
      {
        String name = (String)(nameList.nextElement());
        Integer value = (Integer)namesValues.get(name);

        if( value == null  ) continue; // skip everything else
        int iBinNum = value.intValue();
        Integer row = (Integer) namesRows.get(name);
        m_model.markAttributeBinned(  row, BinningType.TOPN, iBinNum );
		m_model.setNumberOfBins( row.intValue(), iBinNum );
			}

    	// namesRows passes every row's name, not just the marked ones, to the boundary
    	// calculation.
    	if( !m_bShowProgress )
    		getTopNBoundsSilent( namesRows );
    	else
    		getTopNBounds( namesRows );
	}

	/** getTopNBoundsSilent - performs binning without the progress dialog.
	 *  Exceptions are only printed in debug mode.
	 */
	private void getTopNBoundsSilent( Hashtable namesRows )
	{

		Connection conn =null;

		try{
			conn = DM4JConnectionManager.getDbConnection();

			int[] iBins = null;

	        // With no rows iBins stays null and nIndex stays 0, so the nIndex > 0 guard skips the
	        // statistics and view steps.
	        if(!namesRows.isEmpty())
			{
				iBins = new int[namesRows.size()];
			}

			int nIndex = 0;

			Vector names = new Vector();
			Enumeration nameList = namesRows.keys();
			while( nameList.hasMoreElements() )
			{
				String name = (String)(nameList.nextElement());
	  			Integer value = (Integer)namesRows.get(name);

				if( value == null  ) continue; // skip everything else
				int iBinNum = value.intValue();
	  			// The array is filled with the Integer values stored in namesRows, in enumeration
	  			// order, and trimmed to nIndex before it reaches getViewDefinition.
	  			iBins[nIndex++] = iBinNum;
				names.add( name );
			}
			if(nIndex>0)
			{
				int[] finalBins = new int[nIndex];
				System.arraycopy(iBins, 0, finalBins, 0, finalBins.length);
				// As in the progress-dialog path below, the multiple-bin transactional statistics
				// are used only for a transactional model that is not single-metric.
				if( false == m_model.isTransactional() || m_model.isSingleMetric() )
					m_model.getTopNStats( conn, names, namesRows, null );
				else
				{
                        m_model.getTopNStatsTXMultipleBins( conn, names, namesRows, null );
				}


	      	//get view definitions & execute explicitly
				m_model.getViewDefinition(conn, finalBins, false );
			}


		}catch( Exception e){
			if( CategoricDiscretizeDataSource.isDebug() )
				e.printStackTrace();
		}finally{
			try{
                if( conn != null )
                  conn.close();
			}catch  (Exception e){
			}
		}

	}

	private void getTopNBounds( Hashtable namesRows )
	{

		try
		{
			/** Get fixed bins here and display progress bar */
			DiscretizeTopNArrayDefaultSettings settings = new DiscretizeTopNArrayDefaultSettings( m_model, namesRows );
			// The false cleanup flag reaches getViewDefinition through m_bCleanUp in run.
			settings.setCleanupFlag( false );
			// The progress bar is given the task and the task is given the bar, so run can call
			// setDoneStatus on it when it ends.
			ProgressBar progBar = new ProgressBar( BrowserFrame.getMainFrame(), ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"), settings, true );
			settings.setProgressBar( progBar );
			progBar.start( ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_TITLE"), ResourceUtilities.getUILabel("BINNING_BOUNDARIES_CALCULATION_DIALOG_DESC")  );

			// An exception recorded by run and a user cancel both revert the listed rows from the
			// backups; an exception thrown while setting up does the same.
			if( settings.getException() != null )
			{
			  restoreAttrubuteValues( namesRows );
			}
			else if(progBar.hasUserCancelled())
			{
				restoreAttrubuteValues( namesRows );
			}
		}catch( Exception e) { restoreAttrubuteValues( namesRows ); }
	}

	/** Restores the attribute values from the backup data taken before binning,
	 * reversing the binning after a failure or a cancel.
	  */
	private void restoreAttrubuteValues(Hashtable namesRows){
	    // Without backups, as in silent mode, there is nothing to restore. Each listed row is
	    // looked up by the same Integer row key used when its backup was stored.
	    if( m_backupData == null )
 		   return;
		Enumeration keys= namesRows.keys();
		while(keys.hasMoreElements()) {
		    Integer value = (Integer)namesRows.get((String)(keys.nextElement()));
		    if( value == null  ) continue; // skip everything else
    		CategoricalBackupData backupRow = (CategoricalBackupData)m_backupData.get( value );
    		
    		backupRow.restoreBackupData( m_model);
		}	//end WHILE( key )
	}

	protected String getWarningMessage()
	{
	  return  ResourceUtilities.getUILabel("DISCRETIZATION_SETTINGS_RESTORE");
	}

	/**
	 * Background task used by getTopNBounds; its run repeats the silent calculation but records
	 * any exception with setException for the caller and passes the inherited cleanup flag to
	 * getViewDefinition.
	 */
	public class DiscretizeTopNArrayDefaultSettings extends DiscretizeTopNArray
	{
	  public DiscretizeTopNArrayDefaultSettings( CategoricDiscretizeDataSource model, Hashtable namesRows )
	  {
		super( model, namesRows );
	  }
	  public void run()
	  {
              Connection conn =null;

              try{
                      conn = DM4JConnectionManager.getDbConnection();

                      int[] iBins = null;

              if(!m_namesRows.isEmpty())
                              {
                                      iBins = new int[m_namesRows.size()];
                              }

                              int nIndex = 0;

                              Vector names = new Vector();
                              Enumeration nameList = m_namesRows.keys();
                              while( nameList.hasMoreElements() )
                              {
                                      String name = (String)(nameList.nextElement());
                              Integer value = (Integer)m_namesRows.get(name);

                                      if( value == null  ) continue; // skip everything else
                                      int iBinNum = value.intValue();
                              iBins[nIndex++] = iBinNum;
                                      names.add( name );
                              }

          int[] finalBins = new int[nIndex];
          System.arraycopy(iBins, 0, finalBins, 0, finalBins.length);

        // Transactional data with more than one metric needs the multiple-bin statistics;
        // everything else uses getTopNStats, the same choice as in the silent path.
        if( m_model.isTransactional() && !m_model.isSingleMetric() )
          m_model.getTopNStatsTXMultipleBins(conn, names, m_namesRows, null);
        else
          m_model.getTopNStats(conn, names, m_namesRows, null);

          //get view definitions & execute explicitly
          m_model.getViewDefinition(conn, finalBins, m_bCleanUp );
        }
        catch( Exception e) {

      if( DiscretizeDataSource.isDebug() )
           e.printStackTrace();
     setException( e );
              }finally{
      // Marking the progress bar done in finally lets the dialog finish whether run succeeded or
      // failed.
      getProgressBar().setDoneStatus();

            try{
                if( conn != null )
                      conn.close();
            }catch  (Exception e){
            }
        }
      }//end run()
    }
}
