/*
 * Holds shared field templates for the id, the scheduled start and finish dates, and a
 * project-details link. Each one pairs an internal field name with its display label.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.Date;

public class HpPpmFieldTemplates {

	public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("$id", "Id");
	public static final FieldTemplate<Date> SCHEDULED_START = FieldTemplate.newFieldTemplate("scheduledStart",
			"Scheduled Start Date");
	public static final FieldTemplate<Date> SCHEDULED_FINISH = FieldTemplate.newFieldTemplate("scheduledFinish",
			"Scheduled Finish Date");
	public static final FieldTemplate<ArtifactLink> PROJECT_DETAILS = FieldTemplate.newFieldTemplate(
			"$projectDetailsReference", "Project Details Reference");

}
