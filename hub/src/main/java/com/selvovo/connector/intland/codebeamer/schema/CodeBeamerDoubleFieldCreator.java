/*
 * Builds double fields for CodeBeamer properties whose schema type is number. Any minimum and
 * maximum found in the metadata are copied onto the builder, and spentEstimatedHours is hinted as
 * read-only.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.spi.schema.DoubleFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;

class CodeBeamerDoubleFieldCreator extends CodeBeamerFieldCreator<Double> {

    public CodeBeamerDoubleFieldCreator() {
        super(CodeBeamerSchemaHints.<Double> newHints()
                .forProperty("spentEstimatedHours").readOnly()
                .build());
    }

    @Override
    protected boolean canCreateFieldBuilder(String fieldName, Map<?, ?> metadata) {
        // Only the exact type "number" matches, so "integer" properties are not handled by this
        // creator.
        return Objects.equals(metadata.get("type"), "number");
    }

    @Override
    protected FieldBuilder<Double, DoubleFieldBuilder> createFieldBuilder(String fieldName, Map<?, ?> metadataMap,
            Map<String, Object> permissions) {
        // The permissions map is not used; only the metadata shapes the field.
        DoubleFieldBuilder fieldBuilder = Fields.newDoubleField();
        // Add capability data
        updateFieldBuilderForDoubleField(fieldBuilder, metadataMap);
        return fieldBuilder;
    }

    /**
     * Each bound is applied on its own. Metadata that yields only a minimum of 0 gives minValue 0
     * and no maximum call, and metadata with neither bound leaves both unset.
     */
    private void updateFieldBuilderForDoubleField(DoubleFieldBuilder fieldBuilder, Map<?, ?> metadataMap) {
        // Add capabilities
        Optional<Double> minimum = CodeBeamerNumberCommonCapabilities.getMinimumValueAsDouble(metadataMap);
        Optional<Double> maximum = CodeBeamerNumberCommonCapabilities.getMaximumValueAsDouble(metadataMap);
        if (minimum.isPresent()) {
            fieldBuilder.minValue(minimum.get());
        }
        if (maximum.isPresent()) {
            fieldBuilder.maxValue(maximum.get());
        }
    }
}
