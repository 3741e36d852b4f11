/*
 * Defines the artifact schema for standard activities as a read-only description plus a fixed set
 * of shared PlanviewArtifactFields constants, returned as an immutable list.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.timetracking.TimeTrackingArtifactTypes;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewIsStandardActivityPredicate;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies only when PlanviewIsStandardActivityPredicate matches.
 */
@ConditionalOperation(PlanviewIsStandardActivityPredicate.class)
public class PlanviewStandardActivitySchema extends DefineArtifactSchemaOperation {

	/**
	 * Tagged as a time-tracking artifact type.
	 */
	public final static ValueWithLabel STANDARD_ACTIVITY = ValueWithLabel.builder().id("standard_activity")
			.label("Standard Activity").tag(TimeTrackingArtifactTypes.TIME_TRACKING_ARTIFACT).create();

	/**
	 * The scope is never read, so every standard activity gets the same field list whatever the
	 * repository state.
	 */
	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {

		// Fields are gathered in a mutable list first and copied once at the end.
		List<Field<?>> artifactFields = new ArrayList<Field<?>>();

		// The description is made read-only for standard activities.
		artifactFields.add(PlanviewFieldsBuilder.description().readOnly().create());

		// ImmutableList.copyOf keeps insertion order, so the schema lists the fields in exactly
		// this order, after the description.
		artifactFields.add(PlanviewArtifactFields.DETAILED);
		artifactFields.add(PlanviewArtifactFields.FORMATTED_ID);
		artifactFields.add(PlanviewArtifactFields.KEY);
		artifactFields.add(PlanviewArtifactFields.MODIFIED);
		artifactFields.add(PlanviewArtifactFields.REVISION);
		artifactFields.add(PlanviewArtifactFields.TYPE);
		artifactFields.add(PlanviewArtifactFields.WORKLOGS);

		// Returns an immutable copy, so callers cannot change the schema.
		return ImmutableList.copyOf(artifactFields);

	}

}
