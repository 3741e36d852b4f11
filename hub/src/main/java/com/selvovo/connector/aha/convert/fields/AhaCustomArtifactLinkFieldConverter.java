/*
 * Maps the two custom-field type strings for record links, one to features and one to ideas, onto
 * a multi-value artifact link field. canConvert accepts either string. createFieldBuilder then
 * asks getLinkType for the target type id, so passing it a field that canConvert rejects ends in a
 * ConnectorException.
 */
package com.selvovo.connector.aha.convert.fields;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.ArtifactLinkCollectionFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.model.AhaTypes;

public class AhaCustomArtifactLinkFieldConverter implements AhaFieldConverter {
    private static final String FEATURES_LINK_FIELD_ID = "CustomFieldDefinitions::Records::FeaturesField";
    private static final String IDEAS_LINK_FIELD_ID = "CustomFieldDefinitions::Records::IdeasField";

    @Override
    public boolean canConvert(AhaCustomField field) {
        return FEATURES_LINK_FIELD_ID.equals(field.getType()) || IDEAS_LINK_FIELD_ID.equals(field.getType());
    }

    @Override
    public FieldBuilder<?, ?> createFieldBuilder(AhaCustomField field) {
        ArtifactLinkCollectionFieldBuilder builder = Fields.newMultiValueArtifactLinkField();
        // Restricts link targets to artifacts whose TYPE attribute equals the chosen id; a
        // FeaturesField, for example, admits only feature targets.
        builder.requiresTargetAttributeValue(ArtifactFields.TYPE, getLinkType(field));
        return builder;
    }

    private String getLinkType(AhaCustomField field) {
        if (field.getType().equals(FEATURES_LINK_FIELD_ID)) {
            return AhaTypes.FEATURE.toValueWithLabel().getId();
        }
        if (field.getType().equals(IDEAS_LINK_FIELD_ID)) {
            return AhaTypes.IDEA.toValueWithLabel().getId();
        }
        // Reached only when the type matches neither constant; the message names the field, not
        // its type.
        throw new ConnectorException("Unsupported link field: " + field.getName());
    }

}
