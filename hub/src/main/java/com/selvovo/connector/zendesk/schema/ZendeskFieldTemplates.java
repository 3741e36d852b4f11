/*
 * Names the Zendesk field templates that fields map to, each pairing an identity with a label.
 */
package com.selvovo.connector.zendesk.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;

/**
 * Field templates for common Zendesk fields.
 */
public class ZendeskFieldTemplates {

	private ZendeskFieldTemplates() {
		// ensure class is only a namespace
	}

	/**
	 * Organization, user and ticket IDs all use identity id and differ only by label; the first
	 * two are package-private.
	 */
	static final FieldTemplate<Long> ORGANIZATION_ID = FieldTemplate.newFieldTemplate("id", "Organization ID");
	static final FieldTemplate<Long> USER_ID = FieldTemplate.newFieldTemplate("id", "User ID");
	public static final FieldTemplate<String> EMAIL = FieldTemplate.newFieldTemplate("email", "Email");

	public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("id", "Ticket ID");

	/**
	 * Used by TICKET_TYPE in ZendeskFieldBuilders.
	 */
	public static final FieldTemplate<ValueWithLabel> TICKET_TYPE = FieldTemplate.newFieldTemplate("ticketType", "Ticket Type");
}
