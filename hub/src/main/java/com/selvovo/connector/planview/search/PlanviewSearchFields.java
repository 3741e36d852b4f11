/*
 * Search fields used by the query builders: required project and since value-with-label fields, a
 * required formatted ID string mapped to the common formatted ID field, and a type field taken
 * from PlanviewFieldsBuilder.
 */
package com.selvovo.connector.planview.search;

import static com.selvovo.artifacts.spi.schema.Fields.newStringField;
import static com.selvovo.artifacts.spi.schema.Fields.newValueWithLabelField;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.schema.PlanviewFieldsBuilder;

public class PlanviewSearchFields {
	public static final Field<ValueWithLabel> PROJECT = newValueWithLabelField().label("Project").identity("project")
			.required().create();

	/**
	 * The query code parses this field's id as an integer structure depth.
	 */
	public static final Field<ValueWithLabel> TYPE = PlanviewFieldsBuilder.type().create();

	public static final Field<String> FORMATTED_ID = newStringField().mapsTo(ArtifactFields.FORMATTED_ID)
			.identity("$formatted_id").required().create();

	public static final Field<ValueWithLabel> SINCE = newValueWithLabelField()
			.identity("since").label("Modified since").required().create();

	private PlanviewSearchFields() {
	}
}
