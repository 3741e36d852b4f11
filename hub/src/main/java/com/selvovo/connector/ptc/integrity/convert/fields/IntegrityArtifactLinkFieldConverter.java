/*
 * Turns a PTC Integrity field's metadata into an artifact link field that points at a single
 * target. It accepts the localized Contained By field, plus relationship fields that are
 * single-valued and list the context's current type as an allowed source. It always rejects the
 * localized Shares and References fields. Once canConvert accepts a field, createFieldBuilder runs
 * three helpers on one builder: restricting target types, recording the paired field, and mapping
 * Contained By. Field names are resolved through the context's repository state on each call, so
 * matching depends on localized names rather than ids.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.integrity.crud.IntegrityWorkItemParser;
import com.selvovo.connector.ptc.integrity.model.IntegrityTypeValue;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldProperties;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldTemplates;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts IntegrityFields to ArtifactLinkFields. Limited to converting non-multivalued
 * relationships and the Contained By field.
 * 
 */
class IntegrityArtifactLinkFieldConverter extends IntegrityFieldsToFieldConverter {

    IntegrityArtifactLinkFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    /**
     * The exclusion check runs first, so Shares and References are refused even when they are
     * relationships. Contained By is accepted before the relationship tests, so its type and
     * multi-value flag are never examined. For example, a relationship field with isMultiValued
     * true returns false here and is left to later converters in the registry order.
     */
    @Override
    boolean canConvert(IntegrityWorkItem workItem) {
        if (isUnsupportedField(workItem)) {
            return false;
        }

        if (isContainedByField(workItem)) {
            return true;
        }

        /* Only Single-Valued Relationships */
        return isSupportableRelationshipField(workItem) && !isMultiValued(workItem);
    }

    private boolean isUnsupportedField(IntegrityWorkItem workItem) {
        return IntegrityLocalizedFieldNames.shares(context.getRepositoryState()).equals(workItem.getName())
                || IntegrityLocalizedFieldNames.references(context.getRepositoryState()).equals(workItem.getName());
    }

    boolean isSupportableRelationshipField(IntegrityWorkItem workItem) {
        return isRelationshipField(workItem) && isCurrentTypeInRelationshipFrom(workItem);
    }

    private boolean isRelationshipField(IntegrityWorkItem workItem) {
        return "relationship".equals(workItem.getType());
    }

    /**
     * Returns false when the metadata has no allowedTypes entry. Otherwise it returns true as soon
     * as IntegrityWorkItemParser.isRelationshipFromType matches any listed item against the
     * context's current type.
     */
    private boolean isCurrentTypeInRelationshipFrom(IntegrityWorkItem workItem) {
        IntegrityTypeValue allowedFromRelations = workItem.getIntegrityTypeValueByName("allowedTypes");

        if (allowedFromRelations == null) {
            return false;
        }

        ValueWithLabel type = context.getType();
        return allowedFromRelations.getWorkItems().stream()
                .anyMatch(item -> IntegrityWorkItemParser.isRelationshipFromType(item, type));
    }

    @Override
    FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        // Each helper adds its settings to the same builder in place. Identity, label, the
        // localized name, read-only and required are added afterwards by createField in the base
        // class.
        ArtifactLinkFieldBuilder newArtifactLinkField = Fields.newArtifactLinkField();
        setTargetAttributeValues(workItem, newArtifactLinkField);
        setFieldProperties(workItem, newArtifactLinkField);
        setMapsToValues(workItem, newArtifactLinkField);

        return newArtifactLinkField;
    }

    private void setTargetAttributeValues(IntegrityWorkItem workItem, ArtifactLinkFieldBuilder newArtifactLinkField) {
        if (isContainedByField(workItem)) {
            /*
             * Contained By field on work item is not a normal relationship field - therefore no
             * target types are set for it.
             */
            return;
        }

        List<String> allowedTypes = getAllowedToTypes(workItem);

        // When the list is empty, no target restriction is added, so the link is left
        // unconstrained by type.
        if (!allowedTypes.isEmpty()) {
            newArtifactLinkField.requiresTargetAttributeValue(ArtifactFields.TYPE, allowedTypes);
        }
    }

    List<String> getAllowedToTypes(IntegrityWorkItem workItem) {
        ValueWithLabel type = context.getType();

        return IntegrityWorkItemParser.getAllowedToTypes(workItem, type);
    }

    void setFieldProperties(IntegrityWorkItem workItem, FieldBuilder<?, ?> fieldBuilder) {
        // The paired field is resolved in two steps: first its name from this field's pairedField
        // entry, then the context's metadata for that name. If either step yields nothing, no
        // property is written.
        String pairedFieldValue = getPairedFieldValue(workItem);

        Optional<IntegrityWorkItem> pairedField = fetchPairedField(pairedFieldValue);

        if (pairedFieldValue != null && pairedField.isPresent()) {
            // Only set this if the paired field is named and its metadata is known
            fieldBuilder.property(IntegrityFieldProperties.PAIRED_FIELD_PROPERTY_KEY, pairedFieldValue);
            /* Also set if the paired field is multi-valued */
            fieldBuilder.property(IntegrityFieldProperties.PAIRED_FIELD_MULTI_VALUE_PROPERTY_KEY,
                    isMultiValued(pairedField.get()));
        }
    }

    /**
     * A null name returns empty without querying the context.
     */
    Optional<IntegrityWorkItem> fetchPairedField(@Nullable String pairedFieldValue) {
        if (pairedFieldValue == null) {
            return Optional.empty();
        }

        return context.getFieldMetaDataByName(pairedFieldValue);
    }

    /**
     * Returns null for a null work item or a missing pairedField entry; otherwise it returns that
     * entry's string value.
     */
    @Nullable
    String getPairedFieldValue(@Nullable IntegrityWorkItem workItem) {
        if (workItem == null) {
            return null;
        }

        IntegrityTypeValue pairedField = workItem.getIntegrityTypeValueByName("pairedField");
        if (pairedField == null) {
            return null;
        }

        return pairedField.getStringValue();
    }

    /**
     * Only Contained By gets a template mapping; other link fields are left unmapped.
     */
    private void setMapsToValues(IntegrityWorkItem workItem, ArtifactLinkFieldBuilder newArtifactLinkField) {
        if (isContainedByField(workItem)) {
            newArtifactLinkField.mapsTo(IntegrityFieldTemplates.CONTAINED_BY);
        }
    }

    /**
     * Contained By returns false before the base class's editabilityRule and loggingText checks
     * run, so its metadata can never make it read-only.
     */
    @Override
    boolean isReadOnly(IntegrityWorkItem workItem) {
        if (isContainedByField(workItem)) {
            /* Contained By field is always editable */
            return false;
        }

        return super.isReadOnly(workItem);
    }

    /**
     * The comparison uses the name localized for the current repository state, so it follows the
     * repository's language.
     */
    private boolean isContainedByField(IntegrityWorkItem workItem) {
        return IntegrityLocalizedFieldNames.containedBy(context.getRepositoryState()).equals(workItem.getName());
    }
}
