/*
 * Brings repositories, artifact handles, links, hub contexts and errors up to date with their
 * connector's migrations and option values. Each migrate method finds the repository's connector
 * through ConnectorDiscoveryService and asks its MigrationService for an EntityMigration. That
 * migration runs only when it reports that it is required, and the result is then rebuilt through
 * EntityOptionMigrator so option values are refreshed. The public methods return an empty Optional
 * when a repository cannot be found or, in most cases, when nothing changed. Context and error
 * migration reuse handle migration for elements wrapping an ArtifactHandleWithSummary and leave
 * other elements as they are.
 */
package com.selvovo.internal.hub.migration;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.FieldPredicates.hasOptions;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryBuilder;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.migration.EntityMigration;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ApplicationErrorBuilder;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.migration.EntityOptionMigrator;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;

import java.text.MessageFormat;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultEntityMigrationService implements EntityMigrationService {
    /**
     * Held as Providers, and get() is called at each use, so the discovery service and registry
     * are fetched when needed rather than at construction.
     */
    private final Provider<ConnectorDiscoveryService> connectorDiscoveryService;
    private final Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry;
    private final EntityOptionMigrator optionMigrator;
    private final Logger logger;

    @Inject
    public DefaultEntityMigrationService(Provider<ConnectorDiscoveryService> connectorDiscoveryService,
            Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry, EntityOptionMigrator optionMigrator) {
        this(connectorDiscoveryService, artifactRepositoryRegistry, optionMigrator,
                LoggerFactory.getLogger(DefaultEntityMigrationService.class));
    }

    /**
     * Takes the logger directly so a caller can supply its own; the public constructor passes the
     * class logger, and null arguments are rejected with NullPointerException.
     */
    DefaultEntityMigrationService(Provider<ConnectorDiscoveryService> connectorDiscoveryService,
            Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry, EntityOptionMigrator optionMigrator,
            Logger logger) {
        this.connectorDiscoveryService = checkNotNull(connectorDiscoveryService);
        this.artifactRepositoryRegistry = checkNotNull(artifactRepositoryRegistry);
        this.optionMigrator = checkNotNull(optionMigrator);
        this.logger = checkNotNull(logger);
    }

    @Override
    public Optional<ArtifactRepository> migrateRepository(ArtifactRepository repository) {
        checkNotNull(repository, "Must provide repository");
        MigrationService migrationService = getMigrationService(repository);
        EntityMigration<ArtifactRepository> migration = migrationService.newRepositoryMigration(repository);

        // When a migration is required, the migrated repository is always returned even if the
        // option refresh changes nothing; otherwise the result is present only if option values
        // changed.
        if (migration.isMigrationRequired()) {
            ArtifactRepository migratedRepository = migration.migrate().getMigratedEntity();
            // copyWithUpdatedOptions returns empty when option values match, so the migrated
            // repository is the fallback.
            return Optional.of(copyWithUpdatedOptions(migratedRepository).orElse(migratedRepository));
        } else {
            return copyWithUpdatedOptions(repository);
        }
    }

    @Override
    public Optional<ArtifactHandle> migrateArtifactHandle(ArtifactHandle handle) {
        checkNotNull(handle, "Must provide handle");

        // A handle whose repository is no longer registered yields empty instead of failing,
        // because getRepository maps NotFoundException to empty.
        Optional<ArtifactRepository> repositoryOfHandle = getRepository(handle.getRepositoryHandle());
        if (!repositoryOfHandle.isPresent()) {
            return Optional.empty();
        }
        ArtifactRepository repository = repositoryOfHandle.get();
        MigrationService migrationService = getMigrationService(repository);
        EntityMigration<ArtifactHandle> migration = migrationService.newArtifactHandleMigration(repository, handle);

        if (migration.isMigrationRequired()) {
            ArtifactHandle migratedHandle = migration.migrate().getMigratedEntity();
            return Optional.of(copyWithUpdatedOptions(repository, migratedHandle).orElse(migratedHandle));
        } else {
            return copyWithUpdatedOptions(repository, handle);
        }
    }

    @Override
    public Optional<ArtifactHandleWithSummary> migrateArtifactHandleWithSummary(ArtifactHandleWithSummary handle) {
        checkNotNull(handle, "Must provide handle");
        Optional<ArtifactHandle> migratedHandle = migrateArtifactHandle(handle.getArtifactHandle());
        // Only the inner handle is migrated; the formatted id, location and label are carried over
        // from the original.
        return migratedHandle.map(mh -> ArtifactHandleWithSummary.create(mh, handle.getFormattedId(),
                handle.getLocation(), handle.getLabel()));
    }

    @Override
    public Optional<ContainerLink> migrateContainerLink(ArtifactRepository repository, Entity scope, Field<?> field,
            ContainerLink link) {
        checkNotNull(repository, "Must provide repository");
        checkNotNull(scope, "Must provide scope");
        checkNotNull(field, "Must provide field");
        checkNotNull(link, "Must provide link");
        // The scope entity's fields are copied into a schema scope from the repository's artifact
        // service, so the connector migration sees the scope's values.
        ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(getArtifactService(repository), scope);
        MigrationService migrationService = getMigrationService(repository);
        EntityMigration<ContainerLink> migration = migrationService.newContainerLinkMigration(repository,
                artifactSchemaScope, field, link);
        // Unlike the other entities, a container link is always rebuilt through
        // copyWithUpdatedOptions, so change is detected by comparing the final link with the
        // input.
        ContainerLink migratedLink = link;

        if (migration.isMigrationRequired()) {
            migratedLink = migration.migrate().getMigratedEntity();
        }

        migratedLink = copyWithUpdatedOptions(repository, migratedLink);

        // The summary is compared in addition to equals, so a link that differs only in its
        // summary still counts as changed.
        if (migratedLink.equals(link) && migratedLink.getSummary().equals(link.getSummary())) {
            return Optional.empty();
        }

        return Optional.of(migratedLink);
    }

    @Override
    public Optional<ArtifactLink> migrateArtifactLink(Entity scope, Field<?> field, ArtifactLink link) {
        checkNotNull(scope, "Must provide scope");
        checkNotNull(field, "Must provide field");
        checkNotNull(link, "Must provide link");
        // The repository is resolved from the link target's handle; a target in an unregistered
        // repository yields empty.
        Optional<ArtifactRepository> repositoryOfTarget = getRepository(link.getTarget().getRepositoryHandle());
        if (!repositoryOfTarget.isPresent()) {
            return Optional.empty();
        }
        ArtifactRepository repository = repositoryOfTarget.get();
        MigrationService migrationService = getMigrationService(repository);
        ArtifactSchemaScope artifactSchemaScope = getArtifactSchemaScope(getArtifactService(repository), scope);
        EntityMigration<ArtifactLink> migration = migrationService.newArtifactLinkMigration(repository,
                artifactSchemaScope, field, link);
        if (migration.isMigrationRequired()) {
            ArtifactLink migratedLink = migration.migrate().getMigratedEntity();
            return Optional.of(copyWithUpdatedOptions(repository, migratedLink).orElse(migratedLink));
        } else {
            return copyWithUpdatedOptions(repository, link);
        }
    }

    @Override
    public Optional<ArtifactLink> migrateArtifactLink(ArtifactLink link) {
        checkNotNull(link, "Must provide link");
        // Only field-less links are accepted, because only the target is migrated and the link is
        // recreated from it with ArtifactLink.create; a link with fields fails with
        // IllegalArgumentException.
        checkArgument(link.getSchema().getFields().isEmpty(), "ArtifactLink schema must be empty: %s",
                link.getSchema().getFields());
        return migrateArtifactHandle(link.getTarget()).map(migratedHandle -> ArtifactLink.create(migratedHandle));
    }

    /**
     * Fills the service's schema scope in place with every target field copied from the entity and
     * returns that same scope.
     */
    private ArtifactSchemaScope getArtifactSchemaScope(ArtifactService artifactService, Entity artifact) {
        ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();
        EntityAttributeCopier.from(artifact).to(schemaScope).allTargetFields().copy();
        return schemaScope;
    }

    @Override
    public Optional<HubContext> migrateHubContext(HubContext context) {
        checkNotNull(context, "Must provide context");
        // Handles are migrated one by one into a set; if two handles migrate to the same handle,
        // the set holds it once.
        Set<ElementHandle> migratedElementHandles = context.getElementHandles().stream()
                .map(this::migrateElementHandle).collect(Collectors.toSet());
        // Present only if the migrated set differs; for example, a context holding one plain
        // element and one handle needing no migration returns empty.
        if (!migratedElementHandles.equals(context.getElementHandles())) {
            return Optional.of(HubContext.create(migratedElementHandles));
        }
        return Optional.empty();

    }

    @Override
    public Optional<ApplicationError> migrateApplicationError(ApplicationError error) {
        checkNotNull(error, "Must provide an error");

        // Both contexts are migrated; the error is rebuilt if either changed, and only a changed
        // context replaces its original in the copy.
        Optional<HubContext> migratedCauseContext = migrateHubContext(error.getCauseContext());
        Optional<HubContext> migratedParticipantContext = migrateHubContext(error.getParticipantContext());

        if (!migratedCauseContext.isPresent() && !migratedParticipantContext.isPresent()) {
            return Optional.empty();
        }

        ApplicationErrorBuilder migratedErrorBuilder = error.copy();

        migratedCauseContext.ifPresent(migratedErrorBuilder::causeContext);
        migratedParticipantContext.ifPresent(migratedErrorBuilder::participantContext);

        return Optional.of(migratedErrorBuilder.create());
    }

    private ElementHandle migrateElementHandle(ElementHandle elementHandle) {
        // Only elements whose id is an ArtifactHandleWithSummary are candidates; a handle that
        // needs no change, or whose migration fails, stays as it was.
        if (elementHandle.getId() instanceof ArtifactHandleWithSummary) {
            return migrateArtifactHandleWithSummaryElementHandle(elementHandle).orElse(elementHandle);
        } else {
            return elementHandle;
        }
    }

    private Optional<ElementHandle> migrateArtifactHandleWithSummaryElementHandle(ElementHandle elementHandle) {
        ArtifactHandleWithSummary handleWithSummary = (ArtifactHandleWithSummary) elementHandle.getId();
        // A ConnectorException is logged at trace level and the handle is kept, so one failing
        // connector does not stop the rest of the context from migrating.
        try {
            Optional<ArtifactHandleWithSummary> migratedHandleWithSummary = migrateArtifactHandleWithSummary(
                    handleWithSummary);
            return migratedHandleWithSummary.map(ArtifactHandleWithSummary::toElementHandle);
        } catch (ConnectorException e) {
            logger.trace(MessageFormat.format("Skipping migration of context artifact handle: {0}: {1}",
                    handleWithSummary.getArtifactHandle(), e.getMessage()), e);
            return Optional.empty();
        }
    }

    private MigrationService getMigrationService(ArtifactRepository repository) {
        return getConnector(repository).getMigrationService();
    }

    private ArtifactConnector getConnector(ArtifactRepository repository) {
        // The connector is chosen by the connector kind recorded on the repository's handle.
        return connectorDiscoveryService.get().getConnector(repository.toHandle().getConnectorKind());
    }

    private Optional<ArtifactRepository> getRepository(ArtifactRepositoryHandle handle) {
        try {
            return Optional.of(artifactRepositoryRegistry.get().retrieve(handle));
        } catch (NotFoundException e) {
            return Optional.empty();
        }
    }

    /**
     * Package-private rather than private, so other code in this package can call it directly.
     */
    ArtifactService getArtifactService(ArtifactRepository repository) {
        return getConnector(repository).getArtifactService(repository);
    }

    /**
     * The repository is copied into a builder and its options are refreshed by the migrator; only
     * fields that carry options decide whether the copy counts as changed.
     */
    private Optional<ArtifactRepository> copyWithUpdatedOptions(ArtifactRepository repository) {
        ArtifactRepositoryBuilder builder = repository.copy();
        optionMigrator.updateOptions(getConnector(repository), builder);
        ArtifactRepository updatedRepository = builder.create();
        if (!equalOptionValues(updatedRepository, repository)) {
            return Optional.of(updatedRepository);
        } else {
            return Optional.empty();
        }
    }

    private boolean equalOptionValues(ArtifactRepository first, ArtifactRepository second) {
        // Iterates the option fields of the first repository's schema, and the result is true when
        // every one of them compares equal.
        return FieldIterable.from(first).filter(hasOptions())
                .stream()
                .allMatch(field -> equalValues(first, second, field));
    }

    /**
     * Values match when both are empty, or both are set and Objects.equals holds; empty against
     * set counts as a difference, and getAttributeChecked is reached only when both are set.
     */
    private boolean equalValues(ArtifactRepository first, ArtifactRepository second, Field<?> field) {
        boolean firstIsEmpty = first.isAttributeEmpty(field);
        boolean secondIsEmpty = second.isAttributeEmpty(field);
        return (firstIsEmpty && secondIsEmpty)
                || (!firstIsEmpty && !secondIsEmpty
                        && Objects.equals(first.getAttributeChecked(field), second.getAttributeChecked(field)));
    }

    /**
     * If the target handle's options changed, the link is rebuilt around the new target with
     * refreshed link options; otherwise it is rebuilt around the old target and kept only if the
     * refresh altered it.
     */
    private Optional<ArtifactLink> copyWithUpdatedOptions(ArtifactRepository repository, ArtifactLink link) {
        Optional<ArtifactLink> updatedLink = copyWithUpdatedOptions(repository, link.getTarget())
                .map(updatedTarget -> copyWithUpdatedLinkOptionsAndTarget(repository, link, updatedTarget));
        if (!updatedLink.isPresent()) {
            ArtifactLink linkWithUpdatedOptions = copyWithUpdatedLinkOptionsAndTarget(repository, link,
                    link.getTarget());
            if (!linkWithUpdatedOptions.equals(link)) {
                updatedLink = Optional.of(linkWithUpdatedOptions);
            }
        }
        return updatedLink;
    }

    private ContainerLink copyWithUpdatedOptions(ArtifactRepository repository, ContainerLink link) {
        // Container link options are not refreshed, so a schema containing option fields is
        // rejected with IllegalArgumentException rather than copied with stale values.
        checkArgument(link.getSchema().getFields().stream().noneMatch(Field::hasOptions),
                "ContainerLinks with option fields are not supported. Found option field(s) in ContainerLink with"
                        + " schema %s.",
                link.getSchema());
        ContainerLinkBuilder builder = getMigrationService(repository).newContainerLinkBuilder(link.getSchema());

        ArtifactHandle target = link.getTarget();
        // A link without a target gets none on the builder; otherwise the target is the
        // option-refreshed handle, or the original when nothing changed.
        if (target != null) {
            builder.target(copyWithUpdatedOptions(repository, target).orElse(target));
        }
        EntityAttributeCopier.from(link).to(builder).allTargetFields().copy();
        // Summary and id are set explicitly after the field copy; the id is set only when the
        // original link has one.
        builder.summary(link.getSummary());
        if (link.getId() != null) {
            builder.id(checkNotNull(link.getId()));
        }
        return builder.create();
    }

    private ArtifactLink copyWithUpdatedLinkOptionsAndTarget(ArtifactRepository repository, ArtifactLink link,
            ArtifactHandle newTarget) {
        // The link's fields are copied first and its options refreshed, and only then is the
        // target replaced, so newTarget overrides whatever target the copy carried.
        ArtifactLinkBuilder builder = copy(repository, link);
        optionMigrator.updateOptions(getArtifactService(repository), builder);
        return builder.target(newTarget).create();
    }

    /**
     * The whole rebuilt handle is compared with equals, so the result is present only if the
     * option refresh changed anything.
     */
    private Optional<ArtifactHandle> copyWithUpdatedOptions(ArtifactRepository repository, ArtifactHandle handle) {
        ArtifactHandleBuilder migratedHandleBuilder = copy(repository, handle);
        optionMigrator.updateOptions(getArtifactService(repository), migratedHandleBuilder);
        ArtifactHandle newHandle = migratedHandleBuilder.create();
        if (!newHandle.equals(handle)) {
            return Optional.of(newHandle);
        } else {
            return Optional.empty();
        }
    }

    private ArtifactLinkBuilder copy(ArtifactRepository repository, ArtifactLink link) {
        // The builder comes from the connector's migration service for the link's own schema, so
        // every copied field has a place in it.
        ArtifactLinkBuilder builder = getMigrationService(repository).newArtifactLinkBuilder(link.getSchema());
        EntityAttributeCopier.from(link).to(builder).allTargetFields().copy();
        return builder;
    }

    private ArtifactHandleBuilder copy(ArtifactRepository repository, ArtifactHandle handle) {
        // The handle builder is created for both the repository and the handle's schema before all
        // target fields are copied across.
        ArtifactHandleBuilder builder = getMigrationService(repository).newArtifactHandleBuilder(repository,
                handle.getSchema());
        EntityAttributeCopier.from(handle).to(builder).allTargetFields().copy();
        return builder;
    }
}
