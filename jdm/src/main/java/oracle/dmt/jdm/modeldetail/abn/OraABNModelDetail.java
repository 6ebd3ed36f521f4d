package oracle.dmt.jdm.modeldetail.abn;

import java.util.Collection;

import javax.datamining.JDMException;
import javax.datamining.base.ModelDetail;

/**
 * Details of an adaptive Bayes network model: for a single-feature model, its rules.
 */
public interface OraABNModelDetail extends ModelDetail
{
    /**
     * The rules of the model as OraABNRule objects, ordered by rule id.
     */
    public Collection getRules() throws JDMException;
}
