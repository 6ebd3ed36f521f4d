package oracle.dmt.dm4j.datasources;

import oracle.dmt.dm4j.activity.ActivityType;
import oracle.dmt.dm4j.wizard.steps.transformsteps.OutlierSigmaSettingsPanel;

/**
 * Applies the predefined numeric outlier treatment for an activity type.
 *
 */
public class OutlierPredefinedNumericTreatment {
  OutlierDiscretizeDataSource m_model;

  public OutlierPredefinedNumericTreatment(OutlierDiscretizeDataSource model) {
   this.m_model = model;
  }

/**
  * Processed activity types: 
  * SVM_CLASSIFICATION
  * SVM_SINGLE_CLASS
  * SVM_REGRESSION
  * -> edges winsorized
  * 
  * NON_NEGATIVE_MATIX_FACTORIZATION
  * ASSOCIATION_RULES
  * O_CLUSTER
  * K_MEANS_CLUSTER
  * -> outliers set to null
  * 
  * all others -> cutoffs cleared
  * */  
  
  public void processAttributes(ActivityType type) {
    // SVM types clip to the bounds, the clustering, factorization and association types set
    // outliers to null, every other type loses its cutoffs.
    if ((true == type.equals(ActivityType.SVM_CLASSIFICATION))
    || (true == type.equals(ActivityType.SVM_SINGLE_CLASS))
    || (true == type.equals(ActivityType.SVM_REGRESSION))
    )
    {
      winsorizeEdges();
    }
    else if ( (true == type.equals(ActivityType.NON_NEGATIVE_MATIX_FACTORIZATION))
            ||(true == type.equals(ActivityType.ASSOCIATION_RULES))
            ||(true == type.equals(ActivityType.O_CLUSTER))
            ||(true == type.equals(ActivityType.K_MEANS_CLUSTER))
    )
    {
      winsorizeNulls();
    }
    else
      clearAll();
  }
  
  // winsorize attrs to +/-3 sigma
  protected void winsorizeEdges() {
    // Three standard deviations either side of the mean; with mean 10 and sigma 2 the bounds are 4
    // and 16.
    doThreeSigmaTreatment(true, 3.0);
  }
  
  // set all values outside +/- 3 sigma to null
  protected void winsorizeNulls() {
    doThreeSigmaTreatment(false, 3.0);
  }
  
  // Clear the cutoffs of all rows
  public void clearAll() {
        // Row count is read again on each pass, so the loop follows the model's current size.
        for(int i = 0; i < m_model.getRowCount(); i++) {
        m_model.clearCutoffRange(i);
  
        }
      }

      /** Sets bins to average +/- sigma * sigmaMultiple.
       * @param edges whether outliers are winsorized to the edges (true) or set to null (false)
       * @param sigmaMultiple The distance from average in standard deviations.
       */
      public void doThreeSigmaTreatment(boolean edges, double sigmaMultiple) {
        // Rows lacking a mean or sigma are skipped and keep whatever cutoff they already had.
        for(int i =0; i< m_model.getRowCount(); i++)  {
          Double average = m_model.getAverage(i);
          Double sigma = m_model.getSigma(i);
          if(average != null && sigma != null) {
            // Label text only, built as open bracket, "AVG", plus-minus sign, multiple, sigma
            // sign, close bracket; the bracket style depends on edges.
            StringBuffer buf = new StringBuffer(OutlierDiscretizeDataSource.getOpenBracket(edges) + "AVG " );
            buf.append(OutlierSigmaSettingsPanel.PLUS_MINUS);
            buf.append(" " + sigmaMultiple);
            buf.append(OutlierSigmaSettingsPanel.SIGMA_SIGN + OutlierDiscretizeDataSource.getCloseBracket(edges));
            // A zero sigma gives equal bounds, a negative multiple swaps them; neither is checked.
            double lowerBound = average - sigmaMultiple*sigma;
            double upperBound = average + sigmaMultiple*sigma;
            // Min and max are set before the cutoff so the row's bounds and its cutoff hold the
            // same numbers.
            m_model.setMin(i,lowerBound);
            m_model.setMax(i,upperBound);
            m_model.setCutoffRange(i, buf.toString(), lowerBound, upperBound,sigmaMultiple, edges);
          }
        }
    }

}
