package oracle.dmt.dm4j.codegen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import oracle.dmt.dm4j.DM4JConnectionManager;
import oracle.dmt.dm4j.DM4JStringUtils;
import oracle.dmt.dm4j.activity.AbstractActivity;
import oracle.dmt.dm4j.wizard.validation.StateValidation;
import oracle.dmt.dm4j.wizard.validation.ValidationUtil;

// This is the entry to control the PLSQL generation
public class CodeGen
{
	// instance variables
	private CodeGenInput m_input;

	private CodeGenResult m_result = new CodeGenResult();

	// to store the validation of the invalid model
	private HashMap m_exceptions = new HashMap();

	// progress listener to get the process state
	private ProgressDispatcher m_listener;
	
	/**
	 * Without a listener, cancellation is never checked and generation always runs to completion.
	 */
	public CodeGen(CodeGenInput input)
	{
		m_input = input;
	}

	public CodeGen(CodeGenInput input, ProgressDispatcher listener)
	{
		m_input = input;

		m_listener = listener;
	}

	// insert package header and package body
	private CodeGenResult addPackage(CodeGenContext context)
	{
		// If the common template cannot be read, templates stays null, and the package body below
		// then fails only when something was generated.
		Templates templates = null;

		try
		{
			templates = CodeTemplate.getInstance().getCommonTemplate();
		}
		catch (Exception e)
		{
			// cannot read template
			e.printStackTrace();
		}

		CodeGenResult result = new CodeGenResult();
		
		// The result shares this map with the generator, so validations recorded later show up
		// through getValidations().
		result.setValidations(m_exceptions);
		
		// An empty accumulated header means no activity produced valid code; the result then
		// carries empty header, body and type list but still reports the validations.
		if (m_result.getPackageHdr().length() > 0)
		{
			// Quotes are trimmed before being added so a name that already carries double quotes
			// is not wrapped twice.
			String packageName = DM4JStringUtils.addDoubleQuotes(DM4JStringUtils.trimDoubleQuotes(m_input.getPackageName()));
	
			String authId = m_input.isUseDefinerRight() ? "DEFINER" : "CURRENT_USER";
	
			String comment = m_input.getPackageComment();
			
			// A non-empty comment is wrapped as a block comment; an empty one stays empty and
			// contributes nothing to either statement.
			if (comment != null && comment.length() > 0)
				comment = "/*\n" + comment + "\n" + "*/\n";
	
			result.setPackageHdr(
				(comment != null ? comment : "") +
				"CREATE PACKAGE " + packageName + " AUTHID " + authId + " AS\n " +
		        m_result.getPackageHdr() +
		        "\nEND;\n\n");
	
			// The common utility body comes first, before the activity bodies that follow it.
			result.setPackageBody(
				(comment != null ? comment : "") +
		        "CREATE PACKAGE BODY " + packageName + " AS\n " +
		        templates.getPackageBody() +
		        m_result.getPackageBody() +
		        "\nEND;\n\n");
			
			result.setTypeObjects(m_result.getTypeObjects());
		}
		
		return result;
	}
	
	/**
	 *
	 * Generate the code for the selected activities
	 * @return result return null if canceled by user
	 */
	public CodeGenResult generateCode()
	{
		// Once this is set the loop stops and generateCode returns null instead of a partial
		// package.
		boolean canceled = false;
		
		CodeGenContext context = new CodeGenContext();
		
		context.setPackageName(m_input.getPackageName());
		
		context.setTableOutput(m_input.isTableOutput());
		
		context.setUseDefinerRight(m_input.isUseDefinerRight());
		
		context.setDropResult(m_input.isDropResult());
		
		context.setGenWorkflowAPI(m_input.isGenWorkflowAPI());
		
		AbstractActivity activity = null;
		
		// Running count of steps across activities, passed on as the offset for each activity's
		// progress reporting.
		int totalSteps = 0;
		
		for (int i = 0; i < m_input.getActivityDetails().size(); i++)
		{
			// get the activity detail
			ActivityDetail detail = (ActivityDetail) m_input.getActivityDetails().get(i);

			try
			{
				// Cancellation is polled between each stage, so a cancel takes effect at the next
				// boundary rather than mid-stage.
				if ((m_listener != null) && (m_listener.hasUserCanceled()))
				{
					canceled = true;
					break;
				}

				// Setting the activity
				if (detail.isRestored())
				{
					activity = detail.getMiningActivity();
				}
				else
				{
					// Activities not already held in memory are restored by name.
					activity = AbstractActivity.restore(detail.getActivityName());
				}

				if ((m_listener != null) && (m_listener.hasUserCanceled()))
				{
					canceled = true;
					break;
				}

				//  Load/restore the template
				Templates templates = CodeTemplate.getInstance().getTemplate(activity.getType(), detail.isGenRealtimeAPI(), context.isGenWorkflowAPI());

				// set the procedure id
				context.setProcedureId(i + 1);
				
				// Set the procedure name for context i.e. String procedureName
				context.setProcedureName(detail.getProcedureName());

				context.setGenRealtimeAPI(detail.isGenRealtimeAPI());
				
				// Set the record and table type names
				context.setRecordTypeName(detail.getRecordTypeName());
				
				context.setTableTypeName(detail.getTableTypeName());
				
				//Set the Template
				context.setTemplates(templates);

				//Set the Activity
				context.setActivity(activity);

				if ((m_listener != null) && (m_listener.hasUserCanceled()))
				{
					canceled = true;
					break;
				}
				
				//doGenCode
				activity.generateCode(context, m_listener, totalSteps, detail.getMiningActivity().getName());
				
				// Only activities that finish generateCode without throwing add to the offset.
				totalSteps += activity.getSteps().size();

				if ((m_listener != null) && (m_listener.hasUserCanceled()))
				{
					canceled = true;
					break;
				}
			
				Vector exceptions = context.getValidations();
				
				// Only an activity whose validations hold no errors contributes its template to
				// the accumulated package.
				if (!ValidationUtil.validationsContainsErrors(exceptions))
				{
					//Get the template
					m_result.add(context.getTemplates());
				}
				else
				{
					// A copy is stored because the shared context vector is cleared next; clearing
					// keeps this activity's errors from being attributed to the next one.
					m_exceptions.put(activity.getName(), new Vector(exceptions));
					exceptions.clear();
				}
			}
			catch (Exception e)
			{
				// The failure is reported under the name held by the current detail, which is
				// known even when restoring the activity did not succeed.
				if (m_listener != null)
					m_listener.errorProcessActivity(i, detail.getActivityName());
				// A failed activity is skipped and the loop goes on with the next detail.
				e.printStackTrace();
			}

		}
		
		// The context from the last iteration is passed on, though addPackage does not read it.
		if (canceled) return null;

		return addPackage(context);
	
	}

	// method to return the captured exceptions
	public HashMap getExceptions()
	{
		return m_exceptions;
	}
	
	public static void main(String[] args)
	{
		try
		{
			DM4JConnectionManager.initialize("dbhost.example", "1521", "jw102", false, "dmuser", "<password>".toCharArray(), Locale.US);

			// mock up the testing code.
			ArrayList activities = new ArrayList();
			
			ActivityDetail detail = new ActivityDetail("svmc_COUNTRIES_BA_76", "SVMC_BUILD", "", "", "", "build", true, null, null);
			
			activities.add(detail);
			
			CodeGenInput input = new CodeGenInput("apply_package", "This package is generated by ODMr", activities,
												   true, true, true, true);
			
			CodeGen code = new CodeGen(input);
			
			CodeGenResult result = code.generateCode();
			
			// Values in this map are the per-activity Vectors stored by generateCode, so casting
			// each one to StateValidation fails whenever any validation was recorded.
			for (Iterator it = result.getValidations().values().iterator(); it.hasNext();)
			{
			   	StateValidation item = (StateValidation) it.next();
			   	System.out.println(item.getDescription() + "\n");
			}
			
			ArrayList dbtObj = result.getTypeObjects();
			
			// The first two entries are read as a record type and a table type, matching the order
			// add() appends them for a single real-time apply activity.
			if (dbtObj != null && dbtObj.size() > 0)
			{
				System.out.println("Generated Object Record Type: \n\n" + dbtObj.get(0).toString() + "\n\n");
				
				System.out.println("Generated Object Table Type: \n\n" + dbtObj.get(1).toString() + "\n\n");
			}
			
			String header = result.getPackageHdr();
			
			System.out.println("Generated Package Header: \n\n" + header + "\n\n");
			
			String body = result.getPackageBody();
			
			System.out.println("Generated Package Body: \n\n" + body + "\n\n");
			
			System.out.println("Code Generation Done!");
		}
		catch (Exception e)
		{
			// errors are ignored; the connection is closed below
		}
		finally
		{
			DM4JConnectionManager.close();
		}
	}
}
