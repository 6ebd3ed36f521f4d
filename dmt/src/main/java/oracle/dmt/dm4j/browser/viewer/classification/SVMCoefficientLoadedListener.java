package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the coefficients of a support vector machine classification model have been loaded.
 */
public interface SVMCoefficientLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void svmCoefficientLoaded(EventObject event);
}
