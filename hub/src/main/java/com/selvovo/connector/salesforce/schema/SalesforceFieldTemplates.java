/*
 * Holds field templates that connector fields map to. Each is created from two strings, such as
 * "id" and "Id" for ID, which SalesforceFieldBuilders.id() maps to.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;

public final class SalesforceFieldTemplates {

	public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("id", "Id");

	public static final FieldTemplate<String> ATTACHMENT_TYPE = FieldTemplate.newFieldTemplate("$attachment-type",
			"$attachment-type");

	public static final FieldTemplate<ValueWithLabel> RECORD_TYPE = FieldTemplate.newFieldTemplate("RecordTypeId",
			"Record Type");

	public static final FieldTemplate<Boolean> ATTACHMENT_IS_FROM_EMAIL = FieldTemplate.newFieldTemplate("IsFromEmail",
			"Is From Email");

}
