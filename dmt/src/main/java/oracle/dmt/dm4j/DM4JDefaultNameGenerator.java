/*
 * Produces a series of names by joining a base name, a counter that advances on each nextName
 * call, and a suffix that by default gets a leading period. The constructors only store settings
 * through init. nextName then reads them through the protected getName, nextIndex and getSuffix,
 * so a subclass can change any of the three parts.
 */
package oracle.dmt.dm4j;

/**
 * Generates names built from a base name, a running index and a suffix.
 */

public class DM4JDefaultNameGenerator {
    public DM4JDefaultNameGenerator(String name,
                                               String suffix)
    {
        init(name,suffix,1);
    }

    public DM4JDefaultNameGenerator(String name,
                                               String suffix,
                                               boolean useDot)
    {
        // Must be set before init, which reads it to decide whether to put a period in front of
        // the suffix; the other constructors keep the field's default of true.
        _insertPeriod = useDot;
        init(name,suffix,1);
    }


    public DM4JDefaultNameGenerator(String name,
                                               String suffix,
                                               int initialIndex)
    {
        init(name,suffix,initialIndex);
    }

    private void init(String name,
                                String suffix,
                                int initialIndex)
    {
        if((name==null) || (name.length()<=0)) {
            throw new IllegalArgumentException();
        }

        _name   = name;

        if(suffix==null) _suffix = "";
        else {
            // Example: suffix "xml" becomes ".xml", while ".xml" is kept as it is, so the period
            // is not doubled.
            if (_insertPeriod)
            {
                if (suffix.startsWith("."))
                    _suffix = suffix;
                else 
                    _suffix = new StringBuffer().append('.').append(suffix).toString();
            }
            else 
                _suffix = suffix;
        }
        
        _index  = initialIndex;//Incremented after each usage.
    }

    public String nextName()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getName());

        int index = nextIndex();
        if(index>=0) buffer.append(index);

        String suffix = getSuffix();
        if(suffix!=null) buffer.append(suffix);

        return buffer.toString();
    }

    protected String getName()
    {
        return _name;
    }


    protected String getSuffix()
    {
        return _suffix;
    }

    //Return index.
    //Increment internal value.
    protected int nextIndex()
    {
        // A negative start gives one name with no number, then counting restarts at 1: with
        // initial index -1, name "a" and suffix ".b", the calls yield "a.b", "a1.b", "a2.b".
        if(_index<0) {
            _index = 1;
            return -1;
        }
            
        return _index++;
    }

    private boolean _insertPeriod = true;
    private String  _name;
    private String  _suffix;
    private int     _index;
}
