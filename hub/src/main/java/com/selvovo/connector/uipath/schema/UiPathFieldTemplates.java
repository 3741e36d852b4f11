/*
 * Declares the UiPath-only field templates that UiPathFieldBuilders binds fields to through
 * mapsTo. Each constant pairs a field id with a display label. Its type parameter fixes the value
 * type the matching builder works with, such as Date for the date-time fields and
 * List<ContainerLink> for test sets. STRING_PRIORITY and STRING_STATUS use a three-argument form
 * that also passes a StandardFields entry, while keeping a String value type. As static finals,
 * the constants are created once when the class is initialized and are shared by every builder
 * call.
 */
package com.selvovo.connector.uipath.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.List;

public class UiPathFieldTemplates {

	public static final FieldTemplate<String> AUTOMATION_TEST_CASE_NAME = FieldTemplate.newFieldTemplate("automationTestCaseName",
			"Automation Test Case Name");
	public static final FieldTemplate<String> AUTOMATION_PROJECT_NAME = FieldTemplate.newFieldTemplate("automationProjectName",
			"Automation Project Name");
	public static final FieldTemplate<ValueWithLabel> BUSINESS_RESULT = FieldTemplate.newFieldTemplate("businessResult",
			"Business Result");
	public static final FieldTemplate<String> EXECUTED_BY = FieldTemplate.newFieldTemplate("executedBy",
			"Executed By");
	public static final FieldTemplate<Date> EXECUTION_FINISHED = FieldTemplate.newFieldTemplate("executionFinished",
			"Execution Finished");
	/**
	 * The Boolean templates here and on the next line back the two boolean builders in
	 * UiPathFieldBuilders.
	 */
	public static final FieldTemplate<Boolean> HAS_ERROR = FieldTemplate.newFieldTemplate("hasError", "Has Error");
	public static final FieldTemplate<Boolean> HAS_TESTS_FROM_MULTIPLE_AUTOMATION_PROJECTS = FieldTemplate
			.newFieldTemplate("hasTestsFromMultipleAutomationProjects", "Has Tests From Multiple Automation Projects");
	public static final FieldTemplate<String> HOST_MACHINE = FieldTemplate.newFieldTemplate("hostMachineName",
			"Host Machine Name");
	public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("id", "ID");
	public static final FieldTemplate<String> INFO = FieldTemplate.newFieldTemplate("info", "Info");
	public static final FieldTemplate<String> INPUT_ARGUMENTS = FieldTemplate.newFieldTemplate("inputArguments",
			"Input Arguments");
	public static final FieldTemplate<String> INPUT_PARAMS = FieldTemplate.newFieldTemplate("inputParams",
			"Input Parameters");
	/**
	 * The id is objectlabels, not labels. The value type is a list of ValueWithLabel, which
	 * matches the multi-valued builder in labels().
	 */
	public static final FieldTemplate<List<ValueWithLabel>> LABELS = FieldTemplate.newFieldTemplate("objectlabels",
			"Labels");
	/**
	 * The Long type matches the LongFieldBuilder in numberOfTestCases().
	 */
	public static final FieldTemplate<Long> NUMBER_OF_TEST_CASES = FieldTemplate.newFieldTemplate("numberOfTestCases",
			"Number of Test Cases");
	/**
	 * The constant is spelled OUPUT_ARGUMENTS, but its id and label spell Output in full.
	 */
	public static final FieldTemplate<String> OUPUT_ARGUMENTS = FieldTemplate.newFieldTemplate("outputArguments",
			"Output Arguments");
	public static final FieldTemplate<Date> REPORTING_DATE = FieldTemplate.newFieldTemplate("reportingDate",
			"Reporting Date");
	public static final FieldTemplate<String> ROBOT_NAME = FieldTemplate.newFieldTemplate("robotName",
			"Robot Name");
	public static final FieldTemplate<String> SOURCE = FieldTemplate.newFieldTemplate("source",
			"Source");
	public static final FieldTemplate<String> SOURCE_DETAILS = FieldTemplate.newFieldTemplate("sourceDetails",
			"Source Details");
	/**
	 * Unlike most constants here, this one passes StandardFields.PRIORITY before the id and label,
	 * yet the value stays a String.
	 */
	public static final FieldTemplate<String> STRING_PRIORITY = FieldTemplate.newFieldTemplate(StandardFields.PRIORITY,
			"priority", "Priority");
	/**
	 * Same three-argument form as STRING_PRIORITY, based on StandardFields.STATUS. It is distinct
	 * from ArtifactFields.STATUS, which the value-with-label status builders use.
	 */
	public static final FieldTemplate<String> STRING_STATUS = FieldTemplate.newFieldTemplate(StandardFields.STATUS,
			"status", "Status");
	public static final FieldTemplate<String> TEST_CASE_VERSION = FieldTemplate.newFieldTemplate("testCaseVersion",
			"Test Case Version");
	/**
	 * The id testSetId differs from the constant name. TEST_SETS below holds the multi-valued
	 * container form.
	 */
	public static final FieldTemplate<ArtifactLink> TEST_SET = FieldTemplate.newFieldTemplate("testSetId", "Test Set");
	public static final FieldTemplate<List<ContainerLink>> TEST_SETS = FieldTemplate.newFieldTemplate("testSets",
			"Test Sets");
	public static final FieldTemplate<String> VERSION = FieldTemplate.newFieldTemplate("version", "Version");
}
