package com.selvovo.hub.transform;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Maps values matched by label, with optional fallbacks: copy unmapped values by label, or map
 * every unmapped source to one fixed target.
 */
public class ValueWithLabelMappingConfiguration extends
        ValueMappingConfiguration<ValueWithLabelMapping, String, String> {

    @Nullable
    private final String unmappedValueDefault;

    /**
     * @param mappings
     *            the mappings between source and target values
     * @param copyUnmappedByLabel
     *            true if unmapped values should be tolerated. If this is true, then unmapped values in either direction
     *            will be mapped to themselves
     */
    public ValueWithLabelMappingConfiguration(List<ValueWithLabelMapping> mappings, boolean copyUnmappedByLabel) {
        this(mappings, copyUnmappedByLabel, null);
    }

    /**
     * @param mappings
     *            the mappings between source and target values
     * @param copyUnmappedByLabel
     *            true if unmapped values should be tolerated. If this is true, then unmapped values in either direction
     *            will be mapped to themselves
     * @param unmappedValueDefault
     *            if not <code>null</code> all other values will be mapped to this target value
     * @throws NullPointerException
     *             if <code>mappings</code>is <code>null</code>
     */
    public ValueWithLabelMappingConfiguration(List<ValueWithLabelMapping> mappings, boolean copyUnmappedByLabel,
            @Nullable String unmappedValueDefault) {
        // The mappings are null-checked here so a null list fails fast with the given message,
        // before the superclass sees it.
        super(Preconditions.checkNotNull(mappings, "Must provide mappings"), copyUnmappedByLabel);
        this.unmappedValueDefault = unmappedValueDefault;
    }

    /**
     * @return if not <code>null</code> all other values will be mapped to this target value
     */
    @Nullable
    public String getDefaultForUnmappedValues() {
        return unmappedValueDefault;
    }

    /**
     * Returns a mapping from the source label to the configured default, or null when no default
     * is set; a null source gives a mapping with a null source label.
     */
    @Nullable
    public ValueWithLabelMapping getDefaultMappingForUnmappedValues(@Nullable ValueWithLabel sourceValue) {
        return unmappedValueDefault != null ? new ValueWithLabelMapping(getLabel(sourceValue), unmappedValueDefault)
                : null;
    }

    /**
     * @return the mapping for the specified source value or <code>null</code> if no such mapping exists
     */
    @Nullable
    public ValueWithLabelMapping getMapping(@Nullable ValueWithLabel sourceValue) {
        // Lookup goes by label only; a null value, or one without a label, is looked up as null.
        return getMapping(getLabel(sourceValue));
    }

    /**
     * @return a mapping for the specified source value or <code>null</code> if no such mapping exists and all values
     *         must have an explicit mapping
     */
    @Override
    @Nullable
    public ValueWithLabelMapping getMapping(@Nullable String sourceValue) {
        // exact match by value
        ValueWithLabelMapping mapping = super.getMapping(sourceValue);
        // An explicit mapping always wins over the copy-by-label fallback.
        if (mapping != null) {
            return mapping;
        }
        // With copying enabled this never returns null: an unmapped value maps to itself, even a
        // null one.
        if (isCopyUnmappedByLabel()) {
            return createUnmappedByLabelMapping(sourceValue);
        }
        // The unmapped-value default is not applied here; callers must ask
        // getDefaultMappingForUnmappedValues for it separately.
        return null;
    }

    /**
     * @return the mappings with the specified target value
     */
    public List<ValueWithLabelMapping> getMappingsWithTarget(@Nullable ValueWithLabel targetValue) {
        return getMappingsWithTarget(getLabel(targetValue));
    }

    /**
     * @return the mappings with the specified target value
     */
    @Override
    public List<ValueWithLabelMapping> getMappingsWithTarget(@Nullable String targetValue) {
        List<ValueWithLabelMapping> mappings = super.getMappingsWithTarget(targetValue);
        // The identity fallback is used only when no explicit mapping targets the value, so
        // explicit reverse mappings are never mixed with it.
        if (mappings.isEmpty() && isCopyUnmappedByLabel()) {
            return ImmutableList.of(createUnmappedByLabelMapping(targetValue));
        }
        return mappings;
    }

    @Nullable
    private String getLabel(@Nullable ValueWithLabel value) {
        // Reduces a missing value to a null label so the String overloads treat it like an
        // unlabelled value.
        return Optional.ofNullable(value).map(ValueWithLabel::getLabel).orElse(null);
    }

    /**
     * Builds an identity mapping, so the value is carried across unchanged in either direction.
     */
    private ValueWithLabelMapping createUnmappedByLabelMapping(@Nullable String value) {
        return new ValueWithLabelMapping(value, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(ValueWithLabelMappingConfiguration.class)
                .add("copyUnmappedByLabel", isCopyUnmappedByLabel()).add("mappings", getMappings())
                .add("unmappedValueDefault", getDefaultForUnmappedValues()).toString();
    }

}
