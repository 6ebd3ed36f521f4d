// Stands in for the database client's character set mapping: between Java (IANA) character set
// names and the database's own names, as written into a loader control file's CHARACTERSET.
package oracle.i18n.util;

import java.nio.charset.Charset;
import java.util.Locale;

public class LocaleMapper {
    // IANA name, database name
    private static final String[][] CHARSETS = {
        { "UTF-8", "AL32UTF8" }, { "UTF-16", "AL16UTF16" }, { "UTF-16BE", "AL16UTF16" },
        { "UTF-16LE", "AL16UTF16LE" }, { "US-ASCII", "US7ASCII" }, { "ISO-8859-1", "WE8ISO8859P1" },
        { "ISO-8859-2", "EE8ISO8859P2" }, { "ISO-8859-5", "CL8ISO8859P5" }, { "ISO-8859-7", "EL8ISO8859P7" },
        { "ISO-8859-9", "WE8ISO8859P9" }, { "ISO-8859-15", "WE8ISO8859P15" },
        { "windows-1250", "EE8MSWIN1250" }, { "windows-1251", "CL8MSWIN1251" },
        { "windows-1252", "WE8MSWIN1252" }, { "windows-1253", "EL8MSWIN1253" },
        { "windows-1254", "TR8MSWIN1254" }, { "windows-1255", "IW8MSWIN1255" },
        { "windows-1256", "AR8MSWIN1256" }, { "windows-1257", "BLT8MSWIN1257" },
        { "KOI8-R", "CL8KOI8R" }, { "Shift_JIS", "JA16SJIS" }, { "EUC-JP", "JA16EUC" },
        { "EUC-KR", "KO16KSC5601" }, { "GBK", "ZHS16GBK" }, { "GB18030", "ZHS32GB18030" },
        { "Big5", "ZHT16BIG5" } };

    private LocaleMapper() {
    }

    /** The character set names this Java runtime supports. */
    public static String[] getAvailableIANACharacterSets() {
        return Charset.availableCharsets().keySet().toArray(new String[0]);
    }

    /** The character sets a platform (6 Windows, 7 Unix) uses by default for a locale, the most usual first. */
    public static String[] getIANACharSetFromLocale(int platform, Locale locale) {
        String lang = locale.getLanguage();
        if (platform == 6) {
            if ("ja".equals(lang)) {
                return new String[] { "Shift_JIS" };
            }
            if ("ru".equals(lang) || "uk".equals(lang) || "bg".equals(lang)) {
                return new String[] { "windows-1251" };
            }
            if ("pl".equals(lang) || "cs".equals(lang) || "hu".equals(lang) || "sk".equals(lang)) {
                return new String[] { "windows-1250" };
            }
            if ("zh".equals(lang)) {
                return new String[] { "TW".equals(locale.getCountry()) ? "Big5" : "GBK" };
            }
            if ("ko".equals(lang)) {
                return new String[] { "EUC-KR" };
            }
            return new String[] { "windows-1252" };
        }
        return new String[] { Charset.defaultCharset().name() };
    }

    /** The IANA name of one of the database's character set names; null when it has none. */
    public static String getIANACharacterSet(String oraName) {
        for (int i = 0; i < CHARSETS.length; i++) {
            if (CHARSETS[i][1].equalsIgnoreCase(oraName)) {
                return CHARSETS[i][0];
            }
        }
        return null;
    }

    /** The database's name for an IANA character set name; null when it has none. */
    public static String getOraCharacterSet(int mode, String ianaName) {
        if (ianaName == null) {
            return null;
        }
        String name = ianaName;
        if (Charset.isSupported(ianaName)) {
            name = Charset.forName(ianaName).name();
        }
        // Only the sets in CHARSETS are found, and any other name gives null, where the library's
        // own mapping knows far more.
        for (int i = 0; i < CHARSETS.length; i++) {
            if (CHARSETS[i][0].equalsIgnoreCase(name)) {
                return CHARSETS[i][1];
            }
        }
        return null;
    }
}
