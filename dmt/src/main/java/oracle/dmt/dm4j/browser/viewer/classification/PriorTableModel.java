/*
 * Fills a two-column table model from a map cast from the load argument, one row per key in the
 * map's key-set order.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import java.math.BigDecimal;
import java.util.Map;

import oracle.dmt.dm4j.browser.table.Dm4jSortableTwoDModel;

public class PriorTableModel extends Dm4jSortableTwoDModel {

    public void load(Object model) {

       try {

            Map priorProb = (Map) model;

            int nc = 2;
            Object [] key = priorProb.keySet().toArray();
            int nr = key.length;

            addRows( 0, nr );
            addColumns( 0, nc );
            for( int i = 0; i < nr; i++ ) {

              BigDecimal val = (BigDecimal) priorProb.get( key[i] );

              int row = 0;
              // The first setData argument is the column: column 0 gets the key's text and column
              // 1 its BigDecimal value.
              setData( row++, i, key[i].toString() );
              setData( row++, i, val );
            }
        } catch ( Exception e) {
        }


    }


}
