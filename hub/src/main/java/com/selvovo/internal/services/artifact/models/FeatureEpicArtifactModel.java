/*
 * Builds the feature/epic artifact model from the shared field factories. The schema adds release,
 * sprint, estimate, percent-complete, hierarchy and test-coverage fields to the common set. The
 * options map covers severity, priority and status, all three filled from the shared default
 * lists. Both go, with the ID and label, to createStandardModel.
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

public class FeatureEpicArtifactModel {

	public static final String ID = "com.selvovo.artifacts.model.sli.feature-epic";

	/**
	 * Declared with String as its value type rather than a number, and given no options.
	 */
	private static final Field<String> PERCENT_COMPLETE = newStringField("% Complete").create();

	private static final Field<ValueWithLabel> SEVERITY = newSeverityField().create();

	private static final Field<ValueWithLabel> PRIORITY = newPriorityField().create();

	private static final Field<ValueWithLabel> STATUS = newStatusField().create();

	static ArtifactModel create() {
		return createStandardModel(ID, "Feature/Epic", schema(), options());
	}

	private static Schema schema() {

		return Schemas.schemaWithFields(
		newFormattedIdField().create(), newSummaryField().create(), newDescriptionField().create(),

		SEVERITY,

		PRIORITY,

		STATUS,

		newReleaseField().create(),

		newSprintField().create(),

		newEstimateField().create(),

		PERCENT_COMPLETE,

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
	 * Only these three constants get options; every other schema field is absent from the map. The
	 * built ImmutableMap keeps the builder's insertion order.
	 */
	private static Map<Field<?>, Options> options() {
		ImmutableMap.Builder<Field<?>, Options> builder = ImmutableMap.builder();

		builder.put(SEVERITY, Options.create(defaultSeverityOptions()));
		builder.put(PRIORITY, Options.create(defaultPriorityOptions()));
		builder.put(STATUS, Options.create(defaultStatusOptions()));

		return builder.build();
	}

	private FeatureEpicArtifactModel() {
	}
}
