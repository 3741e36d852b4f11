/*
 * Appends the parent field that suits an artifact's type to a field list the caller owns. The
 * primary planning level comes from repository state. An artifact at exactly that level gets the
 * PPL parent field. Other types defer to PlanviewParentFieldsBuilder, and nothing is added when it
 * returns null.
 */
package com.selvovo.connector.planview.schema;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;

import java.util.List;

public class PlanviewSchemaParentFieldSelector {

	private final RepositoryStateProvider stateProvider;

	public PlanviewSchemaParentFieldSelector(RepositoryStateProvider stateProvider) {
		this.stateProvider = stateProvider;
	}

	public void addParentField(final ArtifactSchemaScope scope, final List<Field<?>> artifactFields) {
		int planningLevel = PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);
		// Compares the type id and the level as strings, so "02" would not match level 2.
		if (scope.getAttributeChecked(ArtifactFields.TYPE).getId()
				.equals(String.valueOf(planningLevel))) {
			artifactFields.add(PlanviewFieldsBuilder.pplParent().create());
		} else {
			Field<ArtifactLink> parentLink = new PlanviewParentFieldsBuilder(planningLevel, scope).create();
			// Null means the parent level is not beyond the primary level, and the list is left
			// unchanged.
			if (parentLink != null) {
				artifactFields.add(parentLink);
			}
		}
	}
}
