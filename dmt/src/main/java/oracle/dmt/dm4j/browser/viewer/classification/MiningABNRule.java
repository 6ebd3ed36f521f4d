/*
 * Wraps an OraABNRule in the inherited m_src field so it can be handled as a MiningClusteringRule,
 * and reads its confidence and support back from it.
 */
package oracle.dmt.dm4j.browser.viewer.classification;

import oracle.dmt.dm4j.browser.viewer.clustering.MiningClusteringRule;
import oracle.dmt.jdm.rule.OraABNRule;

/**
 * MiningABNRule class represents an ABN rule.
 *
 * @see			MiningClusteringRule
 */
public class MiningABNRule extends MiningClusteringRule {

	public MiningABNRule(OraABNRule rule) {
		m_src = rule;
	}

	public double getConfidence() {
		// The cast works only while m_src still holds the OraABNRule set by the constructor.
		return (((OraABNRule)m_src)).getConfidence();
	}

	public double getSupport() {
		return m_src.getSupport();
	}
}
