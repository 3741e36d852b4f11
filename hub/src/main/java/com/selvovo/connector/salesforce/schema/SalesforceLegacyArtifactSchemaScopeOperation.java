/*
 * Defines the artifact schema scope operation whose only declared member is a synthetic TYPE
 * field.
 */
package com.selvovo.connector.salesforce.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class SalesforceLegacyArtifactSchemaScopeOperation extends DefineArtifactSchemaScopeOperation {

	// Uses the same settings as SalesforceFieldBuilders.type(), but is created once when the class
	// loads instead of being left as a builder.
	public static final Field<ValueWithLabel> TYPE = Fields
			.newValueWithLabelField()
			.mapsTo(ArtifactFields.TYPE)
			.identity("$type")
			.property(SalesforceFieldProperties.IS_SYNTHETIC, true)
			.required()
			.create();
}
