/*
 * Builds the schema builder for a multi-value label field. canConvert takes any value-with-label
 * field that is multi-valued, and createFieldBuilder picks a shape from the field's single target
 * type. A list_node target gets a node builder that carries the target's logical name, or null,
 * which drops the field, when there is no such name. Any other target gets a builder whose option
 * entity and search types are the checked target type. Both shapes depend on PROJECT, and the
 * general shape then adds extras for a few field names.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaFields;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

class HpNgaMultiValueWithLabelFieldConverter extends HpNgaAbstractReferenceFieldConverter {

    /**
     * Used only as the cap for the taxonomies field.
     */
    private static final int TAXONOMIES_MAXIMUM_LENGTH = 255;

    HpNgaMultiValueWithLabelFieldConverter() {
    }

    @Override
    boolean canConvert(HpNgaSchemaField schemaField) {
        // Covers multi-value label fields, which must not also be accepted by an earlier converter
        // in the list.
        return isValueWithLabel(schemaField) && schemaField.isMultiValue();
    }

    @Override
    @Nullable ValueWithLabelCollectionFieldBuilder createFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, boolean isCreation, List<String> entitiesWithNameField) {
        // The raw target type is compared to list_node before checkTargetType runs, so that test
        // sees the unchecked value.
        String targetType = getSingleFieldTargetType(schemaField);
        // list_node targets use a node-based builder keyed by the field's logical target name.
        if ("list_node".equals(targetType)) {
            return createNodeFieldBuilder(managedFields, schemaField, targetType);
        }

        targetType = checkTargetType(targetType);
        // The only-id flag is the negation of membership: a target type missing from
        // entitiesWithNameField gives true.
        ValueWithLabelCollectionFieldBuilder vwlBuilder = 
                managedFields.newMultiValueWithLabelField()
                        .property(HpNgaFieldProperties.PROP_OPTION_ENTITY, targetType)
                        .property(HpNgaFieldProperties.PROP_OPTION_SEARCH_TYPES, targetType)
                        .property(HpNgaFieldProperties.PROP_HAS_ONLY_ID_FIELD, !entitiesWithNameField.contains(targetType));
        // The options depend on the project, so the field is re-evaluated when PROJECT changes.
        managedFields.addDependency(vwlBuilder, ArtifactFields.PROJECT);

        // These checks are separate ifs, so a name found in more than one gets each change in
        // turn.
        if (HpNgaFields.FIELDS_ACCEPTING_NEW_VALUES.contains(schemaField.getName())) {
            vwlBuilder.acceptsNewValues();
        }
        if ("user_tags".equals(schemaField.getName())) {
            vwlBuilder.mapsTo(HpNgaFieldTemplates.USER_TAGS);
        }
        if ("taxonomies".equals(schemaField.getName())) {
            vwlBuilder.maxLength(TAXONOMIES_MAXIMUM_LENGTH);
        }
        return vwlBuilder;
    }

    /**
     * Returns null, which omits the field, when the target has no logical name.
     */
    private @Nullable ValueWithLabelCollectionFieldBuilder createNodeFieldBuilder(ManagedFields managedFields, HpNgaSchemaField schemaField, @Nullable String targetType) {
        String nodeName =  getSingleFieldTargetLogicalName(schemaField);
        if (nodeName != null) {
            // Unlike the general shape, this builder sets no search types and no only-id flag.
            // Only the option entity goes through checkTargetType.
            ValueWithLabelCollectionFieldBuilder vwlBuilder = 
                    managedFields.newMultiValueWithLabelField()
                            .property(HpNgaFieldProperties.PROP_OPTION_ENTITY, checkTargetType(targetType))
                            .property(HpNgaFieldProperties.PROP_OPTION_LIST_NODE, nodeName);
            managedFields.addDependency(vwlBuilder, ArtifactFields.PROJECT);
            return vwlBuilder;
        }
        // A list_node field with no logical name ends up with no builder at all.
        return null;
    }
}
