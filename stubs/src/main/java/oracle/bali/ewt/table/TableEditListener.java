// Stand-in for the UI toolkit's table edit listener: told when a cell edit starts and when its value has been stored.
package oracle.bali.ewt.table;

import java.util.EventListener;

public interface TableEditListener extends EventListener
{
  public void cellEditing(TableEvent event);

  public void cellEdited(TableEvent event);
}
