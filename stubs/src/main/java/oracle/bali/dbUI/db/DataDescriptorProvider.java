// Stand-in for the UI toolkit's data descriptor provider: a data model that describes its columns.
package oracle.bali.dbUI.db;

import java.beans.PropertyChangeListener;

public interface DataDescriptorProvider
{
  public int getDescriptorCount();

  public DataDescriptor getDescriptor(int index);

  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);
}
