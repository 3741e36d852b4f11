/*
 * Recognises a Clarizen multi-pick-list field that references exactly one entity and builds a
 * multi-valued option field that carries that entity as a property. canConvert gates
 * createFieldBuilder: the builder reads the first referenced entity without checking, so it relies
 * on canConvert having passed for the same field.
 */
package com.selvovo.connector.clarizen.convert.fields;

import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.model.ClarizenField;
import com.selvovo.connector.clarizen.schema.ClarizenFieldProperties;

import java.util.List;

public class ClarizenMultiValueWithLabelFieldConverter
        extends ClarizenFieldConverter<List<ValueWithLabel>> {

    @Override
    public boolean canConvert(ClarizenField clarizenField, ValueWithLabel type) {
        return "MultiPickList".equalsIgnoreCase(clarizenField.getType())
                && "MultiPickList".equalsIgnoreCase(clarizenField.getPresentationType())
                && hasSingleReferencedEntity(clarizenField);
    }

    private boolean hasSingleReferencedEntity(ClarizenField clarizenField) {
        return clarizenField.getReferencedEntities().size() == 1;
    }

    @Override
    public FieldBuilder<List<ValueWithLabel>, ?> createFieldBuilder(ClarizenField clarizenField,
            ValueWithLabel type) {
        // Index 0 is the only entry, since canConvert required a list of size one.
        return Fields
                .newMultiValueWithLabelField()
                .property(ClarizenFieldProperties.REFERENCED_ENTITY,
                        clarizenField.getReferencedEntities().get(0));
    }
}
