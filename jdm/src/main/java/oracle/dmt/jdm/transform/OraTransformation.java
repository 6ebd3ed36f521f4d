package oracle.dmt.jdm.transform;

/**
 * A transformation of data: what it reads and what it writes, named "TABLE" or "SCHEMA.TABLE".
 */
public interface OraTransformation
{
    public String getTransformInputData();

    /**
     * The text factory derives feature table names from the part after the last dot.
     */
    public String getTransformOutputData();

    /**
     * The kind of transformation as the transformation program knows it, e.g. TEXT.
     */
    public String getType();
}
