/*
 * Loads PL/SQL template text and assembles it per activity for code generation. getTemplate
 * chooses base file names from the activity type and the realtime and workflow flags, and adds a
 * fixed extension to each name. createPLSQLTemplate then resolves each file as a class-loader
 * resource under BASE_PATH and reads it from inside a jar or from a plain file. The static update
 * wrappers rewrite one text part of the resulting Templates, or set one of its type names. Both
 * readers rebuild the text line by line, ending every line with a newline character.
 */
package oracle.dmt.dm4j.codegen;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.ActivityType;

public class CodeTemplate {
	// Tags
	public static final String TAG_PACKAGE_COMMENT = "<PACKAGE COMMENT>";
	public static final String TAG_PACKAGE_NAME = "<PACKAGE NAME>";
	public static final String TAG_INPUT_DATA_PREPARATION = "<INPUT DATA PREPARATION>";
	public static final String TAG_DATA_TRANSFORMATIONS = "<DATA TRANSFORMATIONS>";
	public static final String TAG_MINING_DATA_PREPARATION = "<MINING DATA PREPARATION>";
	public static final String TAG_MINING_TEST_DATA_PREPARATION = "<MINING TEST DATA PREPARATION>";
	public static final String TAG_APPLY_OPERATION = "<APPLY OPERATION>";
	public static final String TAG_API_NAME = "<API NAME>";
	public static final String TAG_API_HP = "<API NAME HP>";
	public static final String TAG_API_BT = "<API NAME BT>";
	public static final String TAG_API_TT = "<API NAME TT>";
	public static final String TAG_API_ST = "<API NAME ST>";
	public static final String TAG_API_RT = "<API NAME RT>";
	public static final String TAG_API_SR = "<API NAME SR>";
	public static final String TAG_API_SC = "<API NAME SC>";
	public static final String TAG_API_NAME_WF = "<API NAME WF>";
	public static final String TAG_RECORD_NAME = "<TYPE RECORD NAME>";
	public static final String TAG_TABLE_NAME = "<TYPE TABLE NAME>";
	public static final String TAG_CASEID = "<CASEID>";
	public static final String TAG_XNORM_SHIFT = "<XNORM_SHIFT>";
	public static final String TAG_XNORM_SCALE = "<XNORM_SCALE>";
	public static final String TAG_GENERATE_CASEID_DEFAULT = "<generate caseid default>";
	public static final String TAG_GENERATE_TEXT_DEFAULT = "<generate text default>";
	public static final String TAG_CASE_TABLE_SCHEMA_DEFAULT = "<case_table_schema default>";
	public static final String TAG_CASE_TABLE_DEFAULT = "<case_table default>";
	public static final String TAG_ADDITIONAL_SCHEMA_PARAMS = "<additional_schema_params>";
	public static final String TAG_ADDITIONAL_TABLE_PARAMS = "<additional_table_params>";
	public static final String TAG_ADDITIONAL_TABLE_ARRAY = "<additional_table_array>";
	public static final String TAG_MODEL_NAME_DEFAULT = "<model_name default>";
	public static final String TAG_CONFUSION_MATRIX_NAME_DEFAULT = "<confusion_matrix_name default>";
	public static final String TAG_LIFT_RESULT_NAME_DEFAULT = "<lift_result_name default>";
	public static final String TAG_ROC_RESULT_NAME_DEFAULT = "<roc_result_name default>";
	public static final String TAG_TEST_METRIC_NAME_DEFAULT = "<test_metric_name default>";
	public static final String TAG_APPLY_RESULT_NAME_DEFAULT = "<apply_result_name default>";
	public static final String TAG_TABLE_OUTPUT_DEFAULT = "<table_output default>";
	public static final String TAG_RESIDUAL_PLOT_DATA_NAME_DEFAULT = "<residual_plot_data_name default>";
	public static final String TAG_DROP_OUTPUT_DEFAULT = "<drop_output default>";	
	/**
	 * Unlike the bracketed tags above, these VALUES constants and the two _WF constants below are
	 * bare prefixes ending in an underscore.
	 */
	public static final String TAG_ADDITIONAL_SCHEMA_PARAMS_VALUES = "additional_schema_";
	public static final String TAG_ADDITIONAL_TABLE_PARAMS_VALUES = "additional_table_";
	public static final String TAG_ADDITIONAL_SQL_PARAMS = "<additional_sql_params>";
	public static final String TAG_ADDITIONAL_SQL_ARRAY = "<additional_sql_array>";
	public static final String TAG_ADDITIONAL_SQL_PARAMS_VALUES = "additional_sql_";
	public static final String TAG_TARGET_DEFAULT = "<target default>";
	public static final String TAG_NON_QUOTE_TARGET_DEFAULT = "<non-quote target default>";
	public static final String TAG_POS_TARGET_VALUE_DEFAULT = "<positive target value default>";
	public static final String TAG_NUM_QUANTILES_DEFAULT = "<num_quantiles default>";
	public static final String TAG_PRIOR_SETTING = "<PRIOR SETTING>";
	public static final String TAG_BUILD_COST_MATRIX_SETTING = "<BUILD COST MATRIX SETTING>";
	public static final String TAG_BUILD_SETTING = "<BUILD SETTING>";
	public static final String TAG_TEST_COST_MATRIX_SETTING = "<TEST COST MATRIX SETTING>";
	public static final String TAG_APPLY_RESULT_TYPE_LIST = "<apply_result_type_list>";
	public static final String TAG_APPLY_RESULT_COLUMNS_DEFINITION = "<APPLY RESULT COLUMNS DEFINITION>";
	public static final String TAG_APPLY_RESULT_COLUMNS_DECLARATION = "<APPLY RESULT COLUMNS DECLARATION>";
	public static final String TAG_DEFINE_APPLY_RESULT_COLUMNS = "<DEFINE APPLY RESULT COLUMNS>";
	public static final String TAG_RETRIEVE_APPLY_RESULT_COLUMNS = "<RETRIEVE APPLY RESULT COLUMNS>";
	public static final String TAG_WF_ADDITIONAL_TABLES_DECLARATION = "<WF ADDITIONAL TABLES DECLARATION>";
	public static final String TAG_WF_RETRIEVE_ADDITIONAL_TABLES = "<WF RETRIEVE ADDITIONAL TABLES>";
	public static final String TAG_WF_ADDITIONAL_SQLS_DECLARATION = "<WF ADDITIONAL SQLS DECLARATION>";
	public static final String TAG_WF_RETRIEVE_ADDITIONAL_SQLS = "<WF RETRIEVE ADDITIONAL SQLS>";

	public static final String TAG_ADDITIONAL_TABLE_PARAMS_WF = "ADDITIONAL_TABLE_";
	public static final String TAG_ADDITIONAL_SQL_PARAMS_WF = "ADDITIONAL_SQL_";
	
	// Common Templates
	private static final String TEMPLATE_COMMON_UTIL = "common_util";

	// Build Templates
	private static final String TEMPLATE_ASSOC_MODEL_BUILD = "assoc_model_build";
	/**
	 * Base names only; getTemplate adds one of the extensions below to form the resource file
	 * name, for example class_model_build plus .hdr gives class_model_build.hdr.
	 */
	private static final String TEMPLATE_CLASS_MODEL_BUILD = "class_model_build";
	private static final String TEMPLATE_REGRESS_MODEL_BUILD = "regress_model_build";
	private static final String TEMPLATE_ANOMALY_MODEL_BUILD = "anomaly_model_build";
	private static final String TEMPLATE_ATTRIMP_MODEL_BUILD = "attrImp_model_build";
	private static final String TEMPLATE_CLUST_MODEL_BUILD = "clust_model_build";
	private static final String TEMPLATE_NMF_MODEL_BUILD = "nmf_model_build";

	// Test Templates
	private static final String TEMPLATE_CLASS_MODEL_TEST = "class_model_test";
	private static final String TEMPLATE_REGRESS_MODEL_TEST = "regress_model_test";

	// Apply Templates
	private static final String TEMPLATE_MODEL_APPLY_BATCH = "model_apply_bt";
	private static final String TEMPLATE_MODEL_APPLY_REALTIME = "model_apply_rt";

	// Workflow Templates
	private static final String TEMPLATE_COMMON_MODEL_WF = "common_model_wf";
	private static final String TEMPLATE_ASSOC_MODEL_BUILD_WF = "assoc_model_build_wf";
	private static final String TEMPLATE_CLASS_MODEL_BUILD_WF = "class_model_build_wf";
	private static final String TEMPLATE_REGRESS_MODEL_BUILD_WF = "regress_model_build_wf";
	/**
	 * Shared by the anomaly detection, attribute importance, clustering and feature extraction
	 * build branches of getTemplate.
	 */
	private static final String TEMPLATE_OTHER_MODEL_BUILD_WF = "other_model_build_wf";	
	private static final String TEMPLATE_APPLY_WF = "model_apply_wf";
	
	// Extensions
	private static final String TEMPLATE_HDR_EXT = ".hdr";
	/**
	 * In getTemplate, .hdr feeds the package header, .bdy the package body, .typ the record type
	 * text and .rs the table type text.
	 */
	private static final String TEMPLATE_BODY_EXT = ".bdy";
	private static final String TEMPLATE_TYPE_EXT = ".typ";
	private static final String TEMPLATE_RS_EXT = ".rs";
	
	// base path to locate templates
	private static final String BASE_PATH = "oracle/dmt/dm4j/codegen/";

	// generator instance
	private static CodeTemplate _instance = null;

	/**
	 * Private, so instances come only from getInstance or from createPLSQLTemplate, which both
	 * create the single instance lazily.
	 */
	private CodeTemplate()
	{

	}

	/**
	 * The instance is created without locking, but the class has no instance fields, so any
	 * instance behaves the same way.
	 */
	public static CodeTemplate getInstance()
	{
		if (_instance == null)
		{
			_instance = new CodeTemplate();
		}

		return _instance;
	}
	
	/**
	 * Looks the name up through this class's class loader. When the resource is missing, the
	 * exception is thrown and caught right here, its trace is printed, and null is returned, so
	 * callers must check for null.
	 */
	protected URL getURL(String fileName)
	{	
		URL url = null;

		try
		{
			url = this.getClass().getClassLoader().getResource(fileName);
			if(null == url){
				throw new Exception(("Cannot find plsql template: " + fileName));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return url;
	}
	
	/**
	 * The argument is a file name with extension, such as common_util.bdy. The method returns null
	 * when the resource cannot be found, and it propagates read errors from the two readers.
	 */
	public static String createPLSQLTemplate(String type)  throws Exception
	{
		if (_instance == null)
		{
			_instance = new CodeTemplate();
		}
		
		String fileName = BASE_PATH + type;
		
		String template= null;
		
		URL url = _instance.getURL(fileName);
		
		if (null != url)
		{
			// Only the jar protocol, in either letter case, is read through JarFile; any other
			// protocol is treated as a local file path.
			String protocol = url.getProtocol();
			
			if (protocol.equals("jar")||protocol.equals("JAR"))
			{
				template = getTemplateFromJar(url, fileName);
			}
			else
			{
				// A plus sign is escaped first because URLDecoder turns it into a space:
				// /opt/a+b%20c/x.hdr becomes /opt/a%2Bb%20c/x.hdr and then decodes to /opt/a+b
				// c/x.hdr.
				template = getTemplateFromFile(URLDecoder.decode(url.getFile().replace("+", "%2B"), "UTF-8"));
			}
		}
		
		return template;
	}
	
	/**
	 * The jar path is taken from the URL itself and the entry is read by its resource name, which
	 * is the same BASE_PATH-relative name given to the class loader.
	 */
	private static String getTemplateFromJar(URL url, String fileName) throws Exception
	{
		BufferedReader fin = null;
		
		StringBuffer sb =new StringBuffer(16384);

		try
		{ 
			// For a jar URL the file part holds the jar location followed by an entry separator.
			// For example, file:/opt/app/lib.jar!/oracle/dmt/dm4j/codegen/x.bdy is cut at jar!
			// plus three characters to file:/opt/app/lib.jar, and then the first five characters
			// are dropped to leave /opt/app/lib.jar.
			String jarName = url.getFile();
			
			// Cut off the entry part to get the path of the jar file
			jarName = jarName.substring(0,jarName.indexOf("jar!")+3);
			
			if (jarName.indexOf("file:/")!= -1)
			{
				jarName = jarName.substring(5,jarName.length());
			}
			
			// The same plus-sign escaping as the file branch, so a literal plus in the jar path is
			// not decoded into a space.
			jarName = URLDecoder.decode(jarName.replace("+", "%2B"), "UTF-8");
			
			JarFile jarFile = new JarFile(jarName);

			// getInputStream locates the entry by this name, so the name must match the path
			// inside the jar exactly.
			JarEntry entry = new JarEntry(fileName);
				
			// Method to get InputStream for reading the content of the entry in the Jar file
			InputStream inputStream = jarFile.getInputStream(entry);	
			
			// An InputStreamReader with no charset argument decodes with the platform default
			// charset.
			InputStreamReader isr = new InputStreamReader(inputStream);
			
			fin = new BufferedReader(isr);
			
			String line = null;
			
			// readLine drops the line terminators, and each line gets a newline back, so CRLF
			// input comes out as LF and the last line always ends with a newline.
			while (( line = fin.readLine())!=null)
			{
				sb.append(line+"\n");
			}

		}
		catch (Exception e)
		{
			// The exception is rethrown after the message is printed, so callers still see the
			// original failure.
			System.out.println("Unable to get template from jar:" + url +
					 " Reason:" + e.getMessage());
			
			throw e;
		}
		finally{
			// Closing the BufferedReader also closes the reader and the entry stream beneath it.
			if(fin != null) {
				fin.close();
			}
		}
		
		return sb.toString();
	}

	//
	// wrapper method to update package header
	//
	public static void updateHdrTemplate(Templates templates, String source, String target)
    {
		// The stored header becomes whatever DM4JStringUtils.getReplacedString returns for the
		// current header text and the source and target strings.
		templates.setPackageHdr(DM4JStringUtils.getReplacedString(templates.getPackageHdr(), source, target));
	}
    
    //
    // wrapper method to update package body
    //
    public static void updateBodyTemplate(Templates templates, String source, String target)
    {
		// Works like the header wrapper, applied to the body text.
		templates.setPackageBody(DM4JStringUtils.getReplacedString(templates.getPackageBody(), source, target));
	}

    //
    // wrapper method to update user define record type template
    //
    public static void updateRecordTypeTemplate(Templates templates, String source, String target)
    {
		// getTemplate leaves the record type text null unless the realtime apply API was
		// requested, and this wrapper passes that value to getReplacedString unchanged.
		templates.setRecordType(DM4JStringUtils.getReplacedString(templates.getRecordType(), source, target));
	}
    
    //
    // wrapper method to update user define Table type template
    //
    public static void updateTableTypeTemplate(Templates templates, String source, String target)
    {
		// Works like the record type wrapper; the table type text is likewise null outside
		// realtime apply templates.
		templates.setTableType(DM4JStringUtils.getReplacedString(templates.getTableType(), source, target));
	}
        
    //
    // wrapper method to update user define Record type
    // 
    public static void updateRecordTypeName(Templates templates, String typeName)
    {
    	// CodeGenResult.add creates a record type entry only when this name is non-null, so this
    	// setter decides whether the record type definition is collected.
    	templates.setRecordTypeName(typeName);
    }
    
    //
    // wrapper method to update user define Table type
    // 
    public static void updateTableTypeName(Templates templates, String typeName)
    {
    	// As with the record type name, a non-null table type name is what makes CodeGenResult.add
    	// collect the table type definition.
    	templates.setTableTypeName(typeName);
    }

	/**
	 * The path comes from URL.getFile(), with percent-escaped characters such as %20 decoded by the
	 * caller before opening.
	 */
	private static String getTemplateFromFile(String fileName) throws Exception
	{
		// The initial capacity of 16384 characters only sizes the first buffer, and the buffer
		// grows for larger templates.
		StringBuffer sb = new StringBuffer(16384);
		
		BufferedReader fin = null;
		
		try
		{	
			// FileReader also decodes with the platform default charset.
			fin = new BufferedReader(new FileReader(fileName));
			
			String line = null;
			
			while (( line = fin.readLine())!=null)
			{
				sb.append(line+"\n");
			}
		}
		catch (Exception e)
		{
			// The message is printed and the exception is rethrown, as in the jar reader.
			System.out.println("Unable to get template:" + fileName +
					 " Reason:" + e.getMessage());
			
			throw e;
		}
		finally
		{
			if(fin != null)
			{
				fin.close();
			}
		}
		
		return sb.toString();
	}
	
	public Templates getCommonTemplate() throws Exception
    {
		// Only the body is filled, from common_util.bdy. CodeGen.addPackage places that body right
		// after the package body opening and before the bodies of the activities.
		return new Templates(null, createPLSQLTemplate(TEMPLATE_COMMON_UTIL + TEMPLATE_BODY_EXT), null, null, null, null);
    }
	
	//
	// This method is to get template based on the input activity type
	//
	public Templates getTemplate(ActivityType type, boolean genRealtimeAPI, boolean genWorkflowAPI) throws Exception
	{
		// If the activity type matches none of the branches below, templateType and wfType stay
		// null, and the file names are built from that null value.
		String templateType = null;
		
		String wfType = null;
		
		// check if a build, test or apply activity
		if (ActivityType.isBuildActivity(type))
		{
			if (ActivityType.isAssociationRulesActivity(type))
			{
				templateType = TEMPLATE_ASSOC_MODEL_BUILD;
				
				wfType = TEMPLATE_ASSOC_MODEL_BUILD_WF;
			}
			else if (ActivityType.isClassificationActivity(type))
			{		
				templateType = TEMPLATE_CLASS_MODEL_BUILD;
				
				wfType = TEMPLATE_CLASS_MODEL_BUILD_WF;
			}
			else if (ActivityType.isRegressionActivity(type))
			{
				templateType = TEMPLATE_REGRESS_MODEL_BUILD;
				
				wfType = TEMPLATE_REGRESS_MODEL_BUILD_WF;
			}
			else if (ActivityType.isAnomalyDetectionActivity(type))
			{
				templateType = TEMPLATE_ANOMALY_MODEL_BUILD;
				
				wfType = TEMPLATE_OTHER_MODEL_BUILD_WF;
			}
			else if (ActivityType.isAttributeImportanceActivity(type))
			{
				templateType = TEMPLATE_ATTRIMP_MODEL_BUILD;
				
				wfType = TEMPLATE_OTHER_MODEL_BUILD_WF;
			}
			else if (ActivityType.isClusteringActivity(type))
			{
				templateType = TEMPLATE_CLUST_MODEL_BUILD;
				
				wfType = TEMPLATE_OTHER_MODEL_BUILD_WF;
			}
			else if (ActivityType.isFeatureExtractionActivity(type))
			{
				templateType = TEMPLATE_NMF_MODEL_BUILD;
				
				wfType = TEMPLATE_OTHER_MODEL_BUILD_WF;
			}
		}	
		else if (ActivityType.isTestActivity(type))
		{
			// Test activities reuse the build workflow body of their mining function, so a
			// classification test with workflow output reads class_model_test.bdy and then
			// class_model_build_wf.bdy.
			if (ActivityType.isClassificationActivity(type))
			{
				templateType = TEMPLATE_CLASS_MODEL_TEST;
				
				wfType = TEMPLATE_CLASS_MODEL_BUILD_WF;
			}
			else if (ActivityType.isRegressionActivity(type))
			{
				templateType = TEMPLATE_REGRESS_MODEL_TEST;
				
				wfType = TEMPLATE_REGRESS_MODEL_BUILD_WF;
			}
		}
		else if (ActivityType.isApplyActivity(type))
		{
			// Every apply activity maps to the same batch template, whatever its mining function.
			templateType = TEMPLATE_MODEL_APPLY_BATCH;
			
			wfType = TEMPLATE_APPLY_WF;
		}

		// add the package header parts
		String packageHdr = createPLSQLTemplate(templateType + TEMPLATE_HDR_EXT);
		
		// The realtime header is added only for apply activities; for build and test activities
		// the genRealtimeAPI flag has no effect.
		if (genRealtimeAPI && ActivityType.isApplyActivity(type))
		{
			packageHdr += createPLSQLTemplate(TEMPLATE_MODEL_APPLY_REALTIME + TEMPLATE_HDR_EXT);
		}		
		
		if (genWorkflowAPI)
		{
			// The workflow header is the common one for every type, whereas the workflow body
			// below uses the type-specific wfType.
			packageHdr += createPLSQLTemplate(TEMPLATE_COMMON_MODEL_WF + TEMPLATE_HDR_EXT);
		}				

		// The body parts follow the same order as the header: the base template, then the realtime
		// part, then the workflow part.
		String packageBody = createPLSQLTemplate(templateType + TEMPLATE_BODY_EXT);
		
		if (genRealtimeAPI && ActivityType.isApplyActivity(type))
		{
			packageBody +=	createPLSQLTemplate(TEMPLATE_MODEL_APPLY_REALTIME + TEMPLATE_BODY_EXT);
		}
		
		if (genWorkflowAPI)
		{
			packageBody += createPLSQLTemplate(wfType + TEMPLATE_BODY_EXT);
		}

		String recordType = null;
		
		// The record type text comes from the .typ file and the table type text from the .rs file,
		// and both are loaded only for realtime apply; otherwise they stay null.
		if (genRealtimeAPI && ActivityType.isApplyActivity(type))
		{
			recordType = createPLSQLTemplate(TEMPLATE_MODEL_APPLY_REALTIME + TEMPLATE_TYPE_EXT);
		}
		
		String tableType = null;
		
		if (genRealtimeAPI && ActivityType.isApplyActivity(type))
		{
			tableType = createPLSQLTemplate(TEMPLATE_MODEL_APPLY_REALTIME + TEMPLATE_RS_EXT);
		}
		
		// The header and body are passed first and second, and the record type text and table type
		// text fifth and sixth; the third and fourth arguments are null, as in getCommonTemplate.
		return new Templates(packageHdr, packageBody, null, null, recordType, tableType);
	}
}
