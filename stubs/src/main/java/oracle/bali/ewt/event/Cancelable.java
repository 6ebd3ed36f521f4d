// Stand-in for the UI toolkit's cancelable contract: a long-running job that can be asked to stop.
package oracle.bali.ewt.event;

public interface Cancelable
{
  public void cancel();

  public boolean isCancelled();
}
