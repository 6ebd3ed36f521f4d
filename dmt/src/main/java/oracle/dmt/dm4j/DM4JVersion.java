package oracle.dmt.dm4j;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import oracle.dmt.dm4j.browser.BrowserUtils;

/**
 * Miner application constants.
 *
 */
public class DM4JVersion {
	/**
	 * Filled once in the static initializer from the resource bundle; loading this class therefore
	 * requires the bundle to be available.
	 */
	public static final String PRODUCT_NAME;
	public static String VERSION = null;
	public static final String RELEASE_STATUS;
	public static String BUILD_NUMBER = null;

	static {
		DM4JListResourceBundle bundle = BrowserUtils.getBundleInstance();
		PRODUCT_NAME = bundle.getString("APPLICATION_TITLE");
		RELEASE_STATUS = bundle.getString("RELEASE_STATUS_PRODUCTION");
		// init runs after the bundle lookups above and sets VERSION and BUILD_NUMBER, which stay
		// null until it finishes.
		init();
	}

	/**
	 * Returns the product name
	 *
	 * @return the product name
	 */
	public static String getProductName() {
		return PRODUCT_NAME;
	}

	/**
	 * Returns the full browser name
	 *
	 * @return the full browser name
	 */
	public static String getFullBrowserName() {
		return PRODUCT_NAME;
	}

	/**
	 * Returns the version
	 *
	 * @return the version
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * Returns the release status
	 *
	 * @return the release status
	 */
	public static String getReleaseStatus() {
		return RELEASE_STATUS;
	}

	/**
	 * Returns the full browser version
	 *
	 * @return the full browser version
	 */
	public static String getFullBrowserVersion() {
		// Produces "VERSION (BUILD_NUMBER)", where BUILD_NUMBER already carries its localized
		// label prefix.
		StringBuffer sb = new StringBuffer();
		sb.append(VERSION);
		sb.append(" (");
		sb.append(BUILD_NUMBER);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Returns the full component version
	 *
	 * @return the full component version
	 */
	public static String getFullComponentsVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append(VERSION);
		sb.append(" (");
		sb.append(BUILD_NUMBER);
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Initialize
	 */
	private static void init() {
		final String UNKNOWN = "COMMON_NOT_AVAILABLE";

		DM4JListResourceBundle b = BrowserUtils.getBundleInstance();

		String buildNumLabel = b.getString("BUILD_NUMBER");

		Properties props = new Properties();
		// The path is relative to the working directory, so the file is only found when the
		// process starts one level below lib.
		File propFile = new File("../lib/odminer.conf");
		try {
			// A missing or unreadable file is ignored; both values then fall back to the localized
			// "not available" text.
			props.load(new FileInputStream(propFile));
		} catch (Exception f) {
		}

		String unknown = b.getString(UNKNOWN);
		String buildnum = unknown;
		String version = unknown;

		// props is always non-null here; only the individual keys can be absent.
		if (props != null) {
			String currBuild = (String) props.get("build.number");
			String currVers = (String) props.get("version");
			if (null != currBuild) {
				buildnum = currBuild;
			}
			if (null != currVers) {
				version = currVers;
			}
		}

		VERSION = version;
		// Example: label "Build " and build.number 123 give "Build 123".
		BUILD_NUMBER = new StringBuffer().append(buildNumLabel).append(buildnum).toString();
	}
	
	/**
	 * Returns build number 
	 *
	 * @return build number 
	 */
	public static String getBuildNumber(){
		return BUILD_NUMBER;
	}
}
