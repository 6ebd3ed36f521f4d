package oracle.dmt.jdm.jdmresult;

import javax.datamining.NamedObject;

/**
 * The types of the result objects that the workbench reads back from its results registry, beside
 * the named object types of the mining API.
 */
public class OraNamedObject extends NamedObject
{
    /**
     * Each constant names one kind of result. The protected constructor leaves any other result
     * type to subclasses.
     */
    public static final OraNamedObject buildResults   = new OraNamedObject("buildResults");
    public static final OraNamedObject applyResults   = new OraNamedObject("applyResults");
    public static final OraNamedObject explainResults = new OraNamedObject("explainResults");
    public static final OraNamedObject predictResults = new OraNamedObject("predictResults");

    protected OraNamedObject(String name)
    {
        super(name);
    }
}
