package oracle.dmt.dm4j;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.text.MessageFormat;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

import oracle.dmt.dm4j.browser.BrowserUtils;

/**
 * Static helpers for sizing Swing components and reading localized strings and mnemonics; the
 * private constructor prevents instances.
 */
public class DM4JResourceUtilities {
	private DM4JResourceUtilities() {
	}

	/**
	 * Sets all the given components to a given minimum size.
	 *
	 * @param components the components
	 * @param width the new width
	 * @param height the new height
	 */
	public static void setMinimumSize(JComponent[] components, int width, int height) {
		// One Dimension instance is shared by every component; each component gets the same
		// object, not a copy per component.
		Dimension dim = new Dimension(width, height);
		int len = components.length;
		for (int i = 0; i < len; i++)
			components[i].setMinimumSize(dim);
	}
	
	/**
	 * Sets the text box size.
	 *
	 * @param components the components
	 * @param width the new text box size
	 * @param height the height
	 */
	public static void setTextBoxSize(JComponent[] components, int width, int height) {
		// Preferred and minimum size are both set so layout managers can neither grow nor shrink
		// the box below this size.
		Dimension dim = new Dimension(width, height);
		int len = components.length;
		for (int i = 0; i < len; i++) {
			components[i].setPreferredSize(dim);
			components[i].setMinimumSize(dim);
		}
	}
	
	/**
	 * Sets all the given buttons to a preferred size. Currently, this is
	 * 100x25, except for the Motif Look And Feel, in which the height of each
	 * button is set to 1.5 x 25.
	 *
	 * @param buttons the buttons
	 */
	public static void setPreferredSize(JButton[] buttons) {
		final int DEFAULT_WIDTH = 100;
		final int DEFAULT_HEIGHT = 25;
		final int MARGIN_TOP = 2;
		final int MARGIN_LEFT = 4;
		final int MARGIN_BOTTOM = 2;
		final int MARGIN_RIGHT = 4;

		Dimension dim;
		
		// Set the height to 1.5 times the default for the Motif Look and Feel.
		int height;
		// The look and feel is read once per call, so buttons sized before a look and feel switch
		// keep the old height.
		String id = UIManager.getLookAndFeel().getID();
		if (id.equals("Motif")) {
			// 25 * 1.5 = 37.5, truncated to 37, so Motif buttons are 100x37 and all others are
			// 100x25.
			double d = new Double(DEFAULT_HEIGHT * 1.5).intValue();
			height = (int) d;
		} else {
			height = DEFAULT_HEIGHT;
		}

		dim = new Dimension(DEFAULT_WIDTH, height);
		Insets margin = new Insets(MARGIN_TOP, MARGIN_LEFT, MARGIN_BOTTOM, MARGIN_RIGHT);

		int len = buttons.length;
		for (int i = 0; i < len; i++) {
			buttons[i].setPreferredSize(dim);
			buttons[i].setMinimumSize(dim);
			buttons[i].setMargin(margin);
		}
	}
	
	/**
	 * Formats a UI label from a message pattern.
	 *
	 * @param msgPattern message pattern
	 * @param vals values needed to build the label.
	 * @return the formatted label
	 * @throws Exception if formatting fails
	 */
	public static String getUILabel(String msgPattern, String[] vals) throws Exception{
		// This message is never used; any formatting exception is rethrown unchanged.
		String message = "Failed retrieving resource";
		try {
			// MessageFormat treats single quotes as escapes, so a pattern with an apostrophe must
			// double it to show one.
			return MessageFormat.format(msgPattern, vals);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * Returns localized user interface string for the specified key.
	 *
	 * @param bundle the resource bundle
	 * @param key the key
	 * @return user interface string.
	 */
	public static String getUIString(DM4JListResourceBundle bundle, String key) {
		return bundle.getStringNoMnemonic(key);
	}
	/**
	 * Returns localized user interface string for the specified key.
	 *
	 * @param key the key
	 * @return user interface string.
	 */
	public static String getUIString(String key) {
		return getUIString(BrowserUtils.getBundleInstance(),
				key);
	}
	
	/**
	 * Returns a User Interface String formatted with the values provided.
	 *
	 * @param key the key
	 * @param vals the values to format with
	 * @return formatted user interface string.
	 */
	public static String getUIString(String key, String[] vals) {
		// A null vals returns the raw string without formatting, so quotes and braces in it stay
		// as written.
		if (vals == null)
			return getUIString(key);
		else
			return MessageFormat.format(getUIString(key), vals);
	}
	
	/**
	 * Returns localized user activity interface string for the specified key.
	 *
	 * @param key the key
	 * @return user interface string.
	 */
	public static String getActivityUIString(String key) {
		return getUIString(BrowserUtils.getActivityBundleInstance(), key);
	}
	
	/**
	 * Configures UI label setting the text, mnemonic, and association with component
	 *
	 * @param label The label to be configured.
	 * @param key the key of the text to be used.
	 * @param component The component the label is associated with.
	 * @param b the resource bundle.
	 */
	public static void configureUILabel(JLabel label, String key, Component component,
		DM4JListResourceBundle b) {
		
		// The text comes with its mnemonic marker removed, and the mnemonic is set separately from
		// the same key.
		label.setText(b.getStringNoMnemonic(key));
		label.setDisplayedMnemonic(b.getMnemonic(key));
		// A null component leaves the label unassociated, with the mnemonic shown but focusing
		// nothing.
		if (component != null) {
			label.setLabelFor(component);
		}
	}
	/**
	 * Returns mnemonic of the specified key.
	 *
	 * @param b the resource bundle
	 * @param key the key
	 * @return mnemonic.
	 */
	public static int getUIMnemonic(DM4JListResourceBundle b, String key) {
		return b.getMnemonic(key);
	}
	/**
	 * returns mnemonic of the specified key.
	 *
	 * @param key the key
	 * @return mnemonic.
	 */
	public static int getUIMnemonic(String key) {
		return getUIMnemonic(BrowserUtils.getBundleInstance(), key);
	}	
	
	/**
	 * Wraps in HTML.
	 *
	 * @param key the key
	 * @return the string
	 */
	public static String wrapInHTML(String key) {
		// The key is inserted as is, with no escaping, so any markup in it is rendered by the
		// label.
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append(key);
		sb.append("</html>");
		return sb.toString();
	}
}
