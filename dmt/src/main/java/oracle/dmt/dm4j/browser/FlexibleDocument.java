package oracle.dmt.dm4j.browser;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * This filtered/modified document implements size restrictions. 
 * If the text exceeds the specified length, then characters will be 
 * truncated starting from from the last character of the string.
 *
 */
public class FlexibleDocument extends PlainDocument
  {
    //============> Class data
    int m_maxLength = 0;
    /**
     * The maximum length is in characters; with the plain constructor, inserted text is kept as
     * typed.
     */
    boolean m_restrictToUpperCase = false;
    //============> Constructors
    /**
     * Creates document with specified maximum length and allows all characters
     * in the string
     */
    public FlexibleDocument(int maxLength)
    {
        this(maxLength, false);
    }
    /**
     * Creates document with specified maximum length 
     * @param maxLength - maximum length of string
     * @param restrictToUpperCase - true/false indicating whether inserted text
     * is converted to upper case.
     */
    public FlexibleDocument(int maxLength, boolean restrictToUpperCase)
    {
        super();
        m_maxLength = maxLength;
        m_restrictToUpperCase = restrictToUpperCase;
    }
    //============> Public methods
    /**
     * Overrides the default <code>insertString</code> method of PlainDocument
     * to perform filtering on the passed input string.
     * @param offset  the starting offset >= 0
     * @param str   the string to insert
     * @param a   the attributes for the inserted content
     * @exception BadLocationException  the given insert position is not a valid 
     *      position within the document
     */
    public void insertString(int offset, String str, AttributeSet a) 
        throws BadLocationException
    {
        int newlen = 0;
        int documentLen = getLength();
        //============> Do length check
        if ((newlen = documentLen + str.length()) > m_maxLength)
        {
            StringBuffer sb = new StringBuffer(getText(0, getLength()));
            sb.insert(offset, str);
            // The whole document is replaced, so the caret and undo history see a full remove and
            // reinsert, not a plain insert.
            remove(0, documentLen);
            if (m_restrictToUpperCase)
                super.insertString(0, sb.toString().substring(0, m_maxLength).toUpperCase(), a);
            else
                super.insertString(0, sb.toString().substring(0, m_maxLength), a);
        }
        else
        {
            // Under the limit the insert is made as is, uppercased if asked; existing text is left
            // untouched.
            if (m_restrictToUpperCase)
                super.insertString(offset, str.toUpperCase(), a);
            else
                super.insertString(offset, str, a);
        }
    }
  }
