// Stand-in for the UI toolkit's word wrapper: breaks text into lines at word boundaries so that each line fits a width.
package oracle.bali.ewt.text;

import java.awt.FontMetrics;
import java.util.Vector;

import oracle.bali.ewt.painter.WrappingTextPainter;

public class WordWrapper
{
  private static final WordWrapper s_instance = new WordWrapper();

  protected WordWrapper()
  {
  }

  public static WordWrapper getTextWrapper()
  {
    return s_instance;
  }

  /**
   * The lines of the text, each no wider than width (a single longer word is cut).
   */
  public Vector wrap(String text, FontMetrics metrics, int width)
  {
    return WrappingTextPainter.wrap(text, metrics, Math.max(1, width));
  }
}
