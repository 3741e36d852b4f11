/*
 * Splits a collection partition's schema into the fields that identify its project (the project
 * field, or the branch field when there is none) and the fields that make up its type hierarchy.
 * Both public methods first run a validation that throws ValidationException on any error, then
 * branch on whether the project field's dependsOn is exactly the schema's type field. If it is,
 * each side holds only its own field. Otherwise the project side is the project field's
 * dependencies, the project field, and its dependents up to the first type field, while the type
 * side is the type field plus all of its dependents.
 */
package com.selvovo.hub.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.versioncontrol.VersionControlStandardFields;

import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * The purpose of this service is to split a schema into the project and "other" fields.
 */
@Component
public class CollectionPartitionFieldsService {
    /**
     * Return the project fields of a given collection partition
     */
    public List<Field<ValueWithLabel>> getProjectFields(Entity collectionPartition) {
        Schema collectionPartitionSchema = collectionPartition.getSchema();
        // Rejects a schema with neither a project nor a branch field, so the null check in
        // getProjectFieldChecked is only a second guard on this path.
        checkValid(collectionPartitionSchema);

        Field<ValueWithLabel> projectField = getProjectFieldChecked(collectionPartitionSchema);
        // Example: if project.dependsOn() equals the type field, the result is just [project].
        // Otherwise it is project.dependencies(), then project, then its dependent fields in the
        // order findDependentFields returns them, cut off before the first type field.
        if (projectFieldDependsDirectlyOnType(projectField, collectionPartitionSchema)) {
            // we stop at the first unique project per type
            return ImmutableList.of(projectField);
        }

        // that's the approach we have to follow if the type and project are connected over multiple transitive
        // dependencies
        return ImmutableList.<Field<ValueWithLabel>> builder().addAll(fieldWithDependencies(projectField))
                .addAll(getDependentFieldsExcludingTypeFields(collectionPartitionSchema, projectField)).build();
    }

    /**
     * Get all fields that make up the type hierarchy.
     */
    public List<Field<ValueWithLabel>> getTypeFields(Entity collectionPartition) {
        // Uses the looser type-options validation, which accepts a schema that has a type field
        // but no project or branch field.
        checkValidSchemaForTypeOptions(collectionPartition.getSchema());

        // A schema with project or branch but no type field yields an empty list; a schema with
        // neither field was already rejected above.
        if (isProjectOnlyScope(collectionPartition.getSchema())) {
            // no type partition fields
            return ImmutableList.of();
        }

        // we want a type field
        Field<ValueWithLabel> typeField = collectionPartition.getSchema().getFieldChecked(StandardFields.TYPE,
                ValueWithLabel.class);

        // The type field is always the first element of the result.
        ImmutableList.Builder<Field<ValueWithLabel>> fields = ImmutableList.builder();
        fields.add(typeField);

        // the following type dependency resolution goes as follows:
        // 1) If the project field depends directly on the type field, we are done, and don't add any other field.
        // 2) Otherwise, all transitive dependencies of the type are included in the type partition
        if (!projectFieldDependsDirectlyOnType(getProjectField(collectionPartition.getSchema()),
                collectionPartition.getSchema())) {
            // Runs when the project field is absent (getProjectField returns null, which the check
            // treats as false) or does not point straight at the type field.
            fields.addAll(toValueWithLabelFields(collectionPartition.getSchema().findDependentFields(typeField)));
        }

        return fields.build();
    }

    /**
     * Throws with the whole ValidationStatus, so every collected error reaches the caller, not
     * just the first.
     */
    private void checkValid(Schema collectionPartitionSchema) throws ValidationException {
        ValidationStatus status = validateSchema(collectionPartitionSchema);
        if (status.isError()) {
            throw new ValidationException(status);
        }
    }

    /**
     * Validate the collection partition schema.
     */
    private ValidationStatus validateSchema(Schema collectionPartitionSchema) {
        // Errors accumulate without short-circuiting, so a schema lacking both type and
        // project/branch fields reports two messages.
        ValidationStatus validationStatus = new ValidationStatus();

        // there must be either a project field or branch field
        Field<ValueWithLabel> projectField = getProjectField(collectionPartitionSchema);
        if (projectField == null) {
            validationStatus.addError("Missing project/branch field");
        }

        Field<ValueWithLabel> typeField = collectionPartitionSchema.getField(StandardFields.TYPE,
                ValueWithLabel.class);
        if (typeField == null && projectField == null) {
            validationStatus.addError("Missing type and project/branch field");
        }
        // The dependency-count check only applies when both the project and type fields are
        // present.
        projectDependsOnAtMostOneField(validationStatus, projectField, typeField);

        return validationStatus;
    }

    private Field<ValueWithLabel> getProjectFieldChecked(Schema collectionPartitionSchema) {
        Field<ValueWithLabel> projectField = getProjectField(collectionPartitionSchema);

        Preconditions.checkNotNull(projectField, "Standard field 'project' or 'branch' is not part of %s",
                collectionPartitionSchema);
        return projectField;
    }

    @Nullable
    private Field<ValueWithLabel> getProjectField(Schema collectionPartitionSchema) {
        // Project wins when both fields exist; the branch lookup still runs eagerly because orElse
        // takes a value. The result is null when neither field exists.
        return Optional
                .ofNullable(collectionPartitionSchema.getField(StandardFields.PROJECT, ValueWithLabel.class))
                .orElse(collectionPartitionSchema.getField(VersionControlStandardFields.BRANCH, ValueWithLabel.class));
    }

    /**
     * Walks findDependentFields(field) in its returned order and stops at the first field whose
     * template is the TYPE standard field.
     */
    private List<Field<ValueWithLabel>> getDependentFieldsExcludingTypeFields(Schema collectionPartitionSchema,
            Field<?> field) {
        ImmutableList.Builder<Field<ValueWithLabel>> fields = ImmutableList.builder();
        for (Field<ValueWithLabel> depenentField : toValueWithLabelFields(
                collectionPartitionSchema.findDependentFields(field))) {
            // Uses break, not continue, so that type field and every field after it are dropped.
            if (isStandardField(depenentField, StandardFields.TYPE)) {
                break;
            }
            fields.add(depenentField);
        }
        return fields.build();
    }

    /**
     * Dependencies come first and the field itself last.
     */
    private List<Field<ValueWithLabel>> fieldWithDependencies(Field<ValueWithLabel> field) {
        ImmutableList.Builder<Field<ValueWithLabel>> builder = ImmutableList.builder();
        builder.addAll(toValueWithLabelFields(field.dependencies()));
        builder.add(field);
        return builder.build();
    }

    /**
     * Mirrors checkValid but with the type-options rules.
     */
    private void checkValidSchemaForTypeOptions(Schema collectionPartitionSchema) {
        ValidationStatus validationStatus = validateSchemaForTypeOptions(collectionPartitionSchema);
        if (validationStatus.isError()) {
            throw new ValidationException(validationStatus);
        }
    }

    /**
     * Validate the collection partition schema to receive type options
     */
    private ValidationStatus validateSchemaForTypeOptions(Schema collectionPartitionSchema) {
        // Unlike validateSchema, a missing project/branch field alone is not an error here.
        ValidationStatus validationStatus = new ValidationStatus();

        Field<ValueWithLabel> projectField = getProjectField(collectionPartitionSchema);

        Field<ValueWithLabel> typeField = collectionPartitionSchema.getField(StandardFields.TYPE,
                ValueWithLabel.class);
        if (typeField == null && projectField == null) {
            validationStatus.addError("Missing type and project/branch field");
        }
        projectDependsOnAtMostOneField(validationStatus, projectField, typeField);
        return validationStatus;
    }

    /**
     * Adds an error when both fields exist and the project field's dependsOn chain has more than
     * one link.
     */
    private void projectDependsOnAtMostOneField(ValidationStatus validationStatus,
            @Nullable Field<ValueWithLabel> projectField, @Nullable Field<ValueWithLabel> typeField) {
        // we support only single fields as dependencies of project
        if (projectField != null && typeField != null) {
            // Example: project→type counts 1 and passes; project→A→type counts 2 and adds the
            // error.
            if (numDependsOnFields(projectField) > 1) {
                validationStatus.addError("Project field has too many dependencies");
            }
        }
    }

    /**
     * Counts dependsOn links recursively until one returns null; a field with no dependsOn counts
     * 0.
     */
    private int numDependsOnFields(Field<?> field) {
        Field<?> dependsOn = field.dependsOn();
        if (dependsOn != null) {
            return 1 + numDependsOnFields(dependsOn);
        }
        return 0;
    }

    private boolean projectFieldDependsDirectlyOnType(@Nullable Field<ValueWithLabel> projectField,
            Schema collectionPartitionSchema) {
        Field<ValueWithLabel> typeField = collectionPartitionSchema.getField(StandardFields.TYPE,
                ValueWithLabel.class);
        // False when either field is missing or when project's dependsOn is null or is some other
        // field.
        return typeField != null && projectField != null && typeField.equals(projectField.dependsOn());
    }

    /**
     * True only when there is no type field and at least one of project or branch exists.
     */
    private boolean isProjectOnlyScope(Schema collectionPartitionScopeSchema) {
        return !collectionPartitionScopeSchema.hasField(StandardFields.TYPE)
                && (collectionPartitionScopeSchema.hasField(StandardFields.PROJECT)
                        || collectionPartitionScopeSchema.hasField(VersionControlStandardFields.BRANCH));
    }

    /**
     * A field without a template never matches.
     */
    private static boolean isStandardField(Field<?> field, StandardField standardField) {
        FieldTemplate<?> fieldTemplate = field.getFieldTemplate();
        return fieldTemplate != null && standardField.equals(fieldTemplate.getStandardField());
    }

    /**
     * The cast is unchecked through erasure, so no element is inspected at this point.
     */
    private List<Field<ValueWithLabel>> toValueWithLabelFields(List<Field<?>> fields) {
        // fields list is correctly typed
        return fields.stream().map(castToValueWithLabel()).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    private Function<? super Field<?>, ? extends Field<ValueWithLabel>> castToValueWithLabel() {
        return f -> ((Field<ValueWithLabel>) f);
    }
}
