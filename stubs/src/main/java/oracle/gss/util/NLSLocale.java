// Stands in for the database client's locale mapping: names the database's session language and
// territory (as set by ALTER SESSION SET NLS_LANGUAGE / NLS_TERRITORY) for a Java locale.
package oracle.gss.util;

import java.util.Locale;

public class NLSLocale {
    private static final NLSLocale s_instance = new NLSLocale();

    // Java language or country code, database name where it differs from the English display name
    private static final String[][] LANGUAGES = {
        { "en_US", "AMERICAN" }, { "en", "ENGLISH" }, { "pt_BR", "BRAZILIAN PORTUGUESE" },
        { "fr_CA", "CANADIAN FRENCH" }, { "es_MX", "MEXICAN SPANISH" }, { "zh_CN", "SIMPLIFIED CHINESE" },
        { "zh_TW", "TRADITIONAL CHINESE" }, { "zh", "SIMPLIFIED CHINESE" }, { "nb", "NORWEGIAN" },
        { "no", "NORWEGIAN" }, { "in", "INDONESIAN" }, { "iw", "HEBREW" } };
    private static final String[][] TERRITORIES = {
        { "US", "AMERICA" }, { "GB", "UNITED KINGDOM" }, { "CN", "CHINA" }, { "TW", "TAIWAN" },
        { "KR", "KOREA" }, { "RU", "CIS" }, { "CZ", "CZECH REPUBLIC" }, { "NL", "THE NETHERLANDS" } };

    private NLSLocale() {
    }

    public static NLSLocale getInstance() {
        return s_instance;
    }

    /** The database language for the locale, e.g. AMERICAN for en_US, GERMAN for de_DE. */
    public String getNLSLanguage(Locale locale) {
        String full = locale.getLanguage() + "_" + locale.getCountry();
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i][0].equals(full)) {
                return LANGUAGES[i][1];
            }
        }
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i][0].equals(locale.getLanguage())) {
                return LANGUAGES[i][1];
            }
        }
        String name = locale.getDisplayLanguage(Locale.ENGLISH).toUpperCase(Locale.ROOT);
        return name.length() == 0 ? "AMERICAN" : name;
    }

    /** The database territory for the locale, e.g. AMERICA for en_US, GERMANY for de_DE. */
    public String getNLSTerritory(Locale locale) {
        String country = locale.getCountry();
        if (country.length() == 0) {
            country = Locale.getDefault().getCountry();
        }
        for (int i = 0; i < TERRITORIES.length; i++) {
            if (TERRITORIES[i][0].equals(country)) {
                return TERRITORIES[i][1];
            }
        }
        String name = new Locale("", country).getDisplayCountry(Locale.ENGLISH).toUpperCase(Locale.ROOT);
        return name.length() == 0 ? "AMERICA" : name;
    }
}
