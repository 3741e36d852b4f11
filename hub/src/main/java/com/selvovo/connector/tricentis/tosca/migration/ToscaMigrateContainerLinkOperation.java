/*
 * Converts a legacy container link, which holds only a container id, into a link that points at
 * its container through an artifact handle. migrate drives the work: it skips links that already
 * have a target, then asks retrieveArtifact to look up the artifact whose unique id equals the
 * container id. retrieveArtifact wraps retrieveArtifactById and turns lookup failures it can
 * tolerate into an empty result, so the link stays as it is. Handles for both the lookup and the
 * new target are built from a baseline builder (connector, repository) plus the workspace held by
 * the injected schema scope.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.migration.MigrateEntityOperation;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.options.ToscaUnsupportedTypeException;
import com.selvovo.connector.tricentis.tosca.schema.ToscaArtifactHandleSchema;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.util.Objects;
import java.util.Optional;

import javax.inject.Inject;

/**
 *         Legacy container links are internal container links without the target property (entity handle). By
 *         looking up an artifact with the same id, we check whether it is a test case folder, an execution list
 *         folder or a requirement set. If so, the link is turned into an entity-handle-based container link.
 */
public class ToscaMigrateContainerLinkOperation extends MigrateEntityOperation<ContainerLink> {

	@Inject
	private ArtifactConnector connector;

	@Inject
	private ArtifactRepository repository;

	@Inject
	private ArtifactSchemaScope scope;

	@Inject
	private ArtifactService service;

	@Override
	protected void migrate(ContainerLink oldEntity, MutableEntity migratedEntity) {

		// Fails with a NullPointerException when the migrated schema has no "container-id" field,
		// so this operation only suits container link schemas that still carry one.
		Field<?> containerIdField = Preconditions
				.checkNotNull(migratedEntity.getSchema().getFieldByIdentity("container-id"));
		// An empty container id together with an existing target means the link already uses a
		// handle, so there is nothing to convert.
		if (isArtifactHandleBackedContainerLink(oldEntity, migratedEntity, containerIdField)) {
			return;
		}

		// The container id is used as the unique id of the candidate container artifact.
		String entityId = (String) migratedEntity.getAttributeChecked(containerIdField);
		// Both helper methods derive empty builders from this one, so the lookup handle and the
		// new target handle share its connector and repository.
		ArtifactHandleBuilder baselineBuilder = ArtifactHandle.builder(connector, repository);
		Optional<Artifact> artifact = retrieveArtifact(baselineBuilder, entityId);

		if (!artifact.isPresent()) {
			// no applicable target found. Attach it to no one.
			return;
		}

		// Only the type id is compared; applicableType accepts three Tosca container types.
		ValueWithLabel type = artifact.get().getAttributeChecked(ToscaFieldTemplates.TYPE);
		// Only a builder can be rewritten in place, and a link that already has a target is left
		// untouched.
		if (migratedEntity instanceof ContainerLinkBuilder && oldEntity.getTarget() == null
				&& applicableType(type)) {
			ContainerLinkBuilder containerLinkBuilder = (ContainerLinkBuilder) migratedEntity;
			// The plain id is cleared before the target is set, so the converted link carries the
			// handle rather than both.
			containerLinkBuilder.clearId();
			containerLinkBuilder.target(oldEntityToArtifactHandle(baselineBuilder, oldEntity));
		}
	}

	private boolean isArtifactHandleBackedContainerLink(ContainerLink oldEntity, MutableEntity migratedEntity,
			Field<?> containerIdField) {
		return migratedEntity.isAttributeEmpty(containerIdField) && oldEntity.getTarget() != null;
	}

	/**
	 * Uses the old link's own id as the unique id, with the workspace taken from the current
	 * schema scope, the same two attributes the lookup uses.
	 */
	private ArtifactHandle oldEntityToArtifactHandle(ArtifactHandleBuilder builder, ContainerLink oldEntity) {
		ArtifactHandleBuilder artifactHandleBuilder = builder.newEmptyBuilder();
		artifactHandleBuilder.setAttribute(ToscaArtifactHandleSchema.UNIQUE_ID, oldEntity.getId());
		artifactHandleBuilder.setAttribute(ToscaArtifactHandleSchema.WORKSPACE,
			scope.getAttribute(ToscaArtifactHandleSchema.WORKSPACE));
		return artifactHandleBuilder.create();
	}

	/**
	 * Builds a handle from the id and the scope's workspace and fetches the artifact. Exceptions
	 * reach the caller, where retrieveArtifact sorts them.
	 */
	@VisibleForTesting
	Artifact retrieveArtifactById(ArtifactHandleBuilder builder, String id) {
		ArtifactHandleBuilder artifactHandleBuilder = builder.newEmptyBuilder();
		artifactHandleBuilder.setAttribute(ToscaArtifactHandleSchema.UNIQUE_ID, id);
		artifactHandleBuilder.setAttribute(ToscaArtifactHandleSchema.WORKSPACE,
			scope.getAttribute(ToscaArtifactHandleSchema.WORKSPACE));
		return service.retrieveArtifact(artifactHandleBuilder.create());
	}

	/**
	 * Objects.equals tolerates a null type id, which simply yields false.
	 */
	private boolean applicableType(ValueWithLabel type) {
		return Objects.equals(type.getId(), ToscaTypeEnum.EXECUTION_LIST_FOLDER.getTypeId())
				|| Objects.equals(type.getId(), ToscaTypeEnum.TEST_CASE_FOLDER.getTypeId())
				|| Objects.equals(type.getId(), ToscaTypeEnum.REQUIREMENT_SET.getTypeId());
	}

	/**
	 * A missing artifact, or a connector error caused by ToscaUnsupportedTypeException, gives an
	 * empty result, and migrate then leaves the link unchanged.
	 */
	@VisibleForTesting
	Optional<Artifact> retrieveArtifact(ArtifactHandleBuilder baselineBuilder, String entityId) {
		try {
			return Optional.of(retrieveArtifactById(baselineBuilder, entityId));
		} catch (ArtifactNotFoundException e) {
			return Optional.empty();
		} catch (ConnectorException e) {
			// Any other connector error is rethrown and stops the migration.
			if (!(e.getCause() instanceof ToscaUnsupportedTypeException)) {
				throw e;
			}
			return Optional.empty();
		}
	}

}
