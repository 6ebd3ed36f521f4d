package oracle.dmt.dm4j.browser.viewer.results.apply;

import java.awt.Dimension;

import javax.datamining.rule.SimplePredicate;
import javax.swing.JFrame;

import oracle.dmt.dm4j.DM4JResourceUtilities;
import oracle.dmt.dm4j.browser.GriddedPanel;
import oracle.dmt.dm4j.wizard.dialogs.DM4JDialog;
import oracle.dmt.dm4j.wizard.dialogs.DialogUtilities;
import oracle.dmt.jdm.jdmresult.OraMiningApplyResult;

/**
 * RuleDisplayDialog
 * 
 */
@SuppressWarnings("serial")
public class RuleDisplayDialog extends DM4JDialog {

	/**
	 * the hex character for a dot used when drawing bullets
	 */
	public static char DOT = 0x2022;

	static int WIDTH = 450;

	static int HEIGHT = 300;

	GriddedPanel m_panel;

	/** our container */
	JFrame m_parent;

	/** type of rule */
	String m_type;

	/**
	 * Creates a new RuleDisplayDialog.
	 */
	public RuleDisplayDialog(JFrame parent, OraMiningApplyResult result,
			int index, String type) throws Exception {
		// The delegated constructor runs first with an empty title; the localized title is set
		// afterwards.
		this(parent, "", 5);
		setTitle(DM4JResourceUtilities.getUIString("APPLY_RESULT_RULE_VIEWER"));
		setModal(false);
		m_parent = parent;

		m_type = type;
		// Only these four type strings get a panel. Any other type leaves m_panel null when the
		// dialog is displayed, and a null type throws a NullPointerException.
		if (m_type.equals("ABN_MODEL")) {
			m_panel = new RuleDisplayPanel(this, result, index);
		} else if (m_type.equals("CLUSTERING_KMEANS_MODEL")) {
			m_panel = new ClusteringRuleDisplayPanel(this, result, index);
		} else if (m_type.equals("CLUSTERING_OCLUSTER_MODEL")) {
			m_panel = new ClusteringRuleDisplayPanel(this, result, index);
		} else if (m_type.equals("DT_MODEL")) {
			m_panel = new NodeDisplayPanel(this, result, index);
		}

		DialogUtilities.displayDialog(this, m_panel, new Dimension(WIDTH,
				HEIGHT), "dm4j_apply_result_rule_viewer_html", false);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            the parent frame
	 * @param title
	 *            the dialog title
	 * @param mode
	 *            the dialog mode
	 */
	public RuleDisplayDialog(JFrame parent, String title, int mode) {
		super(parent, title, mode);
	}

	/**
	 * Returns the output string of the node's simple predicate.
	 * 
	 * @param predicate
	 *            the simple predicate
	 * @return segments the predicate as a StringBuffer
	 */
	static StringBuffer getSimplePredicateString(SimplePredicate predicate) {
		StringBuffer segments = new StringBuffer();
		// A numerical predicate prints as "name OPERATOR value". A categorical one lists its
		// category values separated by commas, and a null value array leaves just "name OPERATOR
		// ".
		if (predicate.isNumericalValue()) {
			segments.append(predicate.getAttributeName() + " "
					+ predicate.getComparisonOperator().name() + " "
					+ predicate.getNumericalValue());
		} else {
			segments = new StringBuffer(predicate.getAttributeName() + " "
					+ predicate.getComparisonOperator().name() + " ");
			Object[] values = predicate.getCategoryValues();
			if (values != null) {
				for (int i = 0; i < values.length; i++) {
					segments.append(values[i]);
					if (i != (values.length - 1)) {
						segments.append(",");
					}
				}
			}
		}
		return segments;
	}

}
