package oracle.dmt.dm4j.sql;

/**
 * Marker for the classes that build SQL text (the transformation directors). It carries no
 * constants of its own: each director keeps its SQL templates beside the code that fills them.
 */
public interface SQLConstantsInterface
{
}
