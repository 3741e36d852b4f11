/*
 * Builds the field list offered when a new Planview artifact is created, and applies only where
 * PlanviewIsNotStandardActivityPredicate admits the operation. defineSchema first adds five fixed
 * fields. It then lets PlanviewSchemaParentFieldSelector append a parent field. When the scope's
 * type sits one level under the primary planning level, it appends a required project link as
 * well. The list is returned as an immutable copy.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.artifact.DefineArtifactCreationSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewIsNotStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(PlanviewIsNotStandardActivityPredicate.class)
public class PlanviewArtifactCreationSchema extends DefineArtifactCreationSchemaOperation {
	/**
	 * Injected before defineSchema runs; the primary planning level and the parent selector both
	 * read the repository state through it.
	 */
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		List<Field<?>> artifactFields = new ArrayList<Field<?>>();

		artifactFields.add(PlanviewArtifactFields.TYPE);
		artifactFields.add(PlanviewArtifactFields.DESCRIPTION);
		artifactFields.add(PlanviewArtifactFields.SCHEDULE_START);
		artifactFields.add(PlanviewArtifactFields.SCHEDULE_FINISH);
		artifactFields.add(PlanviewArtifactFields.NOTES);
		new PlanviewSchemaParentFieldSelector(stateProvider).addParentField(scope, artifactFields);

		// directly below the planning level, the project is required
		int primaryPlanningLevel = PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);
		// With primary planning level 2, a scope of type "3" gets the required project field,
		// while types "2" and "4" do not.
		if (isDirectlyBelowPlanningLevel(scope, primaryPlanningLevel)) {
			artifactFields.add(PlanviewFieldsBuilder.project(primaryPlanningLevel).required().create());
		}

		return ImmutableList.copyOf(artifactFields);
	}

	private boolean isDirectlyBelowPlanningLevel(ArtifactSchemaScope scope, int planningLevel) {
		// The type id must parse as an int, so a non-numeric id throws NumberFormatException and
		// the schema cannot be built.
		return Integer.parseInt(scope.getAttributeChecked(ArtifactFields.TYPE).getId())==planningLevel+1;
	}

}
