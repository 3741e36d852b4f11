/*
 * Maps Codebeamer metadata that describes a multi-item list to a field holding a list of labelled
 * values. Every list field built here is declared as depending on the type field passed in at
 * construction.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.ValueWithLabelCollectionFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.Map;

/**
 * Creates fields from Codebeamer metadata targeting {@code List<ValueWithLabel>} results.
 * <p>
 */
class CodeBeamerMultiSelectFieldCreator extends CodeBeamerFieldCreator<List<ValueWithLabel>> {

    /**
     * The field that every builder from this creator is declared to depend on; it is set once and
     * shared by all of them.
     */
    private final Field<ValueWithLabel> typeField;

    CodeBeamerMultiSelectFieldCreator(Field<ValueWithLabel> typeField) {
        this.typeField = typeField;
    }

    @Override
    protected boolean canCreateFieldBuilder(String key, Map<?, ?> metadata) {
        return CodeBeamerChoiceFieldMetadataCapabilitiesProvider.isMultiItemList(metadata);
    }

    @Override
    protected FieldBuilder<List<ValueWithLabel>, ValueWithLabelCollectionFieldBuilder> createFieldBuilder(String key,
            Map<?, ?> metadata, Map<String, Object> permissions) {
        ValueWithLabelCollectionFieldBuilder fieldBuilder = Fields.newMultiValueWithLabelField();
        fieldBuilder.dependsOn(typeField);
        return fieldBuilder;
    }

}
