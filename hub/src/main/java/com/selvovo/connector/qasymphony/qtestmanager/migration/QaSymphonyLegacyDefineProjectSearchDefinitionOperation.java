/*
 * Declares the search definition for legacy project searches as a required project field labelled
 * "Project" and a required type field, both mapped to the shared artifact keys. Both fields are
 * built once as static constants and returned by defineSearchDefinition.
 */
package com.selvovo.connector.qasymphony.qtestmanager.migration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;

public class QaSymphonyLegacyDefineProjectSearchDefinitionOperation extends DefineSearchDefinitionOperation {

	@VisibleForTesting
	static final Field<ValueWithLabel> PROJECT = project().create();

	/**
	 * PROJECT must be initialised first. Static fields are set in textual order, so moving this
	 * declaration above PROJECT would pass null to dependsOn.
	 */
	@VisibleForTesting
	static final Field<ValueWithLabel> TYPE = type().dependsOn(PROJECT).create();

	private static ValueWithLabelFieldBuilder project() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.PROJECT).label("Project").required();
	}

	private static ValueWithLabelFieldBuilder type() {
		return Fields.newValueWithLabelField().mapsTo(ArtifactFields.TYPE).required();
	}

	@Override
	protected List<Field<?>> defineSearchDefinition(@NonNull SearchType searchType) {
		// searchType is ignored, so every search type gets the same two fields, with project
		// first.
		return ImmutableList.<Field<?>> of(PROJECT, TYPE);
	}

}
