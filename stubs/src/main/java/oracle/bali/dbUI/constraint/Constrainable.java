// Stand-in for the UI toolkit's constrainable contract: a data model whose rows can be filtered by a data constraint.
package oracle.bali.dbUI.constraint;

public interface Constrainable
{
  public void setDataConstraint(DataConstraint constraint);

  public DataConstraint getDataConstraint();
}
