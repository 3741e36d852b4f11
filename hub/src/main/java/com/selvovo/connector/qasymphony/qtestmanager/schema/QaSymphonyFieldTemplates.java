/*
 * Defines the connector's own field templates, each with an internal key and a display label,
 * which the builders map fields onto. MODULE and EXECUTED_END_DATE also take a StandardFields
 * entry, which ties the module link to the parent-artifact field and the executed end date to the
 * completion field.
 */
package com.selvovo.connector.qasymphony.qtestmanager.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

public class QaSymphonyFieldTemplates {

	public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("id", "ID");
	public static final FieldTemplate<Long> PARENT_TEST_RUN_ID = FieldTemplate.newFieldTemplate("parent-test-run-id", "Parent Test Run ID");
	public static final FieldTemplate<ContainerLink> MODULE = FieldTemplate.newFieldTemplate(StandardFields.PARENT_ARTIFACT, "module", "Module");
	public static final FieldTemplate<ValueWithLabel> CONFIGURATION = FieldTemplate.newFieldTemplate("configuration", "Configuration");
	
	public static final FieldTemplate<Date> PLANNED_START_DATE = FieldTemplate.newFieldTemplate("PlannedStartTestRun", "Planned Start Date");
	public static final FieldTemplate<Date> PLANNED_END_DATE = FieldTemplate.newFieldTemplate("PlannedEndTestRun", "Planned End Date");
	/**
	 * The executed start and end templates are paired by the before and after constraints in
	 * QaSymphonyFieldBuilders.
	 */
	public static final FieldTemplate<Date> EXECUTED_START_DATE = FieldTemplate.newFieldTemplate("exe_start_date", "Executed Start Date");
	public static final FieldTemplate<Date> EXECUTED_END_DATE = FieldTemplate.newFieldTemplate(StandardFields.COMPLETED, "exe_end_date", "Executed End Date");
}
