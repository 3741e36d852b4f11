/*
 * Names the Planview-specific field identities as typed templates. Each template pairs an
 * identifier with a display label. PlanviewFieldsBuilder maps fields onto them, and the scheduling
 * fields also refer to each other through them.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

public class PlanviewFieldTemplates {

	public static final FieldTemplate<String> KEY = FieldTemplate.newFieldTemplate("key", "Key");
	public static final FieldTemplate<String> WORK_ID = FieldTemplate.newFieldTemplate("$PW_SHORT_NAME", "Work ID");
	public static final FieldTemplate<Date> SCHEDULE_START = FieldTemplate.newFieldTemplate("scheduleStart",
			"Schedule Start");
	public static final FieldTemplate<Date> SCHEDULE_FINISH = FieldTemplate.newFieldTemplate("scheduleFinish",
			"Schedule Finish");
	public static final FieldTemplate<ValueWithLabel> PPL_PARENT = FieldTemplate.newFieldTemplate("ppl-parent",
			"PPL Parent");
	/**
	 * Used by container-link fields that point from an artifact to its project-level artifact.
	 */
	public static final FieldTemplate<ContainerLink> PROJECT = FieldTemplate.newFieldTemplate("project", "Project");

	/**
	 * Package-private, so only classes in this package can map onto the worklog integration
	 * status.
	 */
	static final FieldTemplate<ValueWithLabel> INTEGRATED_STATUS = FieldTemplate.newFieldTemplate(
			"worklog-integrated-status", "Integrated Status");

	/**
	 * Only static templates are exposed; the private constructor keeps the class from being
	 * instantiated.
	 */
	private PlanviewFieldTemplates() {
		// Do nothing
	}

}
