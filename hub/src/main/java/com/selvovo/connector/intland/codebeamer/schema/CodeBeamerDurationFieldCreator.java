/*
 * Builds duration fields for two metadata shapes: integer properties that
 * CodeBeamerNumberCommonCapabilities recognises as standard durations, and string properties with
 * the duration format. Limits are read as longs and applied in milliseconds, with a floor of zero
 * when no minimum is given. The hints mark accruedMillis read-only.
 */
package com.selvovo.connector.intland.codebeamer.schema;

import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.Duration;

import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

/**
 * Creator for CodeBeamer - standard creation of duration, minimum and maximum values considered.
 */
class CodeBeamerDurationFieldCreator extends CodeBeamerFieldCreator<Duration> {

    public CodeBeamerDurationFieldCreator() {
        super(CodeBeamerSchemaHints.<Duration> newHints()
                .forProperty("accruedMillis").readOnly()
                .build());
    }

    @Override
    protected boolean canCreateFieldBuilder(String fieldName, Map<?, ?> metadataMap) {
        // Either shape qualifies; the two checks differ only in how the metadata encodes a
        // duration.
        return isDefaultDurationField(metadataMap) || isRetinaDurationField(metadataMap);
    }

    private boolean isDefaultDurationField(Map<?, ?> metadataMap) {
        // The type check runs first, so the capability lookup is only reached for integer
        // properties.
        return Objects.equals(metadataMap.get("type"), "integer")
                && CodeBeamerNumberCommonCapabilities.isStandardDurationField(metadataMap);
    }

    private boolean isRetinaDurationField(Map<?, ?> metadataMap) {
        // With the literal on the left, a missing type or format simply fails the check.
        return "string".equals(metadataMap.get("type")) && "duration".equals(metadataMap.get("format"));
    }

    @Override
    protected FieldBuilder<Duration, DurationFieldBuilder> createFieldBuilder(String fieldName, Map<?, ?> metadataMap,
            Map<String, Object> permissions) {
        DurationFieldBuilder fieldBuilder = Fields.newDurationField();
        updateFieldBuilderForDurationField(fieldBuilder, metadataMap);
        return fieldBuilder;
    }

    /**
     * If the lookups yield no minimum and a maximum of 3600000, the field spans 0 to 3600000
     * milliseconds, which is one hour.
     */
    private void updateFieldBuilderForDurationField(DurationFieldBuilder fieldBuilder, Map<?, ?> metadataMap) {

        Optional<Long> minimum = CodeBeamerNumberCommonCapabilities.getMinimumValueAsLong(metadataMap);
        Optional<Long> maximum = CodeBeamerNumberCommonCapabilities.getMaximumValueAsLong(metadataMap);

        if (minimum.isPresent()) {
            // Bounds are taken as milliseconds whichever of the two shapes matched.
            fieldBuilder.minValue(minimum.get(), TimeUnit.MILLISECONDS);
        } else {
            // Default minimum of zero when the metadata gives none
            fieldBuilder.minValue(0L, TimeUnit.MILLISECONDS);
        }

        // There is no default maximum, so without one only the lower limit is set.
        if (maximum.isPresent()) {
            fieldBuilder.maxValue(maximum.get(), TimeUnit.MILLISECONDS);
        }
    }
}
