/*
 * Converts a PpmPro single-select string into a labelled option. On non-standard fields the string
 * is a label. On standard fields it is an option id, which resolves to an option unless it stands
 * for no value, in which case the result is null. The no-value ids are "0" and "-1", plus a fixed
 * id on the department field. An id still resolves if it already exists among the field's options,
 * or if the field has type "44" and a method other than parentId or departmentId.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.convert.fields.PpmProFieldConverter;
import com.selvovo.connector.planview.ppmpro.schema.PpmProFieldPropertyKeys;

import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PpmProValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel> {

    /**
     * These are the methods of type "44" fields that may hold an empty id; on every other type
     * "44" field, any non-empty value resolves by id.
     */
    private static final Set<String> POTENTIALLY_EMPTY_JAVA_DEFINED_SELECT_LIST_FIELDS = ImmutableSet
            .of("parentId", "departmentId");

    private static final String EMPTY_VWL_ID = "0";
    private static final String NO_PARENT_VWL_ID = "-1";
    /**
     * Empty only for the field whose method is "departmentId"; on other fields this id is treated as
     * an ordinary value.
     */
    private static final String INPUT_STREAM_NULL_VWL_ID = "2046919551";

    /**
     * This supplies the option set for an entity's field; it is used both to look up labels and
     * ids and to create them.
     */
    @Inject
    private ArtifactOptionsProvider optionsProvider;

    @Override
    @Nullable
    public ValueWithLabel toEntityValue(Entity entity, @SuppressWarnings("rawtypes") Field<ValueWithLabel> field,
            String value) {
        // Null or empty always gives null, before any option lookup.
        if (Strings.isNullOrEmpty(value)) {
            return null;
        } else if (PpmProFieldConverter.isNonStandardField(field)) {
            return optionsProvider.getOptions(entity, field).getOrCreateByLabel(value);
        } else if (shouldGetOrCreateById(entity, field, value)) {
            // This creates the option if the id is not yet known.
            return optionsProvider.getOptions(entity, field).getOrCreateById(value);
        } else {
            // The id stands for no value on this field.
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private boolean shouldGetOrCreateById(Entity entity, Field<ValueWithLabel> field, String value) {
        // For example, on a standard type "44" field with method "parentId", the value "0" that is
        // not among the options gives false for all three tests, so the result is null. On a type
        // "44" field with any method outside the set, the same "0" would be created by id.
        return optionsProvider.getOptions(entity, field).hasById(value) || isNonEmptyJavaDefinedSelectListField(field)
                || !isValueRepresentingEmptyVWL(value, field);
    }

    @SuppressWarnings("unchecked")
    private boolean isNonEmptyJavaDefinedSelectListField(Field<ValueWithLabel> field) {
        return "44".equals(field.getPropertyChecked(PpmProFieldPropertyKeys.FIELD_TYPE_ID))
                && !POTENTIALLY_EMPTY_JAVA_DEFINED_SELECT_LIST_FIELDS.contains(field.getPropertyChecked(PpmProFieldPropertyKeys.METHOD));
    }

    @SuppressWarnings("unchecked")
    private boolean isValueRepresentingEmptyVWL(String value, Field<ValueWithLabel> field) {
        // For example, "2046919551" means no value only on the department field; on any other
        // field it resolves as an ordinary id.
        return EMPTY_VWL_ID.equals(value)
                || NO_PARENT_VWL_ID.equals(value)
                || (INPUT_STREAM_NULL_VWL_ID.equals(value) && isDepartmentField(field));
    }

    @SuppressWarnings("unchecked")
    private boolean isDepartmentField(Field<ValueWithLabel> field) {
        // Both the type "44" and the method "departmentId" are needed to count as the department
        // field.
        return "44".equals(field.getPropertyChecked(PpmProFieldPropertyKeys.FIELD_TYPE_ID)) &&
                "departmentId".equals(field.getPropertyChecked(PpmProFieldPropertyKeys.METHOD));
    }

}
