package oracle.dmt.dm4j.wizard.dialogs;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import oracle.bali.ewt.wizard.BaseWizard;
import oracle.bali.ewt.wizard.WizardPage;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.wizard.DM4JWizardHelp;
import oracle.dmt.dm4j.wizard.resources.ResourceUtilities;
import oracle.dmt.dm4j.wizard.state.StepStateType;
import oracle.dmt.dm4j.wizard.state.WizardState;
import oracle.dmt.dm4j.wizard.state.WizardStepState;
import oracle.dmt.dm4j.wizard.steps.DM4JPage;
import oracle.dmt.dm4j.wizard.steps.DM4JStep;
import oracle.dmt.dm4j.wizard.steps.StepType;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

/**
 * The dialog that walks the user through the pages of a wizard and, once the user finishes, has
 * the wizard state construct what the pages describe. A page is only left forward after its step
 * validated; disabled pages are skipped. Without UI (a step of an activity) the steps are loaded
 * and validated in their order without being shown, and their validations go into the state's
 * validations.
 */
public class DM4JWizardDialog extends JDialog
{
  protected WizardState m_state;
  protected BaseWizard  m_wizard;

  private String          m_wizardTitle;
  /**
   * Stays -1 until a page is shown or a step runs. getCurrentPage returns null for it, and the
   * buttons then treat that as no limit.
   */
  private int             m_currentIndex = -1;
  private CardLayout      m_cardLayout = new CardLayout();
  private JPanel          m_pagePanel = new JPanel(m_cardLayout);
  private JLabel          m_pageTitle = new JLabel();
  private DefaultListModel m_stepListModel = new DefaultListModel();
  private JList           m_stepList = new JList(m_stepListModel);
  /**
   * Holds the wizard index (Integer) of each step list row, in row order. It maps the current page
   * to its row.
   */
  private Vector          m_listedPages = new Vector();
  /**
   * Holds the page contents already in the card panel, so a page shown again reuses its card
   * instead of adding its content twice.
   */
  private Vector          m_addedContents = new Vector();
  private JButton         m_backButton = new JButton();
  private JButton         m_nextButton = new JButton();
  private JButton         m_finishButton = new JButton();
  private JButton         m_cancelButton = new JButton();
  private JButton         m_helpButton = new JButton();
  /**
   * Set by closeWizard. It keeps the finally blocks from re-enabling buttons of a disposed dialog,
   * and keeps showWizard from showing a dialog closed while the first page loaded.
   */
  private boolean         m_closed = false;

  /**
   * @param state the state of the wizard; it gets this dialog and the wizard of the pages
   * @param wizardTitle the title of the dialog
   */
  public DM4JWizardDialog(WizardState state, String wizardTitle)
  {
    // The dialog is modal, so setVisible(true) in showWizard blocks until closeWizard hides it.
    super(BrowserFrame.getMainFrame(), wizardTitle, true);
    m_state = state;
    m_wizardTitle = wizardTitle;
    m_wizard = new BaseWizard();
    state.setWizard(m_wizard);
    state.setDialog(this);
    jbInit();
  }

  private void jbInit()
  {
    // The window close box goes through closeWizard(false) below, so the state is marked not
    // finished.
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    getContentPane().setLayout(new BorderLayout());

    m_stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Disabled so the user cannot select a row; moving between pages only happens through Back,
    // Next and Finish.
    m_stepList.setEnabled(false);
    JScrollPane stepScroll = new JScrollPane(m_stepList);
    stepScroll.setPreferredSize(new Dimension(170, 300));
    getContentPane().add(stepScroll, BorderLayout.WEST);

    JPanel center = new JPanel(new BorderLayout());
    m_pageTitle.setFont(m_pageTitle.getFont().deriveFont(Font.BOLD));
    m_pageTitle.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
    center.add(m_pageTitle, BorderLayout.NORTH);
    center.add(m_pagePanel, BorderLayout.CENTER);
    getContentPane().add(center, BorderLayout.CENTER);

    setButton(m_backButton, "WIZARD_BACK_BUTTON");
    setButton(m_nextButton, "WIZARD_NEXT_BUTTON");
    setButton(m_finishButton, "WIZARD_FINISH_BUTTON");
    setButton(m_cancelButton, "CANCEL_BUTTON");
    setButton(m_helpButton, "HELP_BUTTON");
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(m_helpButton);
    buttons.add(m_backButton);
    buttons.add(m_nextButton);
    buttons.add(m_finishButton);
    buttons.add(m_cancelButton);
    getContentPane().add(buttons, BorderLayout.SOUTH);

    m_backButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          back();
        }
      });
    m_nextButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          next();
        }
      });
    m_finishButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          finish();
        }
      });
    m_cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          closeWizard(false);
        }
      });
    m_helpButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          DM4JPage page = getCurrentPage();
          DM4JWizardHelp.showTopic(page == null ? DM4JWizardDialog.this : page.getContent(), null);
        }
      });
    addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          closeWizard(false);
        }
      });
  }

  private void setButton(JButton button, String key)
  {
    button.setText(ResourceUtilities.getUILabel(key));
    char mnemonic = ResourceUtilities.getUIMnemonic(key);
    // A '\0' mnemonic is left unset.
    if (mnemonic != '\0')
    {
      button.setMnemonic(mnemonic);
    }
  }

  public String getWizardTitle()
  {
    return m_wizardTitle;
  }

  public BaseWizard getWizard()
  {
    return m_wizard;
  }

  public WizardState getWizardState()
  {
    return m_state;
  }

  /**
   * Adds a page after the pages already added.
   */
  public void addPage(DM4JPage page)
  {
    m_wizard.addPage(page);
  }

  /**
   * Registers the step state under its step type in the wizard state and adds a page that shows
   * it in the panel (a step without a panel of its own is run but shows no fields).
   *
   * @param labelKey the key of the step's label
   * @return the page
   */
  protected DM4JPage addStepPage(StepType stepType, String labelKey, WizardStepState stepState,
                                 DM4JStep stepPanel)
  {
    m_state.addStep(stepType, stepState);
    DM4JPage page = new DM4JPage(m_state, stepType, labelKey, stepState, stepPanel);
    addPage(page);
    return page;
  }

  /**
   * Shows the wait cursor and blocks the buttons while the wizard works.
   */
  public void setDialogBusy(boolean busy)
  {
    // Cancel is re-enabled on its own because updateButtons never touches it.
    setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : Cursor.getDefaultCursor());
    if (busy)
    {
      m_backButton.setEnabled(false);
      m_nextButton.setEnabled(false);
      m_finishButton.setEnabled(false);
      m_cancelButton.setEnabled(false);
    }
    else
    {
      m_cancelButton.setEnabled(true);
      updateButtons();
    }
  }

  //------------------------------------------------------------------------
  // Running
  //------------------------------------------------------------------------

  /**
   * Runs the wizard: shows its pages when the state displays UI, otherwise runs its steps
   * without showing them.
   *
   * @return true when the wizard finished and constructed
   */
  public boolean runWizard()
  {
    if (m_state.getDisplayUI())
    {
      showWizard();
    }
    else
    {
      runSteps();
    }
    return m_state.isWizardFinished();
  }

  /**
   * Every navigation method and the step list skip pages that are not DM4JPage or are disabled.
   */
  private boolean isActive(int index)
  {
    WizardPage page = m_wizard.getPageAt(index);
    return (page instanceof DM4JPage) && page.isEnabled();
  }

  private DM4JPage getCurrentPage()
  {
    if (m_currentIndex < 0 || m_currentIndex >= m_wizard.getPageCount())
    {
      return null;
    }
    return (DM4JPage)m_wizard.getPageAt(m_currentIndex);
  }

  private void setCurrentIndex(int index)
  {
    m_currentIndex = index;
    // Both indexes are always set together, so m_currentIndex and the wizard's current page agree.
    m_wizard.setCurrentPageIndex(index);
  }

  /**
   * Loads and validates the enabled steps one after the other; the first error stops the run.
   * When all steps validated, the state constructs.
   */
  private void runSteps()
  {
    // Errors and warnings of every step run are appended to the state's own list.
    Vector validations = m_state.getValidations();
    try
    {
      for (int i = 0; i < m_wizard.getPageCount(); i++)
      {
        if (!isActive(i))
        {
          continue;
        }
        // The page becomes current before its step loads, as it would when shown.
        setCurrentIndex(i);
        WizardStepState stepState = ((DM4JPage)m_wizard.getPageAt(i)).getWizardStepState();
        // A page without a step state has nothing to load or validate.
        if (stepState == null)
        {
          continue;
        }
        stepState.loadStep();
        // When loading aborts, the run stops without setting the finished flag.
        if (m_state.isAborted())
        {
          return;
        }
        Vector messages = new Vector();
        stepState.validate(messages);
        // postValidate runs only when validate found no errors. Its messages are checked again, so
        // a false return or a new error both stop the run.
        boolean proceed = !ValidationUtil.validationsContainsErrors(messages);
        if (proceed)
        {
          proceed = stepState.postValidate(messages) && !ValidationUtil.validationsContainsErrors(messages);
        }
        for (int m = 0; m < messages.size(); m++)
        {
          Object message = messages.elementAt(m);
          // Information messages are dropped; only errors and warnings reach the state.
          if (message instanceof StateValidation &&
              (((StateValidation)message).isError() || ((StateValidation)message).isWarning()))
          {
            validations.add(message);
          }
        }
        // Warnings alone never stop the run, since no user is asked.
        if (!proceed || m_state.isAborted())
        {
          m_state.setWizardFinished(false);
          return;
        }
      }
      // Reached only when every active step validated.
      m_state.construct();
      // Only the mining wizard state builds a model after constructing, and never after an abort.
      if (m_state instanceof oracle.dmt.dm4j.wizard.state.minings.WizardState && !m_state.isAborted())
      {
        ((oracle.dmt.dm4j.wizard.state.minings.WizardState)m_state).runMiningBuilder();
      }
      if (!m_state.isAborted())
      {
        m_state.setWizardFinished(true);
      }
    }
    catch (Exception ex)
    {
      // Any exception from loading, validating or constructing aborts the wizard through the
      // state.
      m_state.doAbortCancel(ex);
    }
  }

  /**
   * Shows the dialog at the first enabled page; returns when the dialog is closed.
   */
  private void showWizard()
  {
    int first = nextActive(-1);
    // With no enabled page, the dialog is never shown and the wizard counts as not finished.
    if (first < 0)
    {
      m_state.setWizardFinished(false);
      return;
    }
    // The first page failed or aborted while loading, so the dialog stays hidden.
    if (!showPage(first))
    {
      return;
    }
    setSize(780, 560);
    setLocationRelativeTo(getOwner());
    // Blocks here until closeWizard hides the modal dialog.
    if (!m_closed)
    {
      setVisible(true);
    }
  }

  private int nextActive(int from)
  {
    // from = -1 starts at page 0. A result of -1 means no enabled page follows.
    for (int i = from + 1; i < m_wizard.getPageCount(); i++)
    {
      if (isActive(i))
      {
        return i;
      }
    }
    return -1;
  }

  private int previousActive(int from)
  {
    // from = 0 gives -1 at once, so Back is disabled on the first page.
    for (int i = from - 1; i >= 0; i--)
    {
      if (isActive(i))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Loads the page's step and shows the page.
   */
  private boolean showPage(int index)
  {
    DM4JPage page = (DM4JPage)m_wizard.getPageAt(index);
    setDialogBusy(true);
    try
    {
      setCurrentIndex(index);
      // the page is in the dialog before it loads: panels size their tables to their container
      Component content = page.getContent();
      // Each content is added once, with its page index as the card name; page 3 is card "3".
      if (!m_addedContents.contains(content))
      {
        m_addedContents.add(content);
        m_pagePanel.add(content, String.valueOf(index));
      }
      page.load();
      // An abort during load leaves the previous card visible, though m_currentIndex already
      // points to the new page.
      if (m_state.isAborted())
      {
        return false;
      }
      m_cardLayout.show(m_pagePanel, String.valueOf(index));
      // A page without a title shows its label.
      m_pageTitle.setText(page.getTitle() != null ? page.getTitle() : page.getLabel());
      updateStepList();
      m_pagePanel.revalidate();
      m_pagePanel.repaint();
      return true;
    }
    catch (Exception ex)
    {
      m_state.doAbortCancel(ex);
      return false;
    }
    finally
    {
      // After closeWizard the dialog is disposed, and its buttons are left alone.
      if (!m_closed)
      {
        setDialogBusy(false);
      }
    }
  }

  private void updateStepList()
  {
    m_stepListModel.clear();
    m_listedPages.clear();
    for (int i = 0; i < m_wizard.getPageCount(); i++)
    {
      if (isActive(i))
      {
        m_listedPages.add(new Integer(i));
        // Numbers count only active pages. With pages 0 to 3 and page 1 disabled, the rows read
        // 1., 2., 3. for pages 0, 2 and 3.
        m_stepListModel.addElement((m_listedPages.size()) + ". " + m_wizard.getPageAt(i).getLabel());
      }
    }
    // When the current page is not listed, indexOf gives -1 and no row is selected.
    m_stepList.setSelectedIndex(m_listedPages.indexOf(new Integer(m_currentIndex)));
  }

  private void updateButtons()
  {
    DM4JPage page = getCurrentPage();
    // With no current page, nothing limits moving.
    boolean canAdvance = (page == null) || page.getCanAdvance();
    boolean canGoBack = (page == null) || page.getCanGoBack();
    m_backButton.setEnabled(canGoBack && previousActive(m_currentIndex) >= 0);
    m_nextButton.setEnabled(canAdvance && nextActive(m_currentIndex) >= 0);
    // Finish needs only the current page to allow advancing, because finish validates the later
    // pages itself.
    m_finishButton.setEnabled(canAdvance);
    // Enter presses Next while a next page exists, otherwise Finish.
    if (m_nextButton.isEnabled())
    {
      getRootPane().setDefaultButton(m_nextButton);
    }
    else
    {
      getRootPane().setDefaultButton(m_finishButton);
    }
  }

  private void back()
  {
    int previous = previousActive(m_currentIndex);
    if (previous >= 0)
    {
      showPage(previous);
    }
  }

  private void next()
  {
    DM4JPage page = getCurrentPage();
    try
    {
      // The buttons are blocked only while the page validates; showPage blocks them again while
      // loading.
      setDialogBusy(true);
      boolean valid = (page == null) || page.validatePage();
      setDialogBusy(false);
      if (!valid || m_state.isAborted())
      {
        return;
      }
      if (page != null)
      {
        // The step is reported validated only after validatePage passed.
        m_state.stepValidated(page.getWizardStepState());
      }
    }
    catch (Exception ex)
    {
      m_state.doAbortCancel(ex);
      return;
    }
    int next = nextActive(m_currentIndex);
    if (next >= 0)
    {
      showPage(next);
    }
  }

  /**
   * Validates the current page and the enabled pages after it that are not validated yet, then
   * has the state construct. A later page that does not validate is shown instead.
   */
  private void finish()
  {
    DM4JPage page = getCurrentPage();
    try
    {
      setDialogBusy(true);
      if (page != null && !page.validatePage())
      {
        setDialogBusy(false);
        return;
      }
      if (page != null)
      {
        m_state.stepValidated(page.getWizardStepState());
      }
      // Later pages are checked without being shown; earlier pages were left through Next, which
      // validated them.
      for (int i = nextActive(m_currentIndex); i >= 0; i = nextActive(i))
      {
        WizardStepState stepState = ((DM4JPage)m_wizard.getPageAt(i)).getWizardStepState();
        // A step already VALIDATED is not checked again. A step never shown is loaded first.
        if (stepState == null || stepState.getState() == StepStateType.VALIDATED)
        {
          continue;
        }
        stepState.loadStep();
        Vector messages = new Vector();
        stepState.validate(messages);
        if (m_state.isAborted())
        {
          return;
        }
        // Same order as runSteps: postValidate runs only without errors, and errors are checked
        // again after it. Warnings of later steps neither stop Finish nor are shown.
        if (ValidationUtil.validationsContainsErrors(messages) || !stepState.postValidate(messages)
            || ValidationUtil.validationsContainsErrors(messages))
        {
          // Busy is lifted first because showPage sets and lifts it itself. The messages then
          // appear over the failing page.
          setDialogBusy(false);
          showPage(i);
          DialogUtilities.displayValidations(messages, null, this);
          return;
        }
      }
      m_state.construct();
      if (m_state instanceof oracle.dmt.dm4j.wizard.state.minings.WizardState && !m_state.isAborted())
      {
        ((oracle.dmt.dm4j.wizard.state.minings.WizardState)m_state).runMiningBuilder();
      }
      if (!m_state.isAborted())
      {
        // After an abort the dialog is not closed here.
        closeWizard(true);
      }
    }
    catch (Exception ex)
    {
      m_state.doAbortCancel(ex);
    }
    finally
    {
      if (!m_closed)
      {
        setDialogBusy(false);
      }
    }
  }

  /**
   * Closes the dialog; the wizard counts as finished when finished is true.
   */
  public void closeWizard(boolean finished)
  {
    // Set before the dialog is hidden, so runWizard reads the result once the modal setVisible
    // returns.
    m_state.setWizardFinished(finished);
    m_closed = true;
    setVisible(false);
    dispose();
  }
}
