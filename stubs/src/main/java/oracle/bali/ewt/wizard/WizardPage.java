// Stand-in for the UI toolkit's wizard page: one step of a wizard, its label, title and image and the panel the user works in; a disabled or hidden page is skipped.
package oracle.bali.ewt.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class WizardPage
{
  private String    m_label = "";
  private String    m_title;
  private Image     m_image;
  private Component m_interactiveArea;
  private JPanel    m_content = new JPanel(new BorderLayout());
  private JLabel    m_imageLabel = new JLabel();
  private boolean   m_enabled = true;
  private boolean   m_visible = true;
  private Vector    m_validateListeners = new Vector();

  public WizardPage()
  {
    m_content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    m_imageLabel.setVerticalAlignment(JLabel.TOP);
    m_imageLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
  }

  /**
   * The component that shows the page: its image beside its interactive area.
   */
  public JComponent getContent()
  {
    return m_content;
  }

  public String getLabel()
  {
    return m_label;
  }

  public void setLabel(String label)
  {
    m_label = (label == null) ? "" : label;
  }

  /**
   * The title the wizard shows above the page; null when it shows the label instead.
   */
  public String getTitle()
  {
    return m_title;
  }

  public void setTitle(String title)
  {
    m_title = title;
  }

  public Image getImage()
  {
    return m_image;
  }

  public void setImage(Image image)
  {
    m_image = image;
    m_content.remove(m_imageLabel);
    if (image != null)
    {
      m_imageLabel.setIcon(new ImageIcon(image));
      m_content.add(m_imageLabel, BorderLayout.WEST);
    }
    m_content.revalidate();
  }

  public Component getInteractiveArea()
  {
    return m_interactiveArea;
  }

  public void setInteractiveArea(Component area)
  {
    if (m_interactiveArea != null)
      m_content.remove(m_interactiveArea);
    m_interactiveArea = area;
    if (area != null)
      m_content.add(area, BorderLayout.CENTER);
    m_content.revalidate();
    m_content.repaint();
  }

  public boolean isEnabled()
  {
    return m_enabled;
  }

  public void setEnabled(boolean enabled)
  {
    m_enabled = enabled;
  }

  public boolean isVisible()
  {
    return m_visible;
  }

  public void setVisible(boolean visible)
  {
    m_visible = visible;
  }

  /**
   * Whether the wizard may go on from this page.
   */
  public boolean getCanAdvance()
  {
    return true;
  }

  public boolean getCanGoBack()
  {
    return true;
  }

  /**
   * Adds a listener that checks the page before the wizard leaves it forward.
   */
  public void addWizardValidateListener(WizardValidateListener listener)
  {
    if (listener != null && !m_validateListeners.contains(listener))
      m_validateListeners.addElement(listener);
  }

  public void removeWizardValidateListener(WizardValidateListener listener)
  {
    m_validateListeners.removeElement(listener);
  }

  /**
   * Asks every validate listener to check the page.
   */
  public void notifyValidateListeners(WizardEvent event)
  {
    Object[] listeners = m_validateListeners.toArray();
    for (int i = 0; i < listeners.length; i++)
      ((WizardValidateListener)listeners[i]).wizardValidatePage(event);
  }
}
