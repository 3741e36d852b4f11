/*
 * Applies the settings shared by every field kind to a builder a converter has already created. A
 * short-lived instance holds the builder, schema field, scope and creation flag for a single
 * convertField call. It sets identity and label, then decides required state, then volatility,
 * then read-only. Each decision combines the field's metadata with fixed name lists that override
 * what the metadata says.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaFieldTypeData;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This is the class that applies generic properties to {@link FieldBuilder} objects.
 */
class HpNgaFieldPropertiesConverter {

    // Metadata says these fields are not required, but they are
    private static final Set<String> FIELDS_TREATED_AS_REQUIRED = ImmutableSet.of("client_lock_stamp");

    // Some fields are only required if not empty
    private static final Set<String> FIELDS_TREATED_AS_REQUIRED_IF_NONEMPTY = ImmutableSet.of("automation_status",
        "commits", "remaining_hours");

    // Metadata says these fields are editable, but they aren't
    private static final Set<String> FIELDS_TREATED_AS_READONLY = ImmutableSet.of("children", "child_tasks",
        "url_to_ci", "full_error_details", "build_and_test_job", "ci_server_type",
        "execution", "run_steps", "rank", "blocked", "runs_in_suite", "default_taxonomies",
        "taxonomies", "code_file", "user_item", "executor", "pipeline", "activity_level", "client_lock_stamp",
        "test_runner");

    // These fields are only volatile when state is done (closed or fixed)
    private static final Set<String> FIELDS_TREATED_AS_VOLATILE_ON_DEMAND = ImmutableSet.of("closed_on", "fixed_on");

    // These fields are volatile whether state is done or not
    private static final Set<String> COMMON_FIELDS_TREATED_AS_VOLATILE = ImmutableSet.of("my_new_items_owner",
        "remaining_hours", "is_invalid_draft", "automation_status", "order");

    /**
     * creation_time appears in no other volatility list here, so VOLATILE_WHEN_EMPTY is the only
     * volatility it gets.
     */
    private static final Set<String> FIELDS_VOLATILE_WHEN_EMPTY = ImmutableSet.of("creation_time");

    /**
     * Fields in this list skip only the metadata and name-list read-only check. The final-field,
     * entity-type and phase checks can still make them read-only.
     */
    private static final Set<String> FIELDS_THAT_ARE_WRITABLE_BUT_API_METADATA_EDITABLE_MAY_BE_FALSE = ImmutableSet.of(
        "comments", "link_to_test_suite", "link_to_test");

    private final FieldBuilder<?, ?> builder;
    private final HpNgaSchemaField schemaField;
    private final boolean isCreation;
    private final ArtifactSchemaScope scope;
    private final RepositoryStateProvider repositoryStateProvider;

    /**
     * Converts the supplied {@link HpNgaSchemaField} into the given Artifacts {@link FieldBuilder}.
     *
     * @param isCreation whether the builder corresponds to field creation.
     */
    public static void convertField(FieldBuilder<?, ?> builder, HpNgaSchemaField schemaField, ArtifactSchemaScope scope, boolean isCreation,
            RepositoryStateProvider repositoryStateProvider) {
        // A fresh instance per call, so no state is shared between fields.
        new HpNgaFieldPropertiesConverter(builder, schemaField, scope, isCreation, repositoryStateProvider).convert();
    }

    private HpNgaFieldPropertiesConverter(FieldBuilder<?, ?> builder, HpNgaSchemaField schemaField, ArtifactSchemaScope scope, boolean isCreation,
            RepositoryStateProvider repositoryStateProvider) {
        this.builder = builder;
        this.schemaField = schemaField;
        this.isCreation = isCreation;
        this.scope = scope;
        this.repositoryStateProvider = repositoryStateProvider;
    }

    private void convert() {
        String fieldId = schemaField.getName();
        // The schema field name becomes the builder's identity, which all the name-list checks
        // below match against.
        builder.identity(fieldId).label(schemaField.getLabel());

        List<String> targetTypes = new ArrayList<>();
        // Only the target type names are kept, for the required-state check.
        for (HpNgaSchemaFieldTypeData.HpNgaSchemaFieldTarget fieldTarget : schemaField.getTargets()) {
            targetTypes.add(fieldTarget.getType());
        }

        if (isBuilderRequired(fieldId, targetTypes)) {
            builder.required();
        }

        // This can be set together with required. The two checks are independent.
        if (FIELDS_TREATED_AS_REQUIRED_IF_NONEMPTY.contains(fieldId)) {
            builder.requiredIfNonEmpty();
        }

        // closed_on and fixed_on become volatile only when the repository state says done dates
        // are volatile. Fields in the common list are volatile regardless.
        if ((HpNgaRepositoryStateRetriever.isDoneDateVolatile(repositoryStateProvider)
                && FIELDS_TREATED_AS_VOLATILE_ON_DEMAND.contains(fieldId))
                || COMMON_FIELDS_TREATED_AS_VOLATILE.contains(fieldId)) {
            builder.volatility(Volatility.VOLATILE);
        }

        if (FIELDS_VOLATILE_WHEN_EMPTY.contains(fieldId)) {
            builder.volatility(Volatility.VOLATILE_WHEN_EMPTY);
        }

        applyReadOnly(fieldId);
    }

    /**
     * Example: a required parent field targeting work_item_root gives false, so it is not
     * required. A required parent field targeting any other type gives true. Any field targeting
     * requirement_root is not required unless it is client_lock_stamp, which is always required.
     */
    private boolean isBuilderRequired(String fieldId, List<String> targetTypes) {

        return (FIELDS_TREATED_AS_REQUIRED.contains(fieldId)) || (schemaField.isRequired()
            && (!"parent".equals(fieldId) || !targetTypes.contains("work_item_root"))
            && !targetTypes.contains("requirement_root"));
    }

    /**
     * The checks are additive, so any single one can make the field read-only and none can undo
     * another.
     */
    private void applyReadOnly(String fieldId) {
        // Readonly
        if (((!schemaField.isEditable()) || FIELDS_TREATED_AS_READONLY.contains(fieldId))
            && !(isCreation && "creation_time".equals(fieldId))
            && !FIELDS_THAT_ARE_WRITABLE_BUT_API_METADATA_EDITABLE_MAY_BE_FALSE.contains(fieldId)) {
            builder.readOnly();
        }
        // A final field can still be set when creating but is locked when updating.
        if (!isCreation && schemaField.isFinal()) {
            builder.readOnly();
        }

        // Entity level read-only
        ValueWithLabel type = scope.getAttributeChecked(ArtifactFields.TYPE);
        // An entity type marked read-only locks every one of its fields, even those listed as
        // writable above.
        if (HpNgaEntityType.HpNgaSupportedEntityType.isReadOnly(type.getId())) {
            builder.readOnly();
        }

        // Phase can only be set on creation
        if(schemaField.getName().equals("phase") && !isCreation){
            builder.readOnly();
        }
    }
}
