package oracle.dmt.dm4j.browser.viewer.association;

import java.util.Collection;

import javax.datamining.SortOrder;
import javax.datamining.association.AssociationModel;
import javax.datamining.association.AssociationRule;
import javax.datamining.association.RuleComponentOption;
import javax.datamining.association.RuleProperty;
import javax.datamining.association.RulesFilter;
import javax.datamining.association.RulesFilterFactory;
import javax.datamining.resource.Connection;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.BrowserUtils;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;

/**
 * Table model over association rules: one row per rule, five columns (identifier, antecedent,
 * consequent, confidence, support), with m_rules kept in the same order as the rows.
 */
public class RulesTableModel extends  Dm4jSortableTwoDModel
{
	/** mining rules */
	AssociationRule[] m_rules = null;
	
	/** sort criteria */
	RuleProperty [] m_sortCriteria = null;
	
	public RulesTableModel( )
	{		
	}
	
	/** @return the specified mining rule */
	public AssociationRule getMiningRule(int row)
	{
		if( m_rules != null && m_rules.length > 0)
		{
			// Any row from 0 to m_rules.length - 1 is valid. A row outside that range throws, and
			// so does any row after a load that found no rules, because the array is then empty.
			return m_rules[row];
		}
		else 
			return null;
	}
	
	/** @return sort criteria */
	public RuleProperty [] getSortCriteria( )
	{
		// Only the second load overload sets this, so it stays null after the sortBy overload.
		return m_sortCriteria;						
	}
	
	/** No op */
	public void load(Object odmObject)
	{
		return;		
	}
	
	/**
	 * sortBy 3 sorts by confidence then support, sortBy 4 by support then confidence, and any
	 * other value sets no ordering. A null item array leaves that side of the rule unfiltered.
	 */
	public void load(
		Object odmObject
	  , int maxRules
	  , String [] filetredItemsAntecedent
	  , String [] filteredItemsConsequent
	  , int sortBy
	  , boolean ascending)
	{
		AssociationModel model 													  = (AssociationModel) odmObject;
        BrowserFrame.getMainFrame( );
        BrowserUtils.getBundleInstance( );

		// current row, also the row of the error message
		int i = 0;
		Connection connection = null;
		 
		try
		{			
			// A single row is added first so the "no rules" or "failed" message has a row to land
			// in, even when nothing is fetched. Further rows are added below, starting at index 1.
			addRows( 0 , 1);   
			addColumns( 0, 5);
			
			connection = DM4JConnectionManager.getConnection( );

			// 3: confidence first, 4: support first, otherwise no ordering
			RuleProperty [] sortCriteria = null;
			if( sortBy == 3 )
			{
				sortCriteria = new RuleProperty[] { RuleProperty.confidence, RuleProperty.support };
			}
			else if( sortBy == 4 )
			{
				sortCriteria = new RuleProperty[] { RuleProperty.support, RuleProperty.confidence };
			}

			// The orders array must hold one entry per sort criterion. Its length is chosen from
			// sortBy == 0, not from whether sortCriteria is null, so with sortBy 1 or 2 a
			// two-entry array is built and then never used.
			SortOrder [] orders;
			if( ascending )
			{
				if( sortBy == 0 )
					orders = new SortOrder[] { SortOrder.ascending };
				else
					orders = new SortOrder[] { SortOrder.ascending, SortOrder.ascending };
			}
			else if( sortBy == 0 )
			{
				orders = new SortOrder[] { SortOrder.descending };
			}
			else
			{
				orders = new SortOrder[] { SortOrder.descending, SortOrder.descending };
			}

			// The factory is looked up by the RulesFilter interface name through the open
			// connection, then cast.
			RulesFilter filter = ((RulesFilterFactory) connection.getFactory( "javax.datamining.association.RulesFilter" )).create( );
			filter.setMaxNumberOfRules( maxRules );
			if( sortCriteria != null )
			{
				filter.setOrderingCondition( sortCriteria, orders );
			}
			if( filetredItemsAntecedent != null )
			{
				filter.setItems( filetredItemsAntecedent, RuleComponentOption.antecedent, true );
			}
			if( filteredItemsConsequent != null )
			{
				filter.setItems( filteredItemsConsequent, RuleComponentOption.consequent, true );
			}
			
			// go to first row
			Collection collRules                        = model.getRules( filter );
			// The copy is stored in m_rules so getMiningRule can return the rule behind a row
			// after loading.
			Object [] ruleObjects                       = collRules.toArray( );
			m_rules		                                = new AssociationRule[ ruleObjects.length ];
			System.arraycopy( ruleObjects, 0, m_rules, 0, ruleObjects.length );
			// If collRules were null, toArray above would already have thrown into the catch, so
			// rules is in practice m_rules.length.
			int rules									= collRules != null ? m_rules.length : 0;
           
			// do we have more than 1 row , add rows
			if( rules > 1 )
            {
            	this.addRows( 1, rules - 1);
            }
		
           	// iterate through all rules and add them
           	for(i = 0; i < rules; i++)
           	{         	
                // get the current rule
                AssociationRule rule = m_rules[ i ];
                           
                // set the index
                int column = 0;
           
                // get antecedent                                
                String sAntencedant  = "";
                Object [] antecedentItems  = rule.getAntecedent( ).getItems( );
				// A rule with no antecedent items ends the whole load right here. The rows after
				// it keep empty cells and no message is shown.
				if (antecedentItems == null) return;
               	for(int j = 0; j < antecedentItems.length; j++)
               	{  
               		// j runs from 0 to 100, so up to 101 items are joined, not 100. For example,
               		// with 150 items, indexes 0 to 100 appear.
               		if(j > 100) // only view first 100 items
               			break;
					// The == compares references, not contents. It is true only while the string
					// is still the literal "", that is, before the first item is appended, so "
					// AND " goes between items and never in front.
					if (sAntencedant=="")
						sAntencedant = sAntencedant + antecedentItems[j].toString();
					else	
   						sAntencedant = sAntencedant + " AND " + antecedentItems[j].toString();
                }
                
            	String sConsequent 	   = "";
				Object [] consequentItems  =  rule.getConsequent( ).getItems( );						
								
				if (consequentItems == null) return;
               	for(int j = 0; j < consequentItems.length; j++)
               	{  
               		if(j > 100) // only view first 100 items
               			break;
					if (sConsequent=="")
						sConsequent = sConsequent + consequentItems[j].toString();
					else	
						sConsequent = sConsequent + " AND " + consequentItems[j].toString();
                }
					
                // This cast throws ClassCastException for any rule that is not an
                // ODMrOraAssociationRule. The catch then writes the failure message at row i.
                setData( column++, i, new Integer(((ODMrOraAssociationRule) rule).getRuleIdentifier()));
                setData( column++, i, sAntencedant);
                setData( column++, i, sConsequent);
                                
                // set the value
                setData( column++, i, new Float((float) rule.getConfidence()));
                setData( column++, i, new Float((float)rule.getSupport( )));
           }
           
           // check if we got any rules
	      if( rules == 0 )
	      {
	           // When there are no rules, i is still 0, so the message goes into row 0, column 1.
	           setData(  1, i  , DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_NO_RULE") );
	      }           
		}
		catch(Exception e)
		{             
			// Any exception puts the failure text in column 1 of row i. That is the rule being
			// processed, or row 0 if the failure came before the loop.
			setData(  1, i,  DM4JResourceUtilities.getUIString("COMMON_GET_RULES_FAILED") );			
		}
		finally
		{
			try
			{
				// If getConnection failed, connection is null, and the resulting
				// NullPointerException is swallowed by the empty catch.
				connection.close( );
			}
			catch(Exception e)
			{
			}
		}
	}

	/** loads the rules within the given minimum support and confidence */
	public void load(
		Object odmObject
	  , int    maxRules
	  , Double minSupport
	  , Double minConfidence
	  , String [] filteredItemsAntecedent
	  , String [] filteredItemsConsequent
	  , RuleProperty [] sortCriteria
	  , Boolean [] ascending
	  )
	{
		AssociationModel model 										 						  = (AssociationModel) odmObject;
		BrowserFrame.getMainFrame( );

		// current row, also the row of the error message
		int i = 0;
		Connection connection = null;

		try
		{			
            addRows		( 0 ,	1);   
			addColumns	( 0 , 5);

			connection = DM4JConnectionManager.getConnection( );

			// one sort order per sort criterion
			SortOrder [] orders = new SortOrder[ sortCriteria != null ? sortCriteria.length : 0 ];
			// sortCriteria and ascending must have the same length, with ascending non-null at
			// each index. Otherwise the exception goes to the catch. A null sortCriteria gives
			// an empty orders array, and no ordering condition is set further down.
			for( int k = 0; k < orders.length; k++ )
			{
				orders[ k ] = ascending[ k ].booleanValue( ) ? SortOrder.ascending : SortOrder.descending;
			}

			RulesFilter filter = ((RulesFilterFactory) connection.getFactory( "javax.datamining.association.RulesFilter" )).create( );
			filter.setMaxNumberOfRules( maxRules );
			if( sortCriteria != null )
			{
				filter.setOrderingCondition( sortCriteria, orders );
			}
			if( filteredItemsAntecedent != null )
			{
				filter.setItems( filteredItemsAntecedent, RuleComponentOption.antecedent, true );
			}
			if( filteredItemsConsequent != null )
			{
				filter.setItems( filteredItemsConsequent, RuleComponentOption.consequent, true );
			}

			// minimum support and minimum confidence, up to 100
			if( minSupport != null )
			{
				// The upper bound of 100.0 means the minimum is given on a 0 to 100 scale.
				filter.setRange( RuleProperty.support, minSupport, 100.0 );
			}
			if( minConfidence != null )
			{
				filter.setRange( RuleProperty.confidence, minConfidence, 100.0 );
			}

			// go to first row
			Collection collRules                = model.getRules( filter );
			Object [] ruleObjects               = collRules.toArray( );
			m_rules			                     	  = new AssociationRule[ ruleObjects.length ];
			System.arraycopy( ruleObjects, 0, m_rules, 0, ruleObjects.length );
			m_sortCriteria                      = sortCriteria;

			// check if there are any rules
			int rules									= collRules != null ? collRules.size( ) : 0;

			// do we have more than 1 row , add rows
			if( rules > 1 )
			{
				this.addRows( 1, rules - 1);
			}

			// iterate throutgh all rules
			for(  i = 0; i < rules; i++ )
			{         	
				// get the current rule
				AssociationRule rule = m_rules[ i ];

				// set the index
				int column = 0;

				// get antecedent                        
				String sAntencedant  = "";
				Object [] antecedentItems  = rule.getAntecedent( ).getItems( );
				if (antecedentItems == null) return;
				for(int j = 0; j < antecedentItems.length; j++)
				{  
	            	if(j > 100) // only view first 100 items
	            		break;
					if (sAntencedant=="")
						sAntencedant = sAntencedant + antecedentItems[j].toString();
					else	
   						sAntencedant = sAntencedant + " AND " + antecedentItems[j].toString();
                }
                
				String sConsequent 	   = "";
				Object [] consequentItems  =  rule.getConsequent( ).getItems( );						
								
				if (consequentItems == null) return;
				for(int j = 0; j < consequentItems.length; j++)
				{  
	            	if(j > 100) // only view first 100 items
	            		break;
					if (sConsequent=="")
						sConsequent = sConsequent + consequentItems[j].toString();
					else	
						sConsequent = sConsequent + " AND " + consequentItems[j].toString();
				}
                
                setData( column++, i, new Integer(((ODMrOraAssociationRule) rule).getRuleIdentifier()));
				setData( column++, i, sAntencedant);
				setData( column++, i, sConsequent);

				// calculate confidence
				double confidence = (double) (rule.getConfidence( ));
               
				// set the value
				setData( column++, i, new Float(confidence));
				// Support is passed straight to the Float constructor here, without the cast to
				// float used for confidence.
				setData( column++, i,   new Float( rule.getSupport( ) ));                    
			}

			// check if we got any rules
			if( rules == 0 )
			{
			setData(  1, i,   DM4JResourceUtilities.getUIString("CLASS_ABN_RULE_NO_RULE") );
			}

		}
		catch(Exception e)
		{                
			setData(  1, i,   DM4JResourceUtilities.getUIString("COMMON_GET_RULES_FAILED") );			
		}
		finally
		{
			try
			{
				connection.close( );
			}
			catch(Exception e)
			{
			}
		}
   }
}
