/*
 * Declares the two search-definition fields of this legacy collection search. One is a type field
 * built by the connector's own builder. The other is a required project field that maps to the
 * standard project artifact field and depends on the type field.
 */
package com.selvovo.connector.planview.ppmpro.migration;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldBuilders;

public class PpmProLegacyDefineCollectionSearchOperation extends DefineSearchDefinitionOperation {

	/**
	 * Must stay above PROJECT, because PROJECT's initialiser passes TYPE to dependsOn and Java
	 * rejects a forward reference to a static field by simple name.
	 */
	public static final Field<ValueWithLabel> TYPE = PpmProFieldBuilders.type().create();
	// Field for searching the Projects collection
	public static final Field<ValueWithLabel> PROJECT = Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT)
			.label("Project").identity("project").required()
			.dependsOn(TYPE).create();

}
