/*
 * Converts single labelled choice values for CodeBeamer V3 fields, with one converter for a lone
 * reference object and one for a reference list. Both incoming paths share getValueWithLabel. It
 * looks the reference id up in the field's options, which come from the injected
 * ArtifactOptionsProvider, and falls back to the reference's own data when the id is not known.
 * The reserved unset reference becomes null, except on the status field, where it goes on to the
 * lookup.
 */
package com.selvovo.connector.intland.codebeamer.convert.values.v3;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.convert.fields.v3.CodeBeamerV3FieldPropertyKeys;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3FieldValue;
import com.selvovo.connector.intland.codebeamer.model.v3.CodeBeamerV3Object;

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerV3ValueWithLabelValueConverters {

    /**
     * Handles both directions for one reference; outgoing, the value's id and the field's
     * REFERENCE_TYPE form a one-element reference list.
     */
    public static class CodeBeamerV3ObjectValueWithLabelConverter implements
            ToEntityValueConverter<CodeBeamerV3Object, ValueWithLabel>,
            ToModelValueConverter<ValueWithLabel, CodeBeamerV3FieldValue> {

        @Inject
        private ArtifactOptionsProvider optionsProvider;

        @Override
        @Nullable
        public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, CodeBeamerV3Object object) {
            // Options are requested on each call for this entity and field, not cached in the
            // converter.
            return getValueWithLabel(optionsProvider.getOptions(entity, field), field, object);
        }

        @Override
        @Nullable
        public CodeBeamerV3FieldValue toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
            String referenceType = field.getPropertyChecked(CodeBeamerV3FieldPropertyKeys.REFERENCE_TYPE);
            List<CodeBeamerV3Object> values = getValue(value, referenceType);
            return CodeBeamerV3FieldValueFactory.getFieldValue(field, values);
        }

        private List<CodeBeamerV3Object> getValue(ValueWithLabel value, String referenceType) {
            CodeBeamerV3Object object = new CodeBeamerV3Object(value.getId(), referenceType);
            return ImmutableList.of(object);
        }
    }

    /**
     * Incoming only, for fields whose references arrive as a list but map to one labelled value.
     */
    public static class CodeBeamerV3ObjectsValueWithLabelConverter implements
            ToEntityValueConverter<List<CodeBeamerV3Object>, ValueWithLabel> {
        @Inject
        private ArtifactOptionsProvider optionsProvider;

        @Override
        @Nullable
        public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field,
                List<CodeBeamerV3Object> value) {
            // Only the first reference is read; an empty list gives null.
            if (value.isEmpty()) {
                return null;
            }
            CodeBeamerV3Object object = value.get(0);
            return getValueWithLabel(optionsProvider.getOptions(entity, field), field, object);
        }
    }

    @Nullable
    private static ValueWithLabel getValueWithLabel(ArtifactOptions options, Field<?> field, CodeBeamerV3Object object) {
        // An unset reference (id "0") on any field but status gives null. On the status field it
        // goes on to the lookup below and becomes either a known option or a value built from its
        // own data.
        if (CodeBeamerV3FieldValueFactory.isUnsetValue(object) && !isStatusField(field)) {
            return null;
        }
        // getOrCreateById is reached only after hasById has confirmed the id, so here it returns
        // the known option.
        if (options.hasById(object.getId())) {
            return options.getOrCreateById(object.getId());
        } else {
            // An unknown id is not dropped; the reference itself is turned into a labelled value.
            return object.toValueWithLabel();
        }
    }

    /**
     * Compares the field's template with ArtifactFields.STATUS, so any field built from that
     * template counts as the status field.
     */
    private static boolean isStatusField(Field<?> field) {
        return ArtifactFields.STATUS.equals(field.getFieldTemplate());
    }
}
