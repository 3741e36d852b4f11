/*
 * Holds reusable field templates, each pairing an identity with a display label for a QA Complete
 * field: ID, link ID, and estimated and actual start and finish dates.
 */
package com.selvovo.connector.smartbear.qacomplete.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;

import java.util.Date;

/**
 * Reusable {@link FieldTemplate}s for Standard QaComplete fields
 */
public class QaCompleteFieldTemplates {

	public static final FieldTemplate<Long> ID =
	FieldTemplate.newFieldTemplate("id", "ID");

	/**
	 * Additionally tied to StandardFields.ARTIFACT_LINK_ID; QaCompleteArtifactLinkSchema maps its
	 * link id field here.
	 */
	public static final FieldTemplate<Long> LINK_ID =
	FieldTemplate.newFieldTemplate(StandardFields.ARTIFACT_LINK_ID, "link-id", "Link ID");

	/**
	 * The date templates pair short identities such as EstStart with full wording for the label.
	 */
	public static final FieldTemplate<Date> ESTIMATED_START =
	FieldTemplate.newFieldTemplate("EstStart", "Estimated Start Date");

	public static final FieldTemplate<Date> ESTIMATED_FINISH =
	FieldTemplate.newFieldTemplate("EstFinish", "Estimated Finish Date");

	public static final FieldTemplate<Date> ACTUAL_START =
	FieldTemplate.newFieldTemplate("ActStart", "Actual Start Date");

	public static final FieldTemplate<Date> ACTUAL_FINISH =
	FieldTemplate.newFieldTemplate("ActFinish", "Actual Finish Date");
}
