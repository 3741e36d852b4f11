/*
 * Declares the fields that identify a legacy artifact handle: a project, a type and a numeric id,
 * each required and read-only. Each field is built once into a static constant from a private
 * builder method, and defineSchema returns those constants in a fixed order. Project and type map
 * to the shared artifact field keys, while the id maps to the legacy "id" template.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineArtifactHandleSchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.LongFieldBuilder;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

public class QaSymphonyLegacyArtifactHandleSchema extends DefineArtifactHandleSchemaOperation {
	
	@VisibleForTesting
	static final Field<ValueWithLabel> PROJECT = readOnlyProject().create();

	/**
	 * Type depends on a project field that readOnlyProject() builds anew, which is a separate
	 * instance from PROJECT.
	 */
	@VisibleForTesting
	static final Field<ValueWithLabel> TYPE = readOnlyType().create();
	
	@VisibleForTesting
	static final Field<Long> ID = id().create();

	private static ValueWithLabelFieldBuilder project() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.PROJECT)
				.label("Project")
				.required();
	}

	private static ValueWithLabelFieldBuilder readOnlyType() {
		return type().readOnly()
				.dependsOn(readOnlyProject().create());
	}

	private static ValueWithLabelFieldBuilder readOnlyProject() {
		return project().readOnly();
	}

	private static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField()
				.mapsTo(ArtifactFields.TYPE)
				.required();
	}
	
	private static final LongFieldBuilder id() {
		return Fields.newLongField()
				.mapsTo(QaSymphonyLegacyFieldTemplates.ID)
				.readOnly()
				.required();
	}

	@Override
	public List<Field<?>> defineSchema() {
		// The order is project, type, id.
		return ImmutableList.<Field<?>> of(PROJECT, TYPE, ID);
	}

}
