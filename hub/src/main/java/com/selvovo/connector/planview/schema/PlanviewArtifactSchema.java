/*
 * Defines the full field schema of an existing Planview artifact, depending on its type.
 * defineSchema always adds the common fields. It then branches on whether the scope's type id
 * equals the primary planning level read from the repository state. PPL types get the editable
 * work id, the PPL parent and the PPL custom fields. Other types get the read-only work id, a
 * project link, a parent field and the non-PPL custom fields. Custom fields are fetched through
 * the injected SOAP client.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.artifact.DefineArtifactSchemaOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.ContainerLinkFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewIsNotStandardActivityPredicate;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.schema.custom.PlanviewCustomFieldSchemaRetriever;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@ConditionalOperation(PlanviewIsNotStandardActivityPredicate.class)
public class PlanviewArtifactSchema extends DefineArtifactSchemaOperation {
	/**
	 * Both injected members must be set before defineSchema runs; the custom-field retriever uses
	 * the client, and every planning-level lookup uses stateProvider.
	 */
	@Inject
	protected SoapClient client;
	@Inject
	protected RepositoryStateProvider stateProvider;

	@Override
	protected List<Field<?>> defineSchema(ArtifactSchemaScope scope) {
		// Built on each call with the repository's alternate map tables; its retrieval methods are
		// the only remote step in building the schema.
		PlanviewCustomFieldSchemaRetriever planviewCustomFieldSchemaRetriever = new PlanviewCustomFieldSchemaRetriever(client,
				PlanviewRepositoryStateProvider.getAlternateMapTables(stateProvider));

		List<Field<?>> artifactFields = new ArrayList<Field<?>>();

		addCommonFields(artifactFields);

		// isPplType compares the id as a string with the level, while parentIsProjectLevel parses
		// it as an int. With level 2, type "2" takes this branch, and type "3" takes the other
		// branch with an editable project.
		if (isPplType(scope)) {
			addPplFields(artifactFields);
			artifactFields.addAll(planviewCustomFieldSchemaRetriever.retrieveSchemaFields());
		} else {
			addNonPplFields(scope, artifactFields);
			artifactFields.addAll(planviewCustomFieldSchemaRetriever.retrieveNonPPLSchemaFields());
		}

		return ImmutableList.copyOf(artifactFields);
	}

	private void addCommonFields(List<Field<?>> artifactFields) {
		artifactFields.add(PlanviewArtifactFields.ALLOCATED_ASSIGNEES);
		artifactFields.add(PlanviewArtifactFields.DESCRIPTION);
		artifactFields.add(PlanviewArtifactFields.DETAILED);
		artifactFields.add(PlanviewArtifactFields.DURATION);
		artifactFields.addAll(PlanviewArtifactFields.EFFORT_FIELDS);
		artifactFields.add(PlanviewArtifactFields.FORMATTED_ID);
		artifactFields.add(PlanviewArtifactFields.KEY);
		artifactFields.add(PlanviewArtifactFields.LOCATION);
		artifactFields.add(PlanviewArtifactFields.MODIFIED);
		artifactFields.add(PlanviewArtifactFields.NOTES);
		artifactFields.add(PlanviewArtifactFields.RESERVED_ASSIGNEES);
		artifactFields.add(PlanviewArtifactFields.REVISION);
		artifactFields.add(PlanviewArtifactFields.SCHEDULE_START);
		artifactFields.add(PlanviewArtifactFields.SCHEDULE_FINISH);
		artifactFields.add(PlanviewArtifactFields.TYPE);
		artifactFields.add(PlanviewArtifactFields.WORKLOGS);
		artifactFields.add(PlanviewArtifactFields.WORK_STATUS);
	}

	/**
	 * Throws if the entity has no TYPE value, because getAttributeChecked is used.
	 */
	private boolean isPplType(Entity entity) {
		int pplLevel = PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);
		return entity.getAttributeChecked(ArtifactFields.TYPE).getId().equals(String.valueOf(pplLevel));
	}

	private void addPplFields(List<Field<?>> artifactFields) {
		artifactFields.add(PlanviewArtifactFields.WORK_ID_PPL);
		artifactFields.add(PlanviewFieldsBuilder.pplParent().create());
	}

	/**
	 * The project link always targets artifacts whose type is the primary planning level and is
	 * always required; only its editability changes.
	 */
	private void addNonPplFields(ArtifactSchemaScope scope, List<Field<?>> artifactFields) {
		artifactFields.add(PlanviewArtifactFields.WORK_ID);
		// The project can only be edited if the parent is at the project level.
		ContainerLinkFieldBuilder projectFieldBuilder = PlanviewFieldsBuilder.project(
				PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider)).required();
		// With level 2, type "4" has a parent at depth 3, so the project becomes read-only.
		if (!parentIsProjectLevel(scope)) {
			projectFieldBuilder.readOnly();
		}

		artifactFields.add(projectFieldBuilder.create());
		// Added after the project field so the parent selector sees the list in that order.
		new PlanviewSchemaParentFieldSelector(stateProvider).addParentField(scope, artifactFields);
	}

	private boolean parentIsProjectLevel(ArtifactSchemaScope scope) {
		ValueWithLabel type = scope.getAttributeChecked(PlanviewArtifactFields.TYPE);
		// Subtracting one turns the artifact's level into its parent's level, which only works if
		// type ids are numeric levels.
		int parentDepth = Integer.parseInt(type.getId()) - 1;
		return parentDepth == PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(stateProvider);
	}
}
