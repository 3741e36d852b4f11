/*
 * Collects an id, six mapping lists (field and constant mappings for artifacts, test steps and
 * worklogs), an artifact model id and the optional person and repository settings, then passes
 * itself to the ArtifactAndModelMapping constructor in create(). Each add or replace method checks
 * that every field a mapping touches belongs to that list's entity type, and it rejects a mismatch
 * with IllegalArgumentException at call time. validate() runs the softer checks and accumulates
 * every problem into one ValidationStatus instead of throwing. Those checks cover each mapping's
 * own validation, duplicate target fields per entity type, and the presence of a model id and a
 * repository handle. create() does not call validate(), so a caller that needs a valid result must
 * check first.
 */
package com.selvovo.hub.mapping;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.fielddescriptor.FieldDescriptor.Origin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public class ArtifactAndModelMappingBuilder {
    private String id;
    private List<FieldMapping> artifactFieldMappings;
    private List<ConstantValueMapping> artifactConstantMappings;
    private List<FieldMapping> testStepFieldMappings;
    private List<ConstantValueMapping> testStepConstantMappings;
    private List<FieldMapping> worklogFieldMappings;
    private List<ConstantValueMapping> worklogConstantMappings;

    @Nullable
    private String artifactModelId;
    @Nullable
    private String personMappingScriptId;

    @Nullable
    private PersonHandle defaultPersonHandle;

    @Nullable
    private ArtifactRepositoryHandle repositoryHandle;

    /**
     * Serves as the copy constructor behind ArtifactAndModelMapping.copy(). Each list is a fresh
     * ArrayList, so edits made on the builder never reach the source mapping's lists. The
     * entity-type checks are not run again here.
     */
    ArtifactAndModelMappingBuilder(ArtifactAndModelMapping mapping) {
        checkNotNull(mapping);

        // Copy all relevant fields from the original to this builder.
        this.id = mapping.getId();
        this.artifactFieldMappings = new ArrayList<>(mapping.getArtifactMappings().getFieldMappings());
        this.artifactConstantMappings = new ArrayList<>(mapping.getArtifactMappings().getConstantMappings());
        this.testStepFieldMappings = new ArrayList<>(mapping.getTestStepMappings().getFieldMappings());
        this.testStepConstantMappings = new ArrayList<>(mapping.getTestStepMappings().getConstantMappings());
        this.worklogFieldMappings = new ArrayList<>(mapping.getWorklogMappings().getFieldMappings());
        this.worklogConstantMappings = new ArrayList<>(mapping.getWorklogMappings().getConstantMappings());
        this.artifactModelId = mapping.getArtifactModelId();
        this.personMappingScriptId = mapping.getPersonMappingScriptId();
        this.defaultPersonHandle = mapping.getDefaultPersonHandle();
        this.repositoryHandle = mapping.getRepositoryHandle();
    }

    /**
     * Starts with a random UUID as the id, so each new builder is distinct unless id() overrides
     * it. The model id, the person settings and the repository handle start as null.
     */
    ArtifactAndModelMappingBuilder() {
        this.id = UUID.randomUUID().toString();

        this.artifactFieldMappings = new ArrayList<>();
        this.artifactConstantMappings = new ArrayList<>();
        this.testStepFieldMappings = new ArrayList<>();
        this.testStepConstantMappings = new ArrayList<>();
        this.worklogFieldMappings = new ArrayList<>();
        this.worklogConstantMappings = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    /**
     * A null id throws NullPointerException and an empty one throws IllegalArgumentException.
     */
    public ArtifactAndModelMappingBuilder id(String id) {
        checkNotNull(id, "Must provide an id");
        checkArgument(!Strings.isNullOrEmpty(id), "The provided id must not be empty");
        this.id = id;

        return this;
    }

    /**
     * Appends one mapping after checking that its sources and targets are all artifact fields,
     * whereas the plural setter below replaces the whole list. The same add and replace pair
     * repeats for constant mappings, test steps and worklogs.
     */
    public ArtifactAndModelMappingBuilder artifactFieldMapping(FieldMapping fieldMapping) {
        checkNotNull(fieldMapping, "Must specify a fieldMapping");
        checkEntityType(fieldMapping, Origin.EntityType.ARTIFACT);
        this.artifactFieldMappings.add(fieldMapping);

        return this;
    }

    public ArtifactAndModelMappingBuilder artifactFieldMappings(List<FieldMapping> fieldMappings) {
        checkNotNull(fieldMappings, "Must specify fieldMappings");
        // Every element is checked before the assignment, so one mismatched mapping throws and
        // leaves the current list as it was. The input is copied, so later changes to the caller's
        // list have no effect.
        fieldMappings.forEach((m) -> checkEntityType(m, Origin.EntityType.ARTIFACT));
        this.artifactFieldMappings = new ArrayList<>(fieldMappings);

        return this;
    }

    /**
     * Returns an immutable snapshot, which is what the mapping constructor concatenates; later
     * changes to the builder do not alter it.
     */
    public List<FieldMapping> getArtifactFieldMappings() {
        return ImmutableList.copyOf(artifactFieldMappings);
    }

    public ArtifactAndModelMappingBuilder artifactConstantMapping(ConstantValueMapping constantMapping) {
        checkNotNull(constantMapping, "Must specify a constantMapping");
        checkEntityType(constantMapping, Origin.EntityType.ARTIFACT);
        this.artifactConstantMappings.add(constantMapping);

        return this;
    }

    public ArtifactAndModelMappingBuilder artifactConstantMappings(List<ConstantValueMapping> constantMappings) {
        checkNotNull(constantMappings, "Must specify constantMappings");
        constantMappings.forEach((m) -> checkEntityType(m, Origin.EntityType.ARTIFACT));
        this.artifactConstantMappings = new ArrayList<>(constantMappings);

        return this;
    }

    public List<ConstantValueMapping> getArtifactConstantMappings() {
        return ImmutableList.copyOf(artifactConstantMappings);
    }

    public ArtifactAndModelMappingBuilder testStepFieldMapping(FieldMapping fieldMapping) {
        checkNotNull(fieldMapping, "Must specify a fieldMapping");
        checkEntityType(fieldMapping, Origin.EntityType.TEST_STEP);
        this.testStepFieldMappings.add(fieldMapping);

        return this;
    }

    public ArtifactAndModelMappingBuilder testStepFieldMappings(List<FieldMapping> fieldMappings) {
        checkNotNull(fieldMappings, "Must specify fieldMappings");
        fieldMappings.forEach((m) -> checkEntityType(m, Origin.EntityType.TEST_STEP));
        this.testStepFieldMappings = new ArrayList<>(fieldMappings);

        return this;
    }

    public List<FieldMapping> getTestStepFieldMappings() {
        return ImmutableList.copyOf(testStepFieldMappings);
    }

    public ArtifactAndModelMappingBuilder testStepConstantMapping(ConstantValueMapping constantMapping) {
        checkNotNull(constantMapping, "Must specify a constantMapping");
        checkEntityType(constantMapping, Origin.EntityType.TEST_STEP);
        this.testStepConstantMappings.add(constantMapping);

        return this;
    }

    public ArtifactAndModelMappingBuilder testStepConstantMappings(List<ConstantValueMapping> constantMappings) {
        checkNotNull(constantMappings, "Must specify constantMappings");
        constantMappings.forEach((m) -> checkEntityType(m, Origin.EntityType.TEST_STEP));
        this.testStepConstantMappings = new ArrayList<>(constantMappings);

        return this;
    }

    public List<ConstantValueMapping> getTestStepConstantMappings() {
        return ImmutableList.copyOf(testStepConstantMappings);
    }

    public ArtifactAndModelMappingBuilder worklogFieldMapping(FieldMapping fieldMapping) {
        checkNotNull(fieldMapping, "Must specify a fieldMapping");
        checkEntityType(fieldMapping, Origin.EntityType.WORKLOG);
        this.worklogFieldMappings.add(fieldMapping);

        return this;
    }

    public ArtifactAndModelMappingBuilder worklogFieldMappings(List<FieldMapping> fieldMappings) {
        checkNotNull(fieldMappings, "Must specify fieldMappings");
        fieldMappings.forEach((m) -> checkEntityType(m, Origin.EntityType.WORKLOG));
        this.worklogFieldMappings = new ArrayList<>(fieldMappings);

        return this;
    }

    public List<FieldMapping> getWorklogFieldMappings() {
        return ImmutableList.copyOf(worklogFieldMappings);
    }

    public ArtifactAndModelMappingBuilder worklogConstantMapping(ConstantValueMapping constantMapping) {
        checkNotNull(constantMapping, "Must specify a constantMapping");
        checkEntityType(constantMapping, Origin.EntityType.WORKLOG);
        this.worklogConstantMappings.add(constantMapping);

        return this;
    }

    public ArtifactAndModelMappingBuilder worklogConstantMappings(List<ConstantValueMapping> constantMappings) {
        checkNotNull(constantMappings, "Must specify constantMappings");
        constantMappings.forEach((m) -> checkEntityType(m, Origin.EntityType.WORKLOG));
        this.worklogConstantMappings = new ArrayList<>(constantMappings);

        return this;
    }

    public List<ConstantValueMapping> getWorklogConstantMappings() {
        return ImmutableList.copyOf(worklogConstantMappings);
    }

    /**
     * Stays null until artifactModelId() is called on a fresh builder.
     */
    @Nullable
    public String getArtifactModelId() {
        return artifactModelId;
    }

    /**
     * Rejects null but accepts an empty string; validate() reports an empty id as a missing
     * artifact model.
     */
    public ArtifactAndModelMappingBuilder artifactModelId(String artifactModelId) {
        this.artifactModelId = checkNotNull(artifactModelId, "Must provide an artifactModelId");
        return this;
    }

    /**
     * Null is allowed for both person settings and clears any value copied from an existing
     * mapping.
     */
    public ArtifactAndModelMappingBuilder personMappingScriptId(@Nullable String personMappingScriptId) {
        this.personMappingScriptId = personMappingScriptId;
        return this;
    }

    @Nullable
    public String getPersonMappingScriptId() {
        return personMappingScriptId;
    }

    public ArtifactAndModelMappingBuilder defaultPersonHandle(@Nullable PersonHandle defaultPersonHandle) {
        this.defaultPersonHandle = defaultPersonHandle;
        return this;
    }

    @Nullable
    public PersonHandle getDefaultPersonHandle() {
        return defaultPersonHandle;
    }

    /**
     * Null is rejected here, yet the field stays null on a fresh builder until this is called, and
     * validate() reports that as an error.
     */
    public ArtifactAndModelMappingBuilder repositoryHandle(ArtifactRepositoryHandle handle) {
        this.repositoryHandle = checkNotNull(handle, "Must provide a repositoryHandle");
        return this;
    }

    @Nullable
    public ArtifactRepositoryHandle getRepositoryHandle() {
        return repositoryHandle;
    }

    /**
     * Throws NullPointerException if artifactModelId was never set, because the constructor
     * null-checks it; no other validation runs.
     */
    public ArtifactAndModelMapping create() {
        return new ArtifactAndModelMapping(this);
    }

    /**
     * Every check runs, in a fixed order: per-mapping problems first, then duplicates by entity
     * type, then the model and repository checks.
     */
    public ValidationStatus validate() {
        ValidationStatus validationStatus = new ValidationStatus();

        validateFieldMappings(validationStatus, artifactFieldMappings);
        validateConstantValueMappings(validationStatus, artifactConstantMappings);

        validateFieldMappings(validationStatus, testStepFieldMappings);
        validateConstantValueMappings(validationStatus, testStepConstantMappings);

        validateFieldMappings(validationStatus, worklogFieldMappings);
        validateConstantValueMappings(validationStatus, worklogConstantMappings);

        // Duplicates are sought within each entity type separately, and each search combines that
        // type's field and constant mappings.
        validateTargetFieldsMappedAtMostOnce(validationStatus, artifactFieldMappings, artifactConstantMappings);
        validateTargetFieldsMappedAtMostOnce(validationStatus, testStepFieldMappings, testStepConstantMappings);
        validateTargetFieldsMappedAtMostOnce(validationStatus, worklogFieldMappings, worklogConstantMappings);

        validateHasArtifactModel(validationStatus);
        validateHasRepositoryHandle(validationStatus);

        return validationStatus;
    }

    private void validateConstantValueMappings(ValidationStatus validationStatus,
            List<ConstantValueMapping> constantMappings) {
        // Merges each mapping's own status into the shared one, in list order.
        constantMappings.stream().map(ConstantValueMapping::validate).forEach(validationStatus::merge);
    }

    private void validateFieldMappings(ValidationStatus validationStatus, List<FieldMapping> fieldMappings) {
        fieldMappings.stream().map(FieldMapping::validate).forEach(validationStatus::merge);
    }

    /**
     * Checks for target fields that are mapped more than once.
     */
    private void validateTargetFieldsMappedAtMostOnce(ValidationStatus validationStatus,
            List<FieldMapping> fieldMappings, List<ConstantValueMapping> constantMappings) {
        // Groups every mapping under each target field it writes, field mappings first and then
        // constants, keyed by FieldDescriptor equality. ArrayListMultimap keeps repeated entries,
        // so a mapping that lists the same target twice also counts as two. For example, field
        // mapping F and constant mapping C both targeting X give one error listing X by
        // logIdentity() and then F, C by name().
        Multimap<FieldDescriptor<?>, Mapping> fieldMappingsByTargetField = ArrayListMultimap.create();
        fieldMappings.forEach((fm) -> fm.getTargets().forEach((target) -> {
            fieldMappingsByTargetField.put(target, fm);
        }));
        constantMappings.forEach((cm) -> cm.getTargets().forEach((target) -> {
            fieldMappingsByTargetField.put(target, cm);
        }));

        for (Map.Entry<FieldDescriptor<?>, Collection<Mapping>> entry : fieldMappingsByTargetField.asMap().entrySet()) {
            Collection<Mapping> fieldMappingsForTarget = entry.getValue();
            if (fieldMappingsForTarget.size() > 1) {
                FieldDescriptor<?> targetFieldDescriptor = entry.getKey();
                List<String> fieldMappingNames =
                        fieldMappingsForTarget.stream().map((fm) -> fm.name()).collect(Collectors.toList());
                validationStatus.addError(MessageFormat.format("Multiple mappings for target field {0}: {1}",
                        targetFieldDescriptor.logIdentity(), Joiner.on(", ").join(fieldMappingNames)));
            }
        }
    }

    private void validateHasArtifactModel(ValidationStatus validationStatus) {
        // Uses isNullOrEmpty because the setter lets an empty string through.
        if (Strings.isNullOrEmpty(artifactModelId)) {
            validationStatus.addError("An Artifact Model must be specified.");
        }
    }

    private void validateHasRepositoryHandle(ValidationStatus validationStatus) {
        if (repositoryHandle == null) {
            validationStatus.addError("A Repository Handle must be specified.");
        }
    }

    /**
     * Sources are checked only for field mappings, while for other mappings only the targets are
     * checked. A mapping with no sources or targets passes, because allMatch is true on an empty
     * stream. checkArgument fills the %s placeholder with the expected entity type.
     */
    private void checkEntityType(Mapping mapping, Origin.EntityType entityType) {
        if (mapping instanceof FieldMapping) {
            FieldMapping fieldMapping = (FieldMapping) mapping;
            checkArgument(fieldMapping.getSources().stream()
                    .allMatch((fd) -> fd.getOrigin().getEntityType() == entityType),
                    "All source fields must have entity type %s", entityType);
        }
        checkArgument(mapping.getTargets().stream().allMatch((fd) -> fd.getOrigin().getEntityType() == entityType),
                "All target fields must have entity type %s", entityType);
    }

}
