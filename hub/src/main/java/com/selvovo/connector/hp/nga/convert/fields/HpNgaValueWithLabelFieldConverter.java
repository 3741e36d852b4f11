/*
 * Converts single-valued value-with-label schema fields into value-with-label field builders. A
 * list_node target gets a list-node builder named by the target's logical name. Any other target
 * gets an entity-reference builder carrying search types, the owning entity and whether the target
 * has only an id. Both paths then map known field names onto standard fields and add one
 * dependency on release, type or project. The constructor flag decides which of these sprint and
 * milestone depend on.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelFieldBuilder;
import com.selvovo.connector.hp.nga.HpNgaEntityType;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaValueWithLabelFieldConverter extends HpNgaAbstractReferenceFieldConverter {

    /**
     * Set once at construction; when true, sprint and milestone depend on the release field
     * instead of the type field.
     */
    private final boolean hasReleaseField;

    public HpNgaValueWithLabelFieldConverter(boolean hasReleaseField) {
        this.hasReleaseField = hasReleaseField;
    }

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Multi-value value-with-label fields are rejected here.
        return isValueWithLabel(schemaField) && !schemaField.isMultiValue();
    }

    @Nullable
    @Override
    ValueWithLabelFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField,
            boolean isCreation, List<String> entitiesWithNameField) {
        String targetType = getSingleFieldTargetType(schemaField);
        // List-node targets take a separate path keyed by logical name, without entity or
        // has-only-id properties.
        if ("list_node".equals(targetType)) {
            return createNodeFieldBuilder(managedFields, schemaField, targetType);
        }
        // Has-only-id is the inverse of membership in entitiesWithNameField: if that list holds
        // only release and the target is sprint, the property is true.
        ValueWithLabelFieldBuilder vwlBuilder = managedFields.newValueWithLabelField()
                .property(HpNgaFieldProperties.PROP_OPTION_SEARCH_TYPES, checkTargetType(targetType))
                .property(HpNgaFieldProperties.PROP_OPTION_ENTITY, schemaField.getEntityName())
                .property(HpNgaFieldProperties.PROP_HAS_ONLY_ID_FIELD, !entitiesWithNameField.contains(targetType));
        mapValueWithLabelFieldBuilder(vwlBuilder, schemaField);
        applyValueWithLabelDependency(managedFields, vwlBuilder, schemaField);
        return vwlBuilder;
    }

    @Nullable
    private ValueWithLabelFieldBuilder createNodeFieldBuilder(ManagedFields managedFields,
            HpNgaSchemaField schemaField, @Nullable String targetType) {
        // Without a logical name there is no list to point at, so null is returned and no field is
        // built.
        String nodeName = getSingleFieldTargetLogicalName(schemaField);
        if (nodeName != null) {
            ValueWithLabelFieldBuilder vwlBuilder = managedFields.newValueWithLabelField()
                    .property(HpNgaFieldProperties.PROP_OPTION_SEARCH_TYPES, checkTargetType(targetType))
                    .property(HpNgaFieldProperties.PROP_OPTION_LIST_NODE, nodeName);
            mapValueWithLabelFieldBuilder(vwlBuilder, schemaField);
            applyValueWithLabelDependency(managedFields, vwlBuilder, schemaField);
            return vwlBuilder;
        }
        return null;
    }

    private void mapValueWithLabelFieldBuilder(ValueWithLabelFieldBuilder builder, HpNgaSchemaField schemaField) {
        // release is mapped everywhere except on requirement documents; phase, native_status and
        // result all map to the status field.
        switch (schemaField.getName()) {
        case "release":
            if (!isRequirementDocument(schemaField)) {
                builder.mapsTo(HpNgaFieldTemplates.RELEASE);
            }
            break;
        case "priority":
            builder.mapsTo(ArtifactFields.PRIORITY);
            break;
        case "severity":
            builder.mapsTo(ArtifactFields.SEVERITY);
            break;
        case "phase":
        case "native_status":
            builder.mapsTo(ArtifactFields.STATUS);
            break;
        case "result":
            builder.mapsTo(ArtifactFields.STATUS);
            break;
        }
    }

    private boolean isRequirementDocument(HpNgaSchemaField schemaField) {
        // Compares the field's owning entity name with the requirement document entity id.
        return schemaField.getEntityName()
                .equals(HpNgaEntityType.HpNgaSupportedEntityType.REQUIREMENT_DOCUMENT.getId());
    }

    private void applyValueWithLabelDependency(ManagedFields managedFields, ValueWithLabelFieldBuilder builder,
            HpNgaSchemaField schemaField) {
        switch (schemaField.getName()) {
        case "sprint":
        case "milestone":
            // With hasReleaseField true, a sprint field depends on the release template; otherwise
            // it depends on the type field.
            if (hasReleaseField) {
                managedFields.addDependency(builder, HpNgaFieldTemplates.RELEASE);
            } else {
                managedFields.addDependency(builder, ArtifactFields.TYPE);
            }
            break;
        case "phase":
            managedFields.addDependency(builder, ArtifactFields.TYPE);
            break;
        default:
            // Every other field name depends on the project.
            managedFields.addDependency(builder, ArtifactFields.PROJECT);
        }

    }

}
