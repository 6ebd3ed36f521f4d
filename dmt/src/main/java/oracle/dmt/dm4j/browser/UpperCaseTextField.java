/*
 * Text field whose document upper-cases every string inserted into it. Typed, pasted and
 * programmatically set text is all stored in capitals.
 */
package oracle.dmt.dm4j.browser;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class UpperCaseTextField extends JTextField {
	
	public UpperCaseTextField() {
		super();
	}

	public UpperCaseTextField(int columns) {
		super(columns);
	}

	public UpperCaseTextField(String text) {
		super(text);
	}

	public UpperCaseTextField(String text, int columns) {
		super(text, columns);
	}
	
	/**
	 * JTextField calls this during construction, so all four constructors get an UpperCaseDocument
	 * before any initial text is inserted.
	 */
	protected Document createDefaultModel() {
		return new UpperCaseDocument();
	}
	
	static public class UpperCaseDocument extends PlainDocument {
		public void insertString(int offset, String str, AttributeSet attr)
			throws BadLocationException
		{
			// Conversion uses the default locale, e.g. typing abc stores ABC; the offset and
			// attributes are passed through unchanged.
			super.insertString(offset, str.toUpperCase(), attr);
		}
	}

}
