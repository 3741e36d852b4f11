/*
 * Builds the task artifact model from the common fields plus release, sprint, estimate, remaining
 * and hierarchy links, without testing status or test coverage. Severity, priority and status get
 * the default option lists. The schema and options map go to createStandardModel with the ID
 * constant.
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

public class TaskArtifactModel {

	public static final String ID = "com.selvovo.artifacts.model.sli.task";

	private static final Field<ValueWithLabel> SEVERITY = newSeverityField().create();

	private static final Field<ValueWithLabel> PRIORITY = newPriorityField().create();

	private static final Field<ValueWithLabel> STATUS = newStatusField().create();

	/**
	 * Unlike the defect, feature/epic, requirement and story models, this factory is public, so
	 * code outside the package can call it.
	 */
	public static ArtifactModel create() {
		return createStandardModel(ID, "Task", schema(), options());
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

		newRelatedField().create()

		);
	}

	/**
	 * Each constant here is the same object placed in schema(), which ties the option list to that
	 * schema field.
	 */
	private static Map<Field<?>, Options> options() {
		ImmutableMap.Builder<Field<?>, Options> builder = ImmutableMap.builder();

		builder.put(SEVERITY, Options.create(defaultSeverityOptions()));
		builder.put(PRIORITY, Options.create(defaultPriorityOptions()));
		builder.put(STATUS, Options.create(defaultStatusOptions()));

		return builder.build();
	}

	private TaskArtifactModel() {
	}
}
