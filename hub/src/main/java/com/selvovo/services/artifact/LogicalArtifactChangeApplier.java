package com.selvovo.services.artifact;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.migration.MigrationService;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ArtifactLinkBuilder;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ContainerLinkBuilder;
import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChange;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Applies a {@linkplain ArtifactHandleChange change to the {@linkplain ArtifactHandle} of a {@link LogicalArtifact}} and
 * returns the changed {@link LogicalArtifact}.
 * <p>
 * Applies the specified change to the both physical and logical artifact {@linkplain ArtifactAssociation associations}
 * of the specified {@link LogicalArtifact} and returns the changed {@code LogicalArtifact}.
 * <p>
 * Only artifact links listed as {@linkplain Field#getSchema() fields in the current schema of the artifact} are
 * inspected. Unspecified or unsupported links are not modified and remain unchanged.
 *
 */
@Component
public class LogicalArtifactChangeApplier {

    private final ConnectorDiscoveryService connectorDiscoveryService;
    private final AttributeSemanticEqualityComparator attributeComparator;

    @Inject
    public LogicalArtifactChangeApplier(ConnectorDiscoveryService connectorDiscoveryService,
            AttributeSemanticEqualityComparator attributeComparator) {
        this.connectorDiscoveryService = Preconditions.checkNotNull(connectorDiscoveryService);
        this.attributeComparator = Preconditions.checkNotNull(attributeComparator);
    }

    public Optional<LogicalArtifact> apply(ArtifactHandleChange change, LogicalArtifact artifact) {
        // Changes go into a working copy, so the given artifact is left untouched and serves as
        // the baseline.
        LogicalArtifactWorkingCopy workingCopy = artifact.createWorkingCopy();

        // Re-calculate all field values according to the new migrated values. We use
        // migrated values in their changed form either way.
        workingCopy.getSchema().getFields().forEach((field) -> {
            applyNewMigratedValue(workingCopy, change, artifact, field);
        });

        LogicalArtifact changedLogicalArtifact = workingCopy.toLogicalArtifact();
        // Empty when nothing differs from the original, so callers can skip storing a no-op
        // change.
        return Optional.of(changedLogicalArtifact).filter(hasChanged(artifact));
    }

    private Predicate<LogicalArtifact> hasChanged(LogicalArtifact baseline) {
        return (input) -> {
            // A schema change counts as a change by itself, without comparing fields.
            boolean labelsEqual = input.getSchema().equals(baseline.getSchema());
            if (!labelsEqual) {
                return true;
            }
            return input.getSchema().getFields().stream().anyMatch(fieldDiffers(baseline, input));
        };
    }

    private Predicate<Field<?>> fieldDiffers(LogicalArtifact baseline, LogicalArtifact candidate) {
        return (field) -> {
            // Semantic comparison, so values that differ only in representation do not count as
            // changes.
            return !attributeComparator.attributesEqual(baseline, candidate, field);
        };
    }

    @SuppressWarnings("unchecked")
    private <V> void applyNewMigratedValue(LogicalArtifactWorkingCopy valueTarget, ArtifactHandleChange change,
            LogicalArtifact artifact, Field<V> field) {
        V value = artifact.getAttribute(field);
        // A null value is copied as is; the link branches below would fail on it.
        if (value == null) {
            valueTarget.setAttribute(field, value);
            return;
        }
        // Single links and lists of links are handled separately for both link kinds; all other
        // field types pass through unchanged.
        if (field.getType().equals(ArtifactLink.class)) {
            value = ((V) migrateLink(change, (ArtifactLink) value));
        } else if (ArtifactLink.class.equals(field.getComponentType())) {
            // A new list is built, so the original artifact's list is never altered.
            value = ((V) ((List<ArtifactLink>) value).stream()
                    .map((link) -> migrateLink(change, link))
                    .collect(Collectors.toList()));
        } else if (field.getType().equals(ContainerLink.class)) {
            value = ((V) migrateLink(change, (ContainerLink) value));
        } else if (ContainerLink.class.equals(field.getComponentType())) {
            value = ((V) ((List<ContainerLink>) value).stream()
                    .map((link) -> migrateLink(change, link))
                    .collect(Collectors.toList()));
        }
        valueTarget.setAttribute(field, value);
    }

    /**
     * Applies the specified change to a single physical link. The link is unchanged when the specified change does not
     * affect the target.
     */
    private ContainerLink migrateLink(ArtifactHandleChange change, ContainerLink link) {
        // A container link without a target has nothing to retarget.
        if (link.getTarget() == null) {
            return link;
        }
        // An empty result from the change means the target is unaffected and the same link is
        // returned.
        return change.apply(link.getTarget()).map((newTarget) -> {
            return copyWithNewTarget(link, newTarget);
        }).orElse(link);
    }

    private ContainerLink copyWithNewTarget(ContainerLink link, ArtifactHandle newTarget) {
        // The builder comes from the connector of the new target, which may need data the old
        // repository lacked.
        MigrationService migrationService = migrationService(newTarget);
        // Data in the new link we build come from both the link to migrate and
        // eventually from any repository that potentially needs additional
        // information from the re-targeted migrated element.
        ContainerLinkBuilder builder = migrationService.newContainerLinkBuilder(link.getSchema());
        EntityAttributeCopier.from(link).to(builder)
                .allTargetFields()
                .copy();
        // Force new target to be the specified one, regardless of any target
        // configuration done by the MigrationService.
        return builder.target(newTarget).create();
    }

    /**
     * Applies the specified change to a single logical link. The link is unchanged when the specified change does not
     * affect the target.
     */
    private ArtifactLink migrateLink(ArtifactHandleChange change, ArtifactLink link) {
        return change.apply(link.getTarget()).map((newTarget) -> {
            return copyWithNewTarget(link, newTarget);
        }).orElse(link);
    }

    /**
     * Builds a new link copied from the specified one, except for its new target.
     */
    private ArtifactLink copyWithNewTarget(ArtifactLink link, ArtifactHandle newTarget) {
        MigrationService migrationService = migrationService(newTarget);
        // Data in the new link we build come from both the link to migrate and
        // eventually from any repository that potentially needs additional
        // information from the re-targeted migrated element.
        ArtifactLinkBuilder builder = migrationService.newArtifactLinkBuilder(link.getSchema());
        EntityAttributeCopier.from(link).to(builder)
                .allTargetFields()
                .copy();
        // Force new target to be the specified one, regardless of any target
        // configuration done by the MigrationService.
        return builder.target(newTarget).create();
    }

    private MigrationService migrationService(ArtifactHandle newTarget) {
        // Looked up by the connector kind of the new target's repository, not the original's.
        ArtifactConnector connector = connectorDiscoveryService.getConnector(newTarget.getRepositoryHandle()
                .getConnectorKind());
        return connector.getMigrationService();
    }

}
