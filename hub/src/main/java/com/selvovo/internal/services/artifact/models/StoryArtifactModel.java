/*
 * Builds the story artifact model. It takes the common schema plus testing status, release,
 * sprint, story points, estimate and remaining fields, hierarchy links and test coverage.
 * Severity, priority and status each get the shared default options. createStandardModel joins
 * schema and options under the ID constant and the "Story" label.
 */
package com.selvovo.internal.services.artifact.models;

import static com.selvovo.internal.services.artifact.models.BuiltInArtifactModelFields.*;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.artifactmodel.ArtifactModel;

import java.util.Map;

public class StoryArtifactModel {

	public static final String ID = "com.selvovo.artifacts.model.sli.story";

	/**
	 * Double-typed field with no options entry, so it holds a free number such as 3.0 or 0.5
	 * rather than a picklist value.
	 */
	private static final Field<Double> STORY_POINTS = newDoubleField("Story Points").create();

	private static final Field<ValueWithLabel> SEVERITY = newSeverityField().create();

	private static final Field<ValueWithLabel> PRIORITY = newPriorityField().create();

	private static final Field<ValueWithLabel> STATUS = newStatusField().create();

	static ArtifactModel create() {
		return createStandardModel(ID, "Story", schema(), options());
	}

	private static Schema schema() {

		return Schemas.schemaWithFields(
		newFormattedIdField().create(), newSummaryField().create(), newDescriptionField().create(),

		SEVERITY,

		PRIORITY,

		STATUS,

		newTestingStatusField().create(),

		newReleaseField().create(), newSprintField().create(),

		STORY_POINTS,

		newEstimateField().create(),

		newRemainingField().create(),

		newCreatedByField().create(),

		newModifiedByField().create(),

		newOwnerField().create(),

		newCreatedField().create(),

		newModifiedField().create(),

		newUrlField().create(),

		newBlockedByField().create(),

		newParentField().create(),

		newChildrenField().create(),

		newRelatedField().create(),

		newTestCoverageField().create()
		);
	}

	/**
	 * All three entries use the default lists. To give stories their own status values, replace
	 * the STATUS entry rather than adding a second, because ImmutableMap.Builder throws on a
	 * duplicate key at build().
	 */
	private static Map<Field<?>, Options> options() {
		ImmutableMap.Builder<Field<?>, Options> builder = ImmutableMap.builder();

		builder.put(SEVERITY, Options.create(defaultSeverityOptions()));
		builder.put(PRIORITY, Options.create(defaultPriorityOptions()));
		builder.put(STATUS, Options.create(defaultStatusOptions()));

		return builder.build();
	}

	private StoryArtifactModel() {
	}
}
