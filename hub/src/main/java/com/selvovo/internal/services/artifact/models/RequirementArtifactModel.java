/*
 * Builds the requirement artifact model. The schema adds testing status, release, sprint,
 * hierarchy and test-coverage fields to the common set. In the options map, status uses a
 * requirement-specific list while severity and priority keep the shared defaults;
 * createStandardModel combines them under the ID constant.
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

public class RequirementArtifactModel {

	public static final String ID = "com.selvovo.artifacts.model.sli.requirement";

	private static final Field<ValueWithLabel> SEVERITY = newSeverityField().create();

	private static final Field<ValueWithLabel> PRIORITY = newPriorityField().create();

	private static final Field<ValueWithLabel> STATUS = newStatusField().create();

	/**
	 * Four states, from Open through Implemented; options() attaches this list to STATUS in place
	 * of defaultStatusOptions.
	 */
	private static final Options STATUS_OPTIONS = createOptions("Open", "In Definition", "Accepted", "Implemented");

	static ArtifactModel create() {
		return createStandardModel(ID, "Requirement", schema(), options());
	}

	private static Schema schema() {

		return Schemas.schemaWithFields(
		newFormattedIdField().create(), newSummaryField().create(), newDescriptionField().create(),

		SEVERITY,

		PRIORITY,

		STATUS,

		newTestingStatusField().create(),

		newReleaseField().create(),

		newSprintField().create(),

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
	 * STATUS must be the same instance listed in schema() so that its options key the schema's own
	 * field; a second put for any key makes build() throw.
	 */
	private static Map<Field<?>, Options> options() {
		ImmutableMap.Builder<Field<?>, Options> builder = ImmutableMap.builder();

		builder.put(SEVERITY, Options.create(defaultSeverityOptions()));
		builder.put(PRIORITY, Options.create(defaultPriorityOptions()));
		builder.put(STATUS, STATUS_OPTIONS);

		return builder.build();
	}

	private RequirementArtifactModel() {
	}
}
