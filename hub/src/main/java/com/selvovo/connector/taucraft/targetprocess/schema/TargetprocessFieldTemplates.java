/*
 * Constants for connector-specific fields that have no ArtifactFields counterpart. The field
 * builder creator and the other schema classes map builders to these constants with mapsTo. Most
 * templates take an identity and a display label. PERSON_ID and LEGACY_PROJECT_TEMPLATE also pass
 * a StandardFields key first. The generic parameter fixes each template's value type, such as Long
 * for ID and a list of labels for TEAMS.
 */
package com.selvovo.connector.taucraft.targetprocess.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.List;

public class TargetprocessFieldTemplates {

	public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("Id", "Id");

	public static final FieldTemplate<ValueWithLabel> PROCESS = FieldTemplate.newFieldTemplate("Process", "Process");

	public static final FieldTemplate<ValueWithLabel> RELEASE = FieldTemplate.newFieldTemplate("Release", "Release");

	public static final FieldTemplate<List<ValueWithLabel>> TEAMS = FieldTemplate.newFieldTemplate("Teams", "Teams");

	public static final FieldTemplate<Date> START_DATE = FieldTemplate.newFieldTemplate("StartDate", "Start Date");

	public static final FieldTemplate<Date> PLANNED_START_DATE = FieldTemplate.newFieldTemplate("PlannedStartDate",
			"Planned Start");

	public static final FieldTemplate<Date> PLANNED_END_DATE = FieldTemplate.newFieldTemplate("PlannedEndDate",
			"Planned End");

	public static final FieldTemplate<Long> PERSON_ID = FieldTemplate.newFieldTemplate(StandardFields.PERSON_ID, "Id",
			"Id");

	private TargetprocessFieldTemplates() {
	}

	/**
	 * Read by the PROJECT field of TargetprocessLegacyArtifactSchemaScope, which makes it depend
	 * on that scope's TYPE.
	 */
	public static final FieldTemplate<ValueWithLabel> LEGACY_PROJECT_TEMPLATE = FieldTemplate
			.newFieldTemplate(StandardFields.PROJECT, "Project", "Project");
}
