// Stand-in for the UI toolkit's wizard: an ordered set of pages of which one is current and shown; going forward asks the page's validate listeners first and skips disabled or hidden pages.
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.JPanel;

public class BaseWizard extends JPanel
{
  private Vector     m_pages = new Vector();
  private int        m_current = -1;

  public BaseWizard()
  {
    super(new BorderLayout());
  }

  public void addPage(WizardPage page)
  {
    m_pages.addElement(page);
    if (m_current < 0)
      setCurrentPageIndex(0);
  }

  public void removePage(WizardPage page)
  {
    int index = m_pages.indexOf(page);
    if (index < 0)
      return;
    m_pages.removeElementAt(index);
    if (m_current >= m_pages.size())
      m_current = m_pages.size() - 1;
    else if (index < m_current)
      m_current--;
    if (m_current >= 0)
      setCurrentPageIndex(m_current);
  }

  public int getPageCount()
  {
    return m_pages.size();
  }

  public WizardPage getPageAt(int index)
  {
    return (WizardPage)m_pages.elementAt(index);
  }

  public int getCurrentPageIndex()
  {
    return m_current;
  }

  public WizardPage getCurrentPage()
  {
    return (m_current < 0) ? null : getPageAt(m_current);
  }

  /**
   * Makes the page at index the current one and shows it.
   */
  public void setCurrentPageIndex(int index)
  {
    if (index < 0 || index >= m_pages.size())
      return;
    m_current = index;
    // the page's panel is taken in only while the wizard itself is on screen, so that a dialog
    // may show the pages in its own panel instead
    if (isDisplayable())
      _showCurrent();
  }

  public void addNotify()
  {
    super.addNotify();
    _showCurrent();
  }

  private void _showCurrent()
  {
    removeAll();
    if (getCurrentPage() != null)
      add(getCurrentPage().getContent(), BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  /**
   * Validates the current page and moves to the next enabled, visible page; returns false when
   * there is none or the current page may not advance.
   */
  public boolean nextPage()
  {
    WizardPage page = getCurrentPage();
    if (page != null)
    {
      if (!page.getCanAdvance())
        return false;
      page.notifyValidateListeners(new WizardEvent(this, page));
    }
    for (int i = m_current + 1; i < m_pages.size(); i++)
    {
      if (_isShown(i))
      {
        setCurrentPageIndex(i);
        return true;
      }
    }
    return false;
  }

  /**
   * Moves to the previous enabled, visible page; returns false when there is none.
   */
  public boolean previousPage()
  {
    WizardPage page = getCurrentPage();
    if (page != null && !page.getCanGoBack())
      return false;
    for (int i = m_current - 1; i >= 0; i--)
    {
      if (_isShown(i))
      {
        setCurrentPageIndex(i);
        return true;
      }
    }
    return false;
  }

  private boolean _isShown(int index)
  {
    WizardPage page = getPageAt(index);
    return page.isEnabled() && page.isVisible();
  }
}
