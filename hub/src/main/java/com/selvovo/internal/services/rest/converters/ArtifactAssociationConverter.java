/*
 * Turns a REST artifact association from a state import into a StateImportArtifactAssociation. For
 * each associated artifact it deserializes the required handle, plus the optional artifact,
 * logical artifact and process flags, and then looks up the connector and repository of the
 * handle's repository. The handle itself must not need migration. A supplied artifact, by
 * contrast, has its handle migrated when the connector requires it, and must then yield a handle
 * equal to the imported one. The serializers are fetched from Providers each time they are used.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validate;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateEquals;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.serialization.ArtifactHandleSerializer;
import com.selvovo.artifacts.serialization.ArtifactSerializer;
import com.selvovo.hub.artifact.ProcessFlag;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.serialization.LogicalArtifactSerializer;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociation;
import com.selvovo.hub.state.transfer.models.StateImportArtifactAssociationBuilder;
import com.selvovo.services.rest.model.RestArtifactAssociation;
import com.selvovo.services.rest.model.RestAssociatedArtifact;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationConverter {

	private final ConnectorRegistry connectorRegistry;
	private final ArtifactRepositoryRegistry artifactRepositoryRegistry;
	private final Provider<ArtifactHandleSerializer> handleSerializer;
	private final Provider<ArtifactSerializer> artifactSerializer;
	private final Provider<LogicalArtifactSerializer> logicalArtifactSerializer;

	@Inject
	public ArtifactAssociationConverter(ConnectorRegistry connectorRegistry,
			ArtifactRepositoryRegistry artifactRepositoryRegistry,
			Provider<ArtifactHandleSerializer> artifactHandleSerializer,
			Provider<ArtifactSerializer> artifactSerializer,
			Provider<LogicalArtifactSerializer> logicalArtifactSerializer) {
		this.connectorRegistry = connectorRegistry;
		this.artifactRepositoryRegistry = artifactRepositoryRegistry;
		this.handleSerializer = artifactHandleSerializer;
		this.artifactSerializer = artifactSerializer;
		this.logicalArtifactSerializer = logicalArtifactSerializer;
	}

	/**
	 * Artifacts are added to the builder in list order. Any failed deserialization or validation
	 * throws before create() is reached, so no association is returned for a partly bad request.
	 */
	public StateImportArtifactAssociation toArtifactAssociation(RestArtifactAssociation association) {
		StateImportArtifactAssociationBuilder builder = StateImportArtifactAssociation.builder();
		List<RestAssociatedArtifact> associatedArtifacts = association.getAssociatedArtifacts();
		for (RestAssociatedArtifact artifact : associatedArtifacts) {
			putAssociatedArtifact(artifact, builder);
		}
		return builder.create();
	}

	private void putAssociatedArtifact(RestAssociatedArtifact associatedArtifact,
			StateImportArtifactAssociationBuilder builder) {

		ArtifactHandle artifactHandle = deserializeHandle(associatedArtifact.getHandle());
		Optional<Artifact> artifact = deserializeArtifact(associatedArtifact.getArtifact());
		Optional<LogicalArtifact> logicalArtifact = deserializeLogicalArtifact(associatedArtifact.getLogicalArtifact());
		Optional<EnumSet<ProcessFlag>> processFlags = deserializeProcessFlags(associatedArtifact.getProcessFlags());

		putAssociatedArtifact(artifactHandle, artifact, logicalArtifact, processFlags, builder);
	}

	private ArtifactHandle deserializeHandle(String serializedHandle) {
		// A null or empty handle fails here with IllegalArgumentException. After this check, the
		// checkNotNull below cannot fail.
		checkArgument(!Strings.isNullOrEmpty(serializedHandle), "Artifact handle is required.");

		return handleSerializer.get().deserialize(checkNotNull(serializedHandle));

	}

	private Optional<Artifact> deserializeArtifact(@Nullable String serializedArtifact) {
		// An empty string is treated like null and yields no artifact; the same rule applies to
		// the logical artifact below.
		if (!Strings.isNullOrEmpty(serializedArtifact)) {
			return Optional.of(artifactSerializer.get().deserialize(checkNotNull(serializedArtifact)));
		}
		return Optional.empty();
	}

	private Optional<LogicalArtifact> deserializeLogicalArtifact(@Nullable String serializedLogicalArtifact) {
		if (!Strings.isNullOrEmpty(serializedLogicalArtifact)) {
			return Optional.of(logicalArtifactSerializer.get().deserialize(checkNotNull(serializedLogicalArtifact)));
		}
		return Optional.empty();
	}

	private Optional<EnumSet<ProcessFlag>> deserializeProcessFlags(@Nullable List<String> processFlags) {
		// This guard is needed because EnumSet.copyOf throws IllegalArgumentException on an empty
		// collection that is not an EnumSet. ProcessFlag.valueOf throws on any unknown name, and
		// duplicate names collapse into one set member.
		if (processFlags == null || processFlags.isEmpty()) {
			return Optional.empty();
		}
		return Optional.of(EnumSet.copyOf(processFlags.stream()
				.map(ProcessFlag::valueOf)
				.collect(Collectors.toList())));
	}

	/**
	 * The checks run in a fixed order. The import handle is first checked to need no migration,
	 * then the artifact's handle is migrated, and only then are the two compared. Because of this
	 * order, an artifact written with an older handle format is compared in its migrated form
	 * against the current-format import handle.
	 */
	private void putAssociatedArtifact(ArtifactHandle artifactHandle, Optional<Artifact> artifact,
			Optional<LogicalArtifact> logicalArtifact, Optional<EnumSet<ProcessFlag>> processFlags,
			StateImportArtifactAssociationBuilder builder) {
		ArtifactConnector connector = connectorRegistry.getConnector(artifactHandle.getRepositoryHandle()
				.getConnectorKind());
		ArtifactRepository repository = artifactRepositoryRegistry.retrieve(artifactHandle
				.getRepositoryHandle());

		checkHandleDoesNotNeedMigration(artifactHandle, repository, connector);
		Optional<Artifact> artifactWithMigratedHandle = migrateHandleOfArtifact(artifact, repository, connector);
		artifactWithMigratedHandle.ifPresent(a -> checkHandleAndArtifactMatch(artifactHandle, a));

		builder.artifact(artifactHandle, artifactWithMigratedHandle, logicalArtifact, processFlags);
	}

	private void checkHandleDoesNotNeedMigration(ArtifactHandle artifactHandle, ArtifactRepository repository,
			ArtifactConnector connector) {
		// Fails when a migration is present for the handle. The {0} placeholder in the message is
		// filled with the handle's display string.
		validate(!getMigrationIfNeeded(artifactHandle, repository, connector).isPresent(),
				"Cannot import ArtifactHandle {0}. "
						+ "Handles being imported must have been serialized by a connector "
						+ "of the same version as the installed connector.",
				artifactHandle.getDisplayString());
	}

	private Optional<Artifact> migrateHandleOfArtifact(Optional<Artifact> artifact, ArtifactRepository repository,
			ArtifactConnector connector) {
		// An absent artifact stays absent. For a present one whose handle needs migration, the
		// migrated handle's schema fields are copied into a working copy of the artifact, and the
		// rebuilt artifact is returned. Otherwise the artifact is returned unchanged.
		return artifact.map(a -> getMigrationIfNeeded(a.toHandle(), repository, connector).map(migration -> {
			ArtifactHandle migratedHandle = migration.migrate().getMigratedEntity();
			ArtifactWorkingCopy workingCopy = a.createWorkingCopy();
			EntityAttributeCopier.from(migratedHandle).to(workingCopy)
					.sourceFields(migratedHandle.getSchema().getFields()).copy();
			return workingCopy.toArtifact();
		}).orElse(a));
	}

	private void checkHandleAndArtifactMatch(ArtifactHandle artifactHandle, Artifact artifact) {
		ArtifactHandle handleFromArtifact = artifact.toHandle();
		// Compares the handle derived from the artifact with the given handle. In the message, {0}
		// is the given handle and {1} is the derived one.
		validateEquals(handleFromArtifact, artifactHandle,
				"The given handle and artifact pair to do not match. "
						+ "Handle {0} is not a handle for the artifact with handle {1}.",
				artifactHandle, handleFromArtifact);
	}

	/**
	 * Builds a new migration through the connector's MigrationService on every call, and returns
	 * it only when isMigrationRequired is true. A present result therefore always means work is
	 * pending.
	 */
	private Optional<EntityMigration<ArtifactHandle>> getMigrationIfNeeded(ArtifactHandle artifactHandle,
			ArtifactRepository repository, ArtifactConnector connector) {
		MigrationService migrationService = connector.getMigrationService();
		EntityMigration<ArtifactHandle> migration = migrationService.newArtifactHandleMigration(repository,
				artifactHandle);
		if (migration.isMigrationRequired()) {
			return Optional.of(migration);
		}
		return Optional.empty();
	}
}
