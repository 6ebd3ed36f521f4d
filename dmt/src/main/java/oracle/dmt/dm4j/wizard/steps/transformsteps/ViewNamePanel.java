/*
 * Wizard step panel that collects a view name and comment into a ViewNameState and, when the state
 * is a TableViewNameState, also offers a choice between creating a table or a view. The
 * constructors keep the state, narrow it with setState and then build the widgets with jbInit.
 * setState must run first because jbInit adds the table/view radio group only when the narrowed
 * reference m_tvnState is set. init and reinit copy the state's name, comment and create-table
 * flag into the widgets. processUserInput copies the name and comment back, while the radio
 * buttons write the flag to the state as soon as they are clicked.
 */
package oracle.dmt.dm4j.wizard.steps.transformsteps;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import oracle.bali.ewt.text.MultiLineLabel;
import oracle.bali.ewt.text.WordWrapper;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.browser.UpperCaseTextField;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.TableViewNameState;
import oracle.dmt.dm4j.wizard.state.transformsteps.ViewNameState;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;

/**
 * <code> Panel </code> to collect stateViewName,stateViewComment
 */
public class ViewNamePanel extends DM4JStep
{
    //members

    ViewNameState m_state;
    /**
     * Non-null only when the state passed in is a TableViewNameState; this decides whether the
     * table/view radio buttons are created, wired and loaded.
     */
    TableViewNameState m_tvnState;
    /**
     * Set only when the state is a TableNameState and not a TableViewNameState, because setState
     * tests TableViewNameState first.
     */
    TableNameState m_tnState;
MultiLineLabel    mlblStepDescription = new MultiLineLabel();
JLabel            lblViewName         = new JLabel();
/**
 * setState replaces this before jbInit runs, so the component that is laid out and read is the
 * plain JTextField created there.
 */
JTextField         txtViewName         = new UpperCaseTextField();
JLabel            lblViewComment      = new JLabel();
JTextArea         txtViewComment      = new JTextArea();
JScrollPane       scrollViewComment  = new JScrollPane();
JLabel            lblCreateHeader     = new JLabel();
JRadioButton      optCreateView       = new JRadioButton();
JRadioButton      optCreateTable      = new JRadioButton();
ButtonGroup       groupCreate         = new ButtonGroup();
JLabel            lblFiller           = new JLabel();

//User can set this to change the default description text for the panel
String m_panelDescription;

	/**
	 * m_panelDescription stays null here, so jbInit uses the VIEW_NAME_STEP_DESCRIPTION resource
	 * text as the description.
	 */
	public ViewNamePanel(ViewNameState state) throws Exception {
		super(state);
		try {
                       m_state = state;
                      // setState checks whether m_state is a table/view
                      // name state or a table name state and keeps the
                      // more specific reference.
                      setState();
                        //Initialize the GUI.
                        jbInit();
		}
		catch (Exception ex) {
			// Any failure from setState or jbInit reaches the caller unchanged.
			throw ex;
		}
	}

	// user can set the description text for the panel.
	public ViewNamePanel(ViewNameState state,String panelDescription) throws Exception {
      super(state);
      try {
            m_state = state;
            // Stored before jbInit so that a non-null text replaces the resource description;
            // passing null behaves like the one-argument constructor.
            m_panelDescription = panelDescription;
            // setState checks whether m_state is a table/view
            // name state or a table name state and keeps the
            // more specific reference.
            setState();
            //Initialize the GUI.
            jbInit();
      }
      catch (Exception ex) {
            throw ex;
      }
	}

	private void setState() throws Exception
  {
      if (m_state instanceof TableViewNameState)
      {
          m_tvnState = (TableViewNameState) m_state;
      }
    else if (m_state instanceof TableNameState)
    {
      m_tnState = (TableNameState) m_state;
    }
    else
    {
      // The state is neither subtype, so jbInit adds no radio buttons and loadDefaultValues leaves
      // the create flag alone.
      m_tvnState = null;
    }

    // Widget instantiation.
    txtViewName      = new JTextField();

  }

	/**
	 * Initialize GUI.
	 * @throws Exception
	 */
  private void jbInit() throws Exception {

        // Running grid row index; each row++ pushes later widgets down, so the order of the blocks
        // below sets the order on screen.
        int row = 0;

        // Set the main step i18n properties.
        if (m_panelDescription == null)
             mlblStepDescription.setText(ResourceUtilities.getUILabel("VIEW_NAME_STEP_DESCRIPTION"));
        else
             mlblStepDescription.setText(m_panelDescription);
        mlblStepDescription.setPreferredRows(1);
        mlblStepDescription.setMinimumRows(1);
        mlblStepDescription.setTextWrapper(WordWrapper.getTextWrapper());
        addFilledComponent(mlblStepDescription,
                           GriddedPanel.TOP_DESC,
                           row++,
                           0, 2, 1, 1);

        // Widgets properties must be set here.
    {
        lblViewName.setText(ResourceUtilities.getUILabel("NAME"));
        lblViewName.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("NAME"));
        addComponent(lblViewName,
                    GriddedPanel.COL1_LABEL,
                    row,
                    0);

        // The 30-column hint is later overridden by the 260 by 20 preferred size set at the end of
        // jbInit.
        txtViewName.setColumns(30);
        lblViewName.setLabelFor(txtViewName);
        addFilledComponent(txtViewName,
                           GriddedPanel.COL_VALUE,
                           row++,
                           1);
    }
    {
      lblViewComment.setText(ResourceUtilities.getUILabel("COMMENT"));
      lblViewComment.setDisplayedMnemonic(ResourceUtilities.getUIMnemonic("COMMENT"));
      lblViewComment.setLabelFor(txtViewComment);
      addComponent(lblViewComment,
                   GriddedPanel.COL1_LABEL,
                   row,
                   0);

      //Make the text area wrap:
      txtViewComment.setLineWrap(true);
      txtViewComment.setWrapStyleWord(true);
      // With line wrap on and the horizontal scroll bar disabled, the text wraps at the viewport
      // width instead of running out to 4000 columns.
      txtViewComment.setColumns(4000);

      scrollViewComment.setVerticalScrollBarPolicy(
                        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
     scrollViewComment.setHorizontalScrollBarPolicy(
                       JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      //Add the txtViewComment area to the scroll pane.
      scrollViewComment.getViewport().add(txtViewComment, null);

      //Set the initial size for the scroll pane.
      scrollViewComment.setPreferredSize(new Dimension(250, 60));
      scrollViewComment.setMinimumSize(new Dimension(250, 60));

      //Add the scroll pane to the GriddedPanel.
      addFilledComponent(scrollViewComment,
                         GriddedPanel.COL_VALUE,
                         row++,
                         1);

    }
   {

     // Only a TableViewNameState gets the header and the two radio buttons; other states get a
     // panel with just the name and comment.
     if ( m_tvnState != null )
     {
        //============ BEGIN TABLE OR VIEW NAME STATE =========//
        lblCreateHeader.setText(ResourceUtilities.getUILabel(
            "SPLIT_NAME_CREATE"));
        addComponent(lblCreateHeader,
                   GriddedPanel.COL1_SUBHEAD,
                   row++,
                   0);

       optCreateTable.setText(ResourceUtilities.getUILabel("SPLIT_NAME_CREATE_TABLE"));
       // Both buttons join groupCreate, so selecting one deselects the other.
       groupCreate.add(optCreateTable);
       optCreateTable.setMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_CREATE_TABLE"));
       // Both buttons share optCreate_actionPerformed, which decides the flag by reading
       // optCreateTable alone.
       optCreateTable.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(ActionEvent e) {
         optCreate_actionPerformed(e);
       }
       });
       addComponent(optCreateTable,
                    GriddedPanel.COL1_INDENTED1_CONTROL,
                    row++,
                    0, 2, 1);


       // The view option's text is its own label, a space, and then the warning text, so the
       // warning appears on the same button.
       StringBuffer textViews = new StringBuffer();
       textViews.append( ResourceUtilities.getUILabel( "SPLIT_NAME_CREATE_VIEW" ) );
       textViews.append( " " ) ;
       textViews.append( ResourceUtilities.getUILabel( "VIEW_NAME_CREATE_VIEW_WARNING" ) );
       optCreateView.setText( textViews.toString() ) ;
       groupCreate.add(optCreateView);
       // The mnemonic comes from the view label key alone, not from the combined text.
       optCreateView.setMnemonic(ResourceUtilities.getUIMnemonic("SPLIT_NAME_CREATE_VIEW"));
       optCreateView.addActionListener(new java.awt.event.ActionListener() {
       public void actionPerformed(ActionEvent e) {
         optCreate_actionPerformed(e);
       }
       });
       addComponent(optCreateView,
                    GriddedPanel.COL1_INDENTED1_CONTROL,
                    row++,
                    0, 2, 1);
       //============ END TABLE OR VIEW NAME STATE =========//
      }// end-if : table or view state
    }
      {
         // The empty label takes the row after the last widget; row is not incremented because
         // nothing is placed after it.
         addFilledComponent(lblFiller,
                        GriddedPanel.COL1_LABEL,
                        row,
                        0, 2, 2, 1);
      }

      setPreferredSize(new JComponent[] { txtViewName }, 260, 20);
    }

    public void doLayout()
    {
        super.doLayout();
        // Focus goes to the name field on every layout pass, not only the first one.
        txtViewName.requestFocus();
    }

  protected void processUserInput()
  {
    // Name and comment are written as raw field text, so an empty field stores an empty string.
    // The create flag is not written here because the radio listeners have already set it.
    if ( m_state != null )
    {
         m_state.setViewName( txtViewName.getText() );
         m_state.setViewComment(txtViewComment.getText());
    }
  }

    public void init() throws Exception
    {
        // init and reinit both just reload from the state, so revisiting the step shows the
        // state's current values.
        loadDefaultValues();
    }

    // Method called before initializing a step that has been previously visited.
    public void reinit() throws Exception
    {
        init();
    }

  protected void loadDefaultValues() throws Exception
  {
    if ( m_state != null )
    {
        //handle default
        txtViewName.setText( m_state.getViewName() );
        txtViewComment.setText(m_state.getViewComment());
    }
    if (m_tvnState != null)
    {
        // Exactly one button ends up selected: true selects the table option and false selects the
        // view option.
        if (m_tvnState.getCreateTable())
        {
          optCreateTable.setSelected( true );
          optCreateView.setSelected( false );
        }
        else
        {
          optCreateTable.setSelected( false );
          optCreateView.setSelected( true );
        }
      }
    }

    private void optCreate_actionPerformed(ActionEvent e)
    {
      // Registered only when m_tvnState was non-null, so m_tvnState is set here. Clicking the
      // table option stores true, and clicking the view option stores false.
      if (optCreateTable.isSelected())
      {
         m_tvnState.setCreateTable(true);
   }
   else
      m_tvnState.setCreateTable(false);
    }
}
