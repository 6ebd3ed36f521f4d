/*
 * Wizard state for a split transform that, besides the main output, can create a test output with
 * its own name, view flag and output data descriptor. A SplitDirector bound to this state handles
 * code generation and returns the transform SQL.
 */
package oracle.dmt.dm4j.wizard.state.transforms;

import java.sql.Connection;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.browser.BrowserContext;
import oracle.dmt.dm4j.datasources.ComplexDataStructure;
import oracle.dmt.dm4j.wizard.director.transforms.SplitDirector;

public class SplitState extends TransformWizardState
{

    /**
     * The test output is a view unless setNewTestTranformName passes false.
     */
    protected boolean              m_isTestView              = true;

    protected StringBuffer         m_newTestTransformName    = new StringBuffer(30);
    protected ComplexDataStructure m_testOutputDataDescriptor = null;

    public ComplexDataStructure getTestOutputDataDescriptor()
    { return m_testOutputDataDescriptor; }

    public void setTestOutputDataDescriptor(ComplexDataStructure data)
    { m_testOutputDataDescriptor = data; }
    
    public void setNewTestTranformName(String schema, String name, boolean testView)
    { 
        // Clears and refills the name buffer with double quotes trimmed from name, and overwrites
        // the inherited schema buffer, so the schema given here replaces any set earlier.
        m_newTestTransformName.setLength(0);
        m_newTestTransformName.append(DM4JStringUtils.trimDoubleQuotes(name));
        
        m_newSchemaName.setLength(0);
        m_newSchemaName.append(schema);
        
        m_isTestView = testView;        
    }
    
    /**
     * Default constructor; creates the director for this wizard.
     */
    public SplitState(BrowserContext context, Connection connection)
    {
        super(context, connection);
        
        m_director = new SplitDirector(this);
    }
    
    
    public SplitState(BrowserContext context, Connection connection, 
                      boolean constructCodeGen)
    {
        super(context, connection);
        
        m_director = new SplitDirector(this);
    }

    public void constructCodGen() throws Exception
    {
        if (m_director != null)
            ((SplitDirector)m_director).constructCodeGen();
    }

    
    public Vector getTxSQL(String creationMode) throws Exception
    {
        // Stays null when no director exists, and callers receive it as is.
        Vector sqlVector = null;
        
        if (m_director != null)
            sqlVector = m_director.getTxSQL(creationMode);
        
        return sqlVector;
    }

}
