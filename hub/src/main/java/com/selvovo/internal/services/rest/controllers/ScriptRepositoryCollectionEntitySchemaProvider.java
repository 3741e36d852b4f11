/*
 * Derives the schemas and transitions that scripts see for a repository collection, using the
 * collection's exemplar partition as representative. The artifact schema comes from the partition
 * schema service. The comment schema and the transitions come from the repository's
 * ArtifactService, using the partition's schema scope. The person schema comes straight from that
 * service. No state is held beyond the injected services, so every method looks up the exemplar
 * partition and the artifact service again on each call.
 */
package com.selvovo.internal.services.rest.controllers;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactWorkflowStep;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class ScriptRepositoryCollectionEntitySchemaProvider {
	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionService collectionPartitionService;
	private final CollectionPartitionSchemaService collectionPartitionSchemaService;

	@Inject
	ScriptRepositoryCollectionEntitySchemaProvider(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionService collectionPartitionService,
			CollectionPartitionSchemaService collectionPartitionSchemaService) {
		super();
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionService = collectionPartitionService;
		this.collectionPartitionSchemaService = collectionPartitionSchemaService;
	}

	Schema getArtifactSchema(RepositoryCollection collection) {
		// The exemplar partition stands in for the whole collection; its artifact schema is the
		// one reported.
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		return collectionPartitionSchemaService.getArtifactSchema(exemplarPartition);
	}

	@Nullable
	Schema getCommentSchema(RepositoryCollection collection) {
		// Only a field that is the standard COMMENTS field with component type Comment counts.
		// Without one, null is returned and no ArtifactService call is made.
		Field<List<Comment>> commentsField = FieldIterable.from(getArtifactSchema(collection)).componentType(
				Comment.class).filter(FieldPredicates.standardField(StandardFields.COMMENTS)).firstField();
		if (commentsField == null) {
			return null;
		}
		// This uses a second exemplar lookup, after the one inside getArtifactSchema, to get the
		// scope that the comment schema request needs.
		ArtifactService artifactService = getArtifactService(collection);
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		ArtifactSchemaScope scope = collectionPartitionSchemaService.getArtifactSchemaScope(exemplarPartition);
		return artifactService.getCommentSchema(scope, commentsField);
	}

	Schema getPersonSchema(RepositoryCollection collection) {
		return getArtifactService(collection).getPersonSchema();
	}

	List<Transition> getTransitions(RepositoryCollection collection) {
		ArtifactService artifactService = getArtifactService(collection);
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		ArtifactSchemaScope scope = collectionPartitionSchemaService.getArtifactSchemaScope(exemplarPartition);

		// Workflow is read only when the service reports this capability for the scope. Otherwise
		// an empty immutable list is returned, never null.
		if (artifactService.getArtifactServiceCapabilities(scope).supportsArtifactWorkflowRetrieval()) {
			// One transition is taken per workflow step, in step order, so transitions shared by
			// several steps appear more than once.
			return artifactService.retrieveArtifactWorkflow(scope).getSteps().stream().map(
					ArtifactWorkflowStep::getTransition).collect(Collectors.toList());
		} else {
			return ImmutableList.of();
		}
	}

	private ArtifactService getArtifactService(RepositoryCollection collection) {
		// The artifact service is chosen by the collection's repository handle.
		return artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
	}
}
