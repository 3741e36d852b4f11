/*
 * Declares the fields that scope a legacy artifact schema: a required project labelled "Project"
 * and a required type, both mapped to the shared artifact field keys. Unlike in the legacy handle
 * schema, neither field is read-only and type does not depend on project. defineScope returns the
 * two static constants, with project first.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaScopeOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class QaSymphonyLegacyArtifactSchemaScope extends DefineArtifactSchemaScopeOperation {

	@VisibleForTesting
	static final Field<ValueWithLabel> PROJECT = project().create();

	@VisibleForTesting
	static final Field<ValueWithLabel> TYPE = type().create();

	private static ValueWithLabelFieldBuilder project() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.PROJECT)
				.label("Project")
				.required();
	}

	private static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.TYPE)
				.required();
	}

	@Override
	protected List<Field<?>> defineScope() {
		return ImmutableList.<Field<?>> of(PROJECT, TYPE);
	}

}
