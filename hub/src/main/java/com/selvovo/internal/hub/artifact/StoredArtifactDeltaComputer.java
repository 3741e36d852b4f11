/*
 * Works out which fields differ between a stored artifact and a freshly retrieved one and wraps
 * them in a DefaultStoredArtifactDelta. Fields that the retrieved schema adds are reported first.
 * The stored values are then migrated so that artifact and container links fit the retrieved
 * artifact, and each field shared by both schemas is compared with the injected semantic
 * comparator. Fields found only in the stored schema are skipped during both migration and
 * comparison.
 */
package com.selvovo.internal.hub.artifact;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.SchemaDelta;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.artifact.AttributeSemanticEqualityComparator;
import com.selvovo.hub.artifact.StoredArtifactDelta;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.migration.EntityMigrationService;
import com.selvovo.hub.repository.ArtifactRepositoryRegistry;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class StoredArtifactDeltaComputer {

    private final EntityMigrationService migrationService;
    private final AttributeSemanticEqualityComparator semanticEqualityComparator;
    private final ArtifactRepositoryRegistry repositoryRegistry;

    @Inject
    public StoredArtifactDeltaComputer(EntityMigrationService migrationService,
            AttributeSemanticEqualityComparator semanticEqualityComparator,
            ArtifactRepositoryRegistry repositoryRegistry) {
        this.migrationService = migrationService;
        this.semanticEqualityComparator = semanticEqualityComparator;
        this.repositoryRegistry = repositoryRegistry;
    }

    public StoredArtifactDelta compute(Artifact storedArtifact, Artifact retrievedArtifact) {
        checkNotNull(storedArtifact);
        checkNotNull(retrievedArtifact);
        List<Field<?>> changedFields = computeChangedFields(storedArtifact, retrievedArtifact);
        return new DefaultStoredArtifactDelta(storedArtifact, retrievedArtifact, changedFields);
    }

    private List<Field<?>> computeChangedFields(Artifact storedArtifact, Artifact retrievedArtifact) {
        ImmutableList.Builder<Field<?>> builder = ImmutableList.builder();

        // Fields that SchemaDelta reports as new are added without any value comparison.
        SchemaDelta schemaDelta = SchemaDelta.create(storedArtifact.getSchema(), retrievedArtifact.getSchema());
        builder.addAll(schemaDelta.getNewValues());

        // Migration must come before the comparison; otherwise a stored link that the migration
        // service would rewrite is compared in its old form.
        Artifact migratedStoredArtifact = migrateStoredArtifactValues(storedArtifact, retrievedArtifact);

        // The result holds the schema-delta fields first, then the changed fields in the stored
        // schema's order.
        for (Field<?> field : migratedStoredArtifact.getSchema().getFields()) {
            if (shouldConsiderChanged(retrievedArtifact, migratedStoredArtifact, field)) {
                builder.add(field);
            }
        }

        return builder.build();
    }

    private boolean shouldConsiderChanged(Artifact retrievedArtifact, Artifact migratedStoredArtifact, Field<?> field) {
        // A stored field that is missing from the retrieved schema is never reported, whatever its
        // value.
        return !fieldDoesNotExist(retrievedArtifact, field)
                && !semanticEqualityComparator.attributesEqual(migratedStoredArtifact, retrievedArtifact, field);
    }

    private Artifact migrateStoredArtifactValues(Artifact storedArtifact, Artifact retrievedArtifact) {
        ArtifactWorkingCopy storedWorkingCopy = storedArtifact.createWorkingCopy();

        for (Field field : storedArtifact.getSchema().getFields()) {

            if (fieldDoesNotExist(retrievedArtifact, field)) {
                continue;
            }

            // Migration uses the field resolved within the retrieved artifact, while the migrated
            // value is written back under the stored field.
            Field<?> correspondingField = resolveField(retrievedArtifact, field);

            Object migratedValue = migrate(retrievedArtifact, correspondingField, storedArtifact.getAttribute(field));

            storedWorkingCopy.setAttribute(field, migratedValue);
        }

        return storedWorkingCopy.toArtifact();
    }

    private <T> Field<T> resolveField(Artifact retrievedArtifact, Field<T> field) {
        // Falls back to the stored field itself when FieldDescriptor cannot resolve it within the
        // retrieved artifact.
        return FieldDescriptor.from(field).resolveWithin(retrievedArtifact).orElse(field);
    }

    private boolean fieldDoesNotExist(Artifact artifact, Field<?> field) {
        // Membership relies on Field equality against the artifact's schema field list.
        return !artifact.getSchema().getFields().contains(field);
    }

    @Nullable
    private Object migrate(Artifact retrievedArtifact, Field<?> field, @Nullable Object value) {
        // A null attribute returns at once, so the casts below never see null.
        if (value == null) {
            return null;
        }

        // Single links and lists of links are both handled; lists are migrated element by element
        // into a new list in the same order.
        if (field.getType() == ArtifactLink.class) {
            ArtifactLink link = (ArtifactLink) value;
            return migrateArtifactLink(retrievedArtifact, field, link);
        } else if (field.getComponentType() == ArtifactLink.class) {
            List<ArtifactLink> links = (List<ArtifactLink>) value;
            return links.stream().map(link -> migrateArtifactLink(retrievedArtifact, field, link))
                    .collect(Collectors.toList());
        } else if (field.getType() == ContainerLink.class) {
            ContainerLink link = (ContainerLink) value;
            return migrateContainerLink(retrievedArtifact, field, link);
        } else if (field.getComponentType() == ContainerLink.class) {
            List<ContainerLink> links = (List<ContainerLink>) value;
            return links.stream().map(link -> migrateContainerLink(retrievedArtifact, field, link))
                    .collect(Collectors.toList());
        }
        return value;
    }

    private ArtifactLink migrateArtifactLink(Artifact retrievedArtifact, Field<?> field, ArtifactLink link) {
        // When the migration service returns empty, the original link is kept.
        return migrationService.migrateArtifactLink(retrievedArtifact, field, link).orElse(link);
    }

    private ContainerLink migrateContainerLink(Artifact retrievedArtifact, Field<?> field, ContainerLink link) {
        // Container link migration needs the repository of the retrieved artifact, which is looked
        // up in the registry by its repository handle.
        ArtifactRepository repository = repositoryRegistry.retrieve(retrievedArtifact.getRepositoryHandle());
        return migrationService.migrateContainerLink(repository, retrievedArtifact, field, link).orElse(link);
    }

}
