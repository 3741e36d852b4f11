/*
 * Holds the keys under which Innovator-specific data is attached to fields: the source property
 * name, relationship name, list ID and filter-list flag. It cannot be instantiated.
 */
package com.selvovo.connector.aras.innovator.schema;

import com.selvovo.artifacts.schema.FieldPropertyKey;

public class InnovatorFieldProperties {
	public static final FieldPropertyKey<String> RELATIONSHIP_NAME = FieldPropertyKey.stringProperty("relationshipName");
	public static final FieldPropertyKey<String> FIELD_NAME = FieldPropertyKey.stringProperty("fieldName");
	public static final FieldPropertyKey<String> LIST_ID = FieldPropertyKey.stringProperty("listId");
	public static final FieldPropertyKey<Boolean> IS_FILTER_LIST = FieldPropertyKey.booleanProperty("isFilterList");

	private InnovatorFieldProperties() {

	}
}
