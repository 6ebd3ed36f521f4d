/*
 * Builds the text of every exception from the OraJDMBundle resources for one locale.
 * getLocalizedMessage looks up the pattern for a key and formats it with up to ten parameters. The
 * create methods wrap that text in a checked JDMException, whose code is parsed from the key, or
 * in an unchecked RuntimeException, which has no code. The five-argument variants append a second,
 * vendor message after a space.
 */
package oracle.dmt.jdm.resource;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.datamining.JDMException;

/**
 * Turns message keys of OraJDMBundleKeys into localized texts and throws them as JDMException
 * (checked) or RuntimeException (unchecked). A vendor key adds a second, more detailed text.
 */
public class OraExceptionHandler
{
    private static final String BUNDLE_NAME = "oracle.dmt.jdm.rbundle.OraJDMBundle";

    /**
     * The locale and bundle are replaced together by setLocale, so they always match.
     */
    private Locale         m_locale = null;
    private ResourceBundle m_bundle = null;

    public OraExceptionHandler(Locale locale)
    {
        setLocale(locale);
    }

    public void setLocale(Locale locale)
    {
        // A null locale falls back to the default locale.
        m_locale = (locale == null) ? Locale.getDefault() : locale;
        m_bundle = ResourceBundle.getBundle(BUNDLE_NAME, m_locale);
    }

    /**
     * Formats the message of the key with the parameters; parameters the caller left out show as
     * empty text, and an unknown key gives the key itself.
     */
    public String getLocalizedMessage(String errorCode, Object[] params)
    {
        String pattern = null;
        try
        {
            pattern = m_bundle.getString(errorCode);
        }
        catch (MissingResourceException mre)
        {
            // An unknown key gives the key itself as the message, for example "9999".
            return errorCode;
        }
        // Ten arguments always reach MessageFormat: missing or null parameters become empty text,
        // and anything past the tenth is dropped. The final trim removes the space left by a
        // trailing empty placeholder.
        Object[] args = new Object[10];
        for (int i = 0; i < args.length; i++)
            args[i] = (params != null && i < params.length && params[i] != null) ? params[i] : "";
        MessageFormat format = new MessageFormat(pattern, m_locale);
        return format.format(args).trim();
    }

    public void createException(String errorCode, Object[] params, Throwable cause)
        throws JDMException
    {
        // The numeric key becomes the exception code, and the cause is kept.
        throw new JDMException(toCode(errorCode), getLocalizedMessage(errorCode, params), cause);
    }

    public void createRuntimeException(String errorCode, Object[] params, Throwable cause)
    {
        // A runtime exception carries only the message and the cause.
        throw new RuntimeException(getLocalizedMessage(errorCode, params), cause);
    }

    public void createException(String errorCode, Object[] jdmMsgParams, Throwable cause,
                                String vendorCode, Object[] vendorMsgParams) throws JDMException
    {
        throw new JDMException(toCode(errorCode),
                               getMessage(errorCode, jdmMsgParams, vendorCode, vendorMsgParams), cause);
    }

    public void createRuntimeException(String errorCode, Object[] jdmMsgParams, Throwable cause,
                                       String vendorCode, Object[] vendorMsgParams)
    {
        throw new RuntimeException(getMessage(errorCode, jdmMsgParams, vendorCode, vendorMsgParams), cause);
    }

    private String getMessage(String errorCode, Object[] jdmMsgParams, String vendorCode,
                              Object[] vendorMsgParams)
    {
        // Without a vendor code the message is the main text alone. Otherwise, for example, "The
        // operation {0} failed." is followed by a space and the vendor text.
        StringBuffer message = new StringBuffer(getLocalizedMessage(errorCode, jdmMsgParams));
        if (vendorCode != null)
            message.append(" ").append(getLocalizedMessage(vendorCode, vendorMsgParams));
        return message.toString();
    }

    /**
     * A key that is not an integer gives code 0.
     */
    private static int toCode(String errorCode)
    {
        try
        {
            return Integer.parseInt(errorCode);
        }
        catch (NumberFormatException nfe)
        {
            return 0;
        }
    }
}
