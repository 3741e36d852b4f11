/*
 * Shared FieldTemplate constants, each built from a column name and a display label. The system-ID
 * builder maps to SYS_ID, and the sc_req_item creation filter compares field names against
 * CATALOG_ITEM's identity.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;

public class ServiceDeskFieldTemplates {

	public static final FieldTemplate<String> SYS_ID = FieldTemplate.newFieldTemplate(
			"sys_id", "System ID");

	public static final FieldTemplate<ValueWithLabel> CATALOG_ITEM = FieldTemplate.newFieldTemplate(
			"cat_item", "Catalog Item");

	public static final FieldTemplate<String> CATALOG_ITEM_VARIABLES = FieldTemplate.newFieldTemplate(
			"catalog_variables", "Catalog Variables");

	public static final FieldTemplate<String> CATALOG_ITEM_VARIABLE_SETS = FieldTemplate.newFieldTemplate(
			"catalog_variable_sets", "Catalog Variable Sets");

	public static final FieldTemplate<ValueWithLabel> SYS_CLASS_NAME = FieldTemplate.newFieldTemplate(
			"sys_class_name", "Class");
}
