package com.selvovo.connector.aha.schema;

import static com.selvovo.artifacts.schema.FieldTemplate.newFieldTemplate;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

/**
 * Shared field templates, each pairing the item's attribute name with a display label.
 */
public class AhaFieldTemplates {

	public static final FieldTemplate<String> ID = newFieldTemplate("id", "ID");

	public static final FieldTemplate<ValueWithLabel> RELEASE = newFieldTemplate("release", "Release");

	/**
	 * The first argument is the attribute read from the item and the second only the label shown.
	 * For example, KIND reads "workflow_kind" but is shown as "Kind".
	 */
	public static final FieldTemplate<ValueWithLabel> KIND = newFieldTemplate("workflow_kind", "Kind");

	public static final FieldTemplate<ValueWithLabel> PROGRESS_SOURCE = newFieldTemplate("progress_source",
			"Progress Source");

	public static final FieldTemplate<ValueWithLabel> VISIBILITY = newFieldTemplate("visibility", "Visibility");

	public static final FieldTemplate<List<ValueWithLabel>> CATEGORIES = newFieldTemplate("categories", "Categories");

	public static final FieldTemplate<List<ValueWithLabel>> TAGS = newFieldTemplate("tags", "Tags");
}
