/*
 * Turns the rules of a classification model into a five-column table of rule ID, antecedent text,
 * consequent text, confidence and support, one row per rule. load copies the rules into m_rules in
 * row order, so getMiningRule can map a table row back to its rule. getSimplePredicateString
 * renders each predicate as text and can be called on its own. sort only clears the rows and
 * records the requested criteria for the two getters.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.datamining.SortOrder;
import javax.datamining.resource.Connection;
import javax.datamining.rule.CompoundPredicate;
import javax.datamining.rule.Rule;
import javax.datamining.rule.SimplePredicate;
import javax.datamining.supervised.classification.ClassificationModel;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.BrowserFrame;
import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;
import oracle.dmt.jdm.modeldetail.abn.OraABNModelDetail;

public class RulesTableModel extends Dm4jSortableTwoDModel
{


  private Rule[] m_rules = null;
  private int m_totalCnt = 0;
  private SortOrder[] m_sortCriteria = null;
  private Boolean[]   m_sortOrder    = null;

  public SortOrder[] getSortCriteria() { return m_sortCriteria; }
  public Boolean[] getSortOrder() { return m_sortOrder; }

  /**
   * Row indexes match m_rules indexes because load fills rows in the same order; a negative row,
   * or no loaded rules, gives null.
   */
  public Rule getMiningRule(int row)
  {
    if (row >= 0)
    {
      return (m_rules != null) ? m_rules[row] : null;
    }

    return null;
  }
  /**
     * Load method to load the models having Rules
  */
  public void load(Object model)
  {
    ClassificationModel classificationModel = (ClassificationModel)model;
    Rule currentRule = null;

    BrowserFrame.getMainFrame();
    int row = 0;

    Connection connection = null;

    try {

        // One row exists up front so a message can go in row 0 even when there are no rules; with
        // 4 rules, 3 more rows are added below it.
        addRows( 0, 1 );
        addColumns( 0, 5 );

        //Get datamining connection
        connection = DM4JConnectionManager.getConnection();

        // A model detail of any other type throws here, which the outer catch turns into the
        // failure message.
        Collection rules = ((OraABNModelDetail)classificationModel.getModelDetail()).getRules();

        if ( rules != null ) {
          Object[] r = rules.toArray();
          m_rules = new Rule[r.length];
          System.arraycopy( r, 0, m_rules, 0, r.length );
        }

        int numRules = rules != null ? rules.size() : 0;
        if ( numRules > 1 )
          addRows( 1, numRules - 1 );

        if(numRules > 0 ) {

          Object[] rulesArray = null;
          StringBuffer text = new StringBuffer();
          for( int i = 0; i < m_rules.length; i++ )
          {
            int col = 0;

            Rule mr = m_rules[i];

            // Make Antecedent
            StringBuffer antecedentString = new StringBuffer();
            try {

              CompoundPredicate antecedentRule = (CompoundPredicate)mr.getAntecedent();

              SimplePredicate[] lhsSimplePredicate = new SimplePredicate[0];
              lhsSimplePredicate =  (SimplePredicate[])antecedentRule.getPredicates();

              // A null predicate array returns from load entirely, leaving later rules unfilled;
              // the finally block still runs.
              if( lhsSimplePredicate == null )
                return;

              // combine the predicates on the same attribute with AND
              Hashtable simplePreds = new Hashtable();
              for ( int j = 0; j < lhsSimplePredicate.length; j++ ) {
                StringBuffer simplePredString = getSimplePredicateString( lhsSimplePredicate[j] );
                String rname = lhsSimplePredicate[j].getAttributeName();

                StringBuffer predStr = (StringBuffer)simplePreds.get( rname );
                // The stored buffer is appended to in place, so the map needs no second put.
                if ( predStr == null )
                  simplePreds.put( rname, simplePredString );
                else
                  predStr.append( " AND " + simplePredString );
              }

              // Groups are joined with AND in Hashtable enumeration order, which need not match
              // the order the predicates arrived in.
              Enumeration en = simplePreds.keys();
              while ( en.hasMoreElements() ) {
                Object key = en.nextElement();
                StringBuffer predStr = (StringBuffer)simplePreds.get( (String)key );
                if ( 0 == antecedentString.length() )
                  antecedentString.append( predStr.toString() );
                else {
                  antecedentString.append( " AND " );
                  antecedentString.append( predStr.toString() );
                }
              }

            } catch (Exception e3) { /*Just take the exception and move on process*/  };

            // Make Consequent

            String localConsequentString = "";
            try {
              CompoundPredicate consequentRule = (CompoundPredicate)mr.getConsequent();
              SimplePredicate[] rhsSimplePredicate = new SimplePredicate[0];

              rhsSimplePredicate =  (SimplePredicate[])consequentRule.getPredicates();

              if( rhsSimplePredicate == null)
                return;

              // Consequent predicates are not grouped by attribute; each one but the last gets a
              // trailing AND, so three predicates give p1 AND p2 AND p3.
              for (int k = 0; k < rhsSimplePredicate.length; k++) {
                StringBuffer simplePredString = getSimplePredicateString(rhsSimplePredicate[k]);
                if(k < (rhsSimplePredicate.length - 1 ))
                  simplePredString.append(" AND ");

                localConsequentString += simplePredString.toString();
              }
            }catch( Exception exc ) {
              System.out.println("Error printing Consequent");
            }

            // Display ruleId
            setData( col++, row, new Integer( mr.getRuleIdentifier() ) );

            // Display Antecedent
            setData( col++, row, antecedentString.toString() );

            // Disply Consequent
            setData( col++, row, localConsequentString );

            // Display Confidence
            double confidence = mr.getConfidence();

            setData( col++, row, new Float( confidence ) );

            // Display Support

            String target = classificationModel.getTargetAttributeName();
            double support = mr.getSupport();
            // Only the support cell advances row, so each rule fills exactly one row.
            setData( col++, row++, new Float( support ) );

         }
       }
       else
         setData( 1, 0, DM4JResourceUtilities.getUIString( "CLASS_ABN_RULE_NO_RULE" ) );
     } catch (Exception e) {
         // row counts the rules already written, so the failure message lands in column 1 of the
         // first unfilled row; with no rules written that is row 0.
         setData( 1, row, DM4JResourceUtilities.getUIString( "COMMON_GET_RULES_FAILED" ) );
     } finally {
       try {
         connection.close();
       }catch( Exception e ) {}
     }

  }

  /**
   * Method to print simplePredicate string
   */
  static public StringBuffer getSimplePredicateString(SimplePredicate rhsSp)
  {
    StringBuffer simplePredStr = new StringBuffer();

    // Numeric predicates print as attribute name, the operator's enum constant name and the
    // number, separated by spaces.
    if( rhsSp.isNumericalValue() )
    {
      simplePredStr.append( rhsSp.getAttributeName() ).append(" ").append(rhsSp.getComparisonOperator().name()).append(" ").
                    append(rhsSp.getNumericalValue());
    }
    else
    {
      // Categorical predicates print the same prefix followed by the category values joined by
      // commas, so values x and y give name OP x,y; null values leave just the prefix with its
      // trailing space.
      simplePredStr = new StringBuffer(rhsSp.getAttributeName() + " " + rhsSp.getComparisonOperator().name()
                                                     + " " );
      Object categoryValues[] = rhsSp.getCategoryValues();

      // Print category string
      if(categoryValues != null) {

        for (int m = 0; m < categoryValues.length; m++) {

          simplePredStr.append(categoryValues[m]);

          if(m != categoryValues.length-1)
            simplePredStr.append(",");
        }
      }
    }

    return simplePredStr;
  }

  public void sort( SortOrder[] sort, Boolean[] order ) {
    try {

        // All rows are removed and the criteria stored; nothing here refills the rows.
        removeRows( 0, getRowCount() );

        Rule currentRule = null;

        m_sortCriteria = sort;
        m_sortOrder    = order;


    } catch( Exception exc ) {}
  }

}
