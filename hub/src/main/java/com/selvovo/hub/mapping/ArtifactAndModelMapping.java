/*
 * Pairs one artifact model with a repository and holds field and constant mappings for artifacts,
 * test steps and worklogs, plus optional person-mapping settings, all in final fields. Instances
 * come only from ArtifactAndModelMappingBuilder.create(), which hands the builder to the
 * package-private constructor; copy() goes the other way and seeds a builder from an existing
 * mapping. The derive methods all follow the same path: copy, replace the artifact lists, create.
 * The result therefore keeps this mapping's id and its test step and worklog lists. validate()
 * also routes through a builder copy, so a built mapping gets the same checks as an unbuilt one.
 */
package com.selvovo.hub.mapping;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.scripting.ScriptModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes the mapping between an artifact model and a repository.
 */
public class ArtifactAndModelMapping {
    private final String id;
    private final String artifactModelId;
    /**
     * Holds all six builder lists concatenated into one field list and one constant list, in the
     * order artifact, test step, worklog; the per-type views are derived on demand through
     * getMappingsFor rather than stored.
     */
    private final EntityMappings mappings;

    @Nullable
    private final String personMappingScriptId;

    @Nullable
    private final PersonHandle defaultPersonHandle;

    @Nullable
    private final ArtifactRepositoryHandle repositoryHandle;

    public static ArtifactAndModelMappingBuilder builder() {
        return new ArtifactAndModelMappingBuilder();
    }

    /**
     * Only id and artifactModelId are null-checked here, so create() on a fresh builder throws
     * NullPointerException until artifactModelId is set; a missing repository handle is accepted
     * and is only reported by validate().
     */
    ArtifactAndModelMapping(ArtifactAndModelMappingBuilder builder) {
        checkNotNull(builder);
        this.id = checkNotNull(builder.getId());
        this.mappings =
                new EntityMappings(ImmutableList.<FieldMapping> builder().addAll(builder.getArtifactFieldMappings())
                        .addAll(builder.getTestStepFieldMappings()).addAll(builder.getWorklogFieldMappings()).build(),
                        ImmutableList
                                .<ConstantValueMapping> builder().addAll(builder.getArtifactConstantMappings())
                                .addAll(builder.getTestStepConstantMappings())
                                .addAll(builder.getWorklogConstantMappings()).build());
        this.artifactModelId = checkNotNull(builder.getArtifactModelId());
        this.personMappingScriptId = builder.getPersonMappingScriptId();
        this.defaultPersonHandle = builder.getDefaultPersonHandle();
        this.repositoryHandle = builder.getRepositoryHandle();
    }

    @Id
    public String getId() {
        return id;
    }

    @Label
    public String getLabel() {
        return "";
    }

    /**
     * The References annotations declare what each id points to and the action named for when that
     * target is deleted: DELETE for the artifact model and the repository, UPDATE for the person
     * mapping script.
     */
    @References(target = ArtifactModel.class, targetDeleteConsequence = EntityAction.DELETE)
    public String getArtifactModelId() {
        return artifactModelId;
    }

    @References(target = ScriptModel.class, targetDeleteConsequence = EntityAction.UPDATE)
    @Nullable
    public String getPersonMappingScriptId() {
        return personMappingScriptId;
    }

    @Nullable
    public PersonHandle getDefaultPersonHandle() {
        return defaultPersonHandle;
    }

    /**
     * @return the repository handle for this mapping
     */
    @References(target = ArtifactRepository.class, targetDeleteConsequence = EntityAction.DELETE)
    @Nullable
    public ArtifactRepositoryHandle getRepositoryHandle() {
        return repositoryHandle;
    }

    /**
     * Delegates to EntityMappings.getMappingsFor with the ARTIFACT entity type; the test step and
     * worklog accessors below do the same with their own types.
     */
    public EntityMappings getArtifactMappings() {
        return mappings.getMappingsFor(FieldDescriptor.Origin.EntityType.ARTIFACT);
    }

    public EntityMappings getTestStepMappings() {
        return mappings.getMappingsFor(FieldDescriptor.Origin.EntityType.TEST_STEP);
    }

    public EntityMappings getWorklogMappings() {
        return mappings.getMappingsFor(FieldDescriptor.Origin.EntityType.WORKLOG);
    }

    public EntityMappings getMappings() {
        return mappings;
    }

    public ArtifactAndModelMappingBuilder copy() {
        return new ArtifactAndModelMappingBuilder(this);
    }

    /**
     * Collects errors into a fresh ValidationStatus through the builder's checks rather than
     * throwing them.
     */
    public ValidationStatus validate() {
        return copy().validate();
    }

    /**
     * Returns a new mapping that removes artifact field and constant mappings that do not fulfill the given predicate.
     * 
     * @param filterPredicate
     *            The predicate used to filter the artifact field and constant mappings.
     * @return The new mapping.
     */
    public ArtifactAndModelMapping createEffectiveMapping(Predicate<Mapping> filterPredicate) {
        checkNotNull(filterPredicate, "Must provide filterPredicate");

        // Only the artifact lists are filtered; the test step and worklog mappings pass through
        // copy() untouched. For example, a predicate that rejects 2 of 5 artifact field mappings
        // yields a mapping with the same id and the other 3.
        return copy()
                .artifactFieldMappings(
                        getArtifactMappings().getFieldMappings().stream().filter(filterPredicate)
                                .collect(Collectors.toList()))
                .artifactConstantMappings(
                        getArtifactMappings().getConstantMappings().stream().filter(filterPredicate)
                                .collect(Collectors.toList()))
                .create();
    }

    /**
     * Returns a new mapping that removes all artifact field and constant mappings that target sub-entity fields.
     * 
     * @return The new mapping.
     */
    public ArtifactAndModelMapping withoutSubEntities() {
        return createEffectiveMapping(MappingPredicates.targetIsNotSubEntityField());
    }

    /**
     * Applies modifier to each artifact field mapping, drops any for which it returns null, then
     * appends newMappings. For example, [a, b, c] with a kept, b mapped to null, c mapped to c2
     * and newMappings d gives [a, c2, d]. The list setter then re-checks entity types, so a
     * modified or new mapping with non-artifact fields raises IllegalArgumentException.
     */
    public ArtifactAndModelMapping withModifiedFieldMappings(Function<FieldMapping, FieldMapping> modifier,
            FieldMapping... newMappings) {
        checkNotNull(modifier, "Must provide modifier");
        checkNotNull(newMappings, "Must provide newMappings");

        return copy()
                .artifactFieldMappings(
                        getArtifactMappings().getFieldMappings().stream().map(modifier).filter(Objects::nonNull)
                                .collect(Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new), x -> {
                                    x.addAll(Arrays.asList(newMappings));
                                    return x;
                                }))).create();
    }

    /**
     * Works like withModifiedFieldMappings but on the artifact constant mappings, and it carries
     * the field mappings over unchanged.
     */
    public ArtifactAndModelMapping withModifiedConstantMappings(
            Function<ConstantValueMapping, ConstantValueMapping> modifier, ConstantValueMapping... newMappings) {
        checkNotNull(modifier, "Must provide modifier");
        checkNotNull(newMappings, "Must provide newMappings");

        return copy()
                .artifactConstantMappings(
                        getArtifactMappings().getConstantMappings().stream().map(modifier).filter(Objects::nonNull)
                                .collect(Collectors.collectingAndThen(Collectors.toCollection(ArrayList::new), x -> {
                                    x.addAll(Arrays.asList(newMappings));
                                    return x;
                                }))).create();
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ArtifactAndModelMapping.class).add("id", id)
                .add("artifactModelId", artifactModelId).add("personMappingScriptId", personMappingScriptId)
                .add("defaultPersonHandle", defaultPersonHandle).toString();
    }

}
