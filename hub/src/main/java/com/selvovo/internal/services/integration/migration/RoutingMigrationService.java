/*
 * Migrates each route of a routing so its sources' and targets' container attributes still fit
 * their collection partition's current containment. Each source or target looks up its partition,
 * has every container link migrated through the entity migration service, and then has the whole
 * path checked and, if needed, replaced by the path migrator. Work is done bottom-up: an attribute
 * list, source, target, route or routing is rebuilt only when something in it differs, and
 * otherwise the original instance is passed back. Because unchanged parts are returned as is, the
 * list comparisons higher up can tell when nothing changed.
 */
package com.selvovo.internal.services.integration.migration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.artifacts.schema.CollectionPartitionSchemaService;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.integration.route.Route;
import com.selvovo.hub.integration.route.RouteSource;
import com.selvovo.hub.integration.route.RouteTarget;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

/**
 * Holds no state of its own besides the injected collaborators; get() is called on each Provider
 * at every use.
 */
@Component
class RoutingMigrationService {

    private final Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry;
    private final Provider<CollectionPartitionSchemaService> collectionPartitionSchemaService;
    private final EntityMigrationService migrationService;
    /**
     * Besides migrating paths, this also supplies the current containment schema that rebuilt
     * sources and targets are stamped with.
     */
    private final ContainerAttributePathMigrator containerAttributePathMigrator;

    @Inject
    RoutingMigrationService(Provider<ArtifactRepositoryRegistry> artifactRepositoryRegistry,
            Provider<CollectionPartitionSchemaService> collectionPartitionSchemaService,
            EntityMigrationService migrationService,
            ContainerAttributePathMigrator containerAttributePathMigrationService) {
        this.artifactRepositoryRegistry = artifactRepositoryRegistry;
        this.collectionPartitionSchemaService = collectionPartitionSchemaService;
        this.migrationService = migrationService;
        this.containerAttributePathMigrator = containerAttributePathMigrationService;
    }

    /**
     * Returns empty when every route came out equal. That lets callers skip rebuilding the object.
     */
    Optional<Routing> migrateRouting(Routing routing, Map<String, CollectionPartition> collectionPartitionsById) {
        // Routes are mapped in their original order, so this element-wise list comparison lines up
        // each route with its own migrated form.
        List<Route> migrated = migrateRoutes(routing.getRoutes(), collectionPartitionsById);
        if (!routing.getRoutes().equals(migrated)) {
            return Optional.of(routing.copy().routes(migrated).create());
        } else {
            return Optional.empty();
        }
    }

    private List<Route> migrateRoutes(List<Route> routes, Map<String, CollectionPartition> collectionPartitionsById) {
        return routes.stream().map(route -> migrateRoute(route, collectionPartitionsById)).collect(
                Collectors.toList());
    }

    private Route migrateRoute(Route route, Map<String, CollectionPartition> collectionPartitionsById) {
        // Sources are processed before targets, and each one resolves its partition first, so an
        // unknown partition id throws before any route is rebuilt.
        List<RouteSource> migratedRouteSources = migrateRouteSources(route.getRouteSources(), collectionPartitionsById);
        List<RouteTarget> migratedRouteTargets = migrateRouteTargets(route.getRouteTargets(), collectionPartitionsById);
        // The route is rebuilt only when a source or target list differs from the original.
        // Otherwise the original instance is kept.
        if (routeSourcesOrRouteTargetsWereMigrated(route, migratedRouteSources, migratedRouteTargets)) {
            return route.copy().routeSources(migratedRouteSources).routeTargets(migratedRouteTargets).create();
        } else {
            return route;
        }
    }

    private boolean routeSourcesOrRouteTargetsWereMigrated(Route originalRoute,
            List<RouteSource> migratedRouteSources, List<RouteTarget> migratedRouteTargets) {
        // Unchanged sources and targets come back as the same instances, so these comparisons
        // differ only when at least one element was actually rebuilt.
        return !originalRoute.getRouteSources().equals(migratedRouteSources)
                || !originalRoute.getRouteTargets().equals(migratedRouteTargets);
    }

    private List<RouteSource> migrateRouteSources(List<RouteSource> routeSources,
            Map<String, CollectionPartition> collectionPartitionsById) {
        return routeSources.stream().map(routeSource -> migrateRouteSource(routeSource, collectionPartitionsById))
                .collect(Collectors.toList());
    }

    private RouteSource migrateRouteSource(RouteSource routeSource,
            Map<String, CollectionPartition> collectionPartitionsById) {
        CollectionPartition collectionPartition = getPartition(routeSource.getCollectionPartitionId(),
                collectionPartitionsById);
        // This schema is passed on to the path migrator. If it equals the current schema, the path
        // check is skipped.
        Schema previousContainmentSchema = routeSource.getContainmentSchema();
        // Fetched even when the attribute list is empty, because a schema change on its own is
        // enough to force a rebuild.
        Schema currentContainmentSchema = containerAttributePathMigrator.getContainmentSchema(collectionPartition);
        List<ContainerAttribute> currentAttributes = routeSource.getContainerAttributes();
        List<ContainerAttribute> migratedPathForAttributes = getMigratedContainerAttributes(currentAttributes,
                collectionPartition, previousContainmentSchema);
        // A source is rebuilt with the current containment schema when its path changed, its
        // schema changed, or a field's required flag changed.
        if (attributesHaveMigrated(currentAttributes, migratedPathForAttributes, previousContainmentSchema,
                currentContainmentSchema)) {
            // The rebuilt source records the current containment schema, so a later run with an
            // unchanged schema skips the path check for it.
            return new RouteSource(routeSource.getCollectionPartitionId(), migratedPathForAttributes,
                    currentContainmentSchema);
        }
        return routeSource;
    }

    private List<RouteTarget> migrateRouteTargets(List<RouteTarget> routeTargets,
            Map<String, CollectionPartition> collectionPartitionsById) {
        return routeTargets.stream().map(routeTarget -> migrateRouteTarget(routeTarget, collectionPartitionsById))
                .collect(Collectors.toList());
    }

    private RouteTarget migrateRouteTarget(RouteTarget routeTarget,
            Map<String, CollectionPartition> collectionPartitionsById) {
        CollectionPartition collectionPartition = getPartition(routeTarget.getCollectionPartitionId(),
                collectionPartitionsById);
        Schema previousContainmentSchema = routeTarget.getContainmentSchema();
        // As for sources, the current schema is read before path migration so it can be compared
        // with the stored one.
        Schema currentContainmentSchema = containerAttributePathMigrator.getContainmentSchema(collectionPartition);
        List<ContainerAttribute> currentAttributes = routeTarget.getContainerAttributes();
        List<ContainerAttribute> migratedPathForAttributes = getMigratedContainerAttributes(currentAttributes,
                collectionPartition, previousContainmentSchema);
        // Same rule as for sources. The target's artifact filter predicate is carried over as it
        // is.
        if (attributesHaveMigrated(currentAttributes, migratedPathForAttributes, previousContainmentSchema,
                currentContainmentSchema)) {
            // The new target gets the current schema for the same reason as a rebuilt source.
            return new RouteTarget(routeTarget.getCollectionPartitionId(), migratedPathForAttributes,
                    routeTarget.getArtifactFilterPredicate(), currentContainmentSchema);
        }
        return routeTarget;
    }

    /**
     * Example: field A is required in the previous schema and optional in the current one, so TRUE
     * is compared with FALSE and a change is reported. If A is absent from the current schema, get
     * returns null and equals is false, which also counts as a change. Fields that appear only in
     * the current schema are never examined.
     */
    private boolean attributesHaveMigrated(List<ContainerAttribute> currentAttributes,
            List<ContainerAttribute> migratedPathForAttributes, Schema previousContainmentSchema,
            Schema currentContainmentSchema) {
        // Collectors.toMap throws if two fields in the current schema share an identity.
        Map<String, Boolean> currentFieldToRequired = FieldIterable.from(currentContainmentSchema).stream().collect(
                Collectors.toMap(Field::getIdentity, Field::isRequired));
        // A field that exists only in the previous schema has no entry here and counts as
        // changed.
        boolean fieldRequiredChanged = FieldIterable.from(previousContainmentSchema).stream().anyMatch(
                f -> !Boolean.valueOf(f.isRequired()).equals(currentFieldToRequired.get(f.getIdentity())));
        // Any one of the three conditions is enough; a schema change alone marks the attributes as
        // migrated even if the path is identical.
        return !currentAttributes.equals(migratedPathForAttributes)
                || !currentContainmentSchema.equals(previousContainmentSchema)
                || fieldRequiredChanged;
    }

    /**
     * Container links are migrated first, then the path is checked against the containment. An
     * empty list is returned unchanged and the repository is never contacted.
     */
    private List<ContainerAttribute> getMigratedContainerAttributes(List<ContainerAttribute> containerAttributes,
            CollectionPartition collectionPartition, Schema previousContainmentSchema) {
        if (containerAttributes.isEmpty()) {
            return containerAttributes;
        }
        // Links are migrated before the path check so that the check and any new-path search work
        // on the updated links rather than the stored ones.
        List<ContainerAttribute> migratedContainerAttributes = migrateContainerAttributes(containerAttributes,
                collectionPartition);
        // The migrator returns its input unchanged when the schema is the same, when every link
        // still resolves, or when no new path can be found.
        List<ContainerAttribute> migratedPathForAttributes = containerAttributePathMigrator
                .migrateContainerAttributePath(migratedContainerAttributes, previousContainmentSchema,
                        collectionPartition);
        return migratedPathForAttributes;
    }

    private List<ContainerAttribute> migrateContainerAttributes(List<ContainerAttribute> containerAttributes,
            CollectionPartition partition) {
        // The repository, scope and artifact schema are looked up once per attribute list and
        // shared by every attribute in it.
        ArtifactRepository repository = artifactRepositoryRegistry.get().retrieve(partition.getRepositoryHandle());
        ArtifactSchemaScope scope = collectionPartitionSchemaService.get().getArtifactSchemaScope(partition);
        // Fields are resolved here against the partition's artifact schema, not its containment
        // schema, which the path migrator uses instead.
        Schema schema = collectionPartitionSchemaService.get().getArtifactSchema(partition);
        return containerAttributes.stream()
                .map(attribute -> migrateContainerAttribute(attribute, repository, scope, schema)).collect(
                        Collectors.toList());
    }

    private ContainerAttribute migrateContainerAttribute(ContainerAttribute attribute, ArtifactRepository repository,
            ArtifactSchemaScope scope, Schema schema) {
        // A field that no longer resolves in the artifact schema is left as is. The same applies
        // when the migration service returns no new link.
        Optional<Field<ContainerLink>> field = attribute.getField().resolveWithin(schema);
        if (field.isPresent()) {
            // The rebuilt attribute keeps the original field descriptor and only swaps in the new
            // link.
            return migrationService.migrateContainerLink(repository, scope, field.get(), attribute.getContainerLink())
                    .map(link -> new ContainerAttribute(attribute.getField(), link)).orElse(attribute);
        }
        return attribute;
    }

    /**
     * A partition id missing from the map is treated as an inconsistent integration and fails
     * fast. The checkNotNull also rejects an id that is mapped to a null value.
     */
    private CollectionPartition getPartition(String partitionId, Map<String, CollectionPartition> partitionsById) {
        if (!partitionsById.containsKey(partitionId)) {
            throw new IllegalStateException(MessageFormat.format(
                    "Integration references missing collection partition {0}", partitionId));
        }
        // Reached only when the key is present, so a null here can come only from an entry
        // explicitly mapped to null.
        return Preconditions.checkNotNull(partitionsById.get(partitionId));
    }

}
