package oracle.dmt.dm4j.browser.viewer.regression;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when the coefficients of a support vector machine regression model have been loaded.
 */
public interface SVMRegCoefficientLoadedListener extends EventListener
{
  /**
   * @param event event whose source is what the loading worker produced
   */
  public void svmRegCoefficientLoaded(EventObject event);
}
