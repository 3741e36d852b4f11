/*
 * Defines the "id" template, labelled "ID", which formattedId names as its value source.
 */
package com.selvovo.connector.mozilla.bugzilla.schema;

import com.selvovo.artifacts.schema.FieldTemplate;

public class BugzillaFieldTemplates {

	public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("id", "ID");
}
