/*
 * Holds the field template that identifies the attachment field name setting of legacy
 * repositories.
 */
package com.selvovo.connector.ptc.integrity.migration;

import com.selvovo.artifacts.schema.FieldTemplate;

public class IntegrityLegacyFieldTemplates {

	public static final FieldTemplate<String> ATTACHMENT_FIELD_ID = FieldTemplate.newFieldTemplate("attachment-field-id",
			"Attachment Field Name");
}
