/*
 * Builds single-option fields for Clarizen entity references shown as pick lists with exactly one
 * referenced entity. The referenced entity is stored as a field property, the State field is
 * mapped to the shared status field, and WorkPolicy is marked volatile. createFieldBuilder reads
 * the first referenced entity, so it depends on canConvert having checked the list size.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;

public class ClarizenValueWithLabelFieldConverter
        extends ClarizenFieldConverter<ValueWithLabel> {

    @Override
    public boolean canConvert(ClarizenField clarizenField, ValueWithLabel type) {
        // Unlike the person-handle converter, the name of the referenced entity is not checked,
        // only that there is exactly one.
        return "Entity".equalsIgnoreCase(clarizenField.getType())
                && "PickList".equalsIgnoreCase(clarizenField.getPresentationType())
                && hasSingleReferencedEntity(clarizenField);
    }

    private boolean hasSingleReferencedEntity(ClarizenField clarizenField) {
        return clarizenField.getReferencedEntities().size() == 1;
    }

    @Override
    public FieldBuilder<ValueWithLabel, ?> createFieldBuilder(ClarizenField clarizenField,
            ValueWithLabel type) {
        FieldBuilder<ValueWithLabel, ?> builder =
                Fields
                        .newValueWithLabelField()
                        .property(ClarizenFieldProperties.REFERENCED_ENTITY,
                                clarizenField.getReferencedEntities().get(0));

        assignFieldTemplate(builder, clarizenField);
        setVolatility(builder, clarizenField);

        return builder;
    }

    private void assignFieldTemplate(FieldBuilder<ValueWithLabel, ?> builder, ClarizenField clarizenField) {
        // Name matching ignores case; all other fields get no mapping.
        if ("State".equalsIgnoreCase(clarizenField.getName())) {
            builder.mapsTo(ArtifactFields.STATUS);
        }
    }

    private void setVolatility(FieldBuilder<ValueWithLabel, ?> builder, ClarizenField clarizenField) {
        // Only WorkPolicy is flagged volatile; every other field keeps the builder's default
        // volatility.
        if ("WorkPolicy".equalsIgnoreCase(clarizenField.getName())) {
            builder.volatility(Volatility.VOLATILE);
        }
    }
}
