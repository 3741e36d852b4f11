/*
 * Collects StandardField constants from a class by reflection, either from fields typed as
 * StandardField or from FieldTemplate fields unwrapped to their StandardField. Both paths scan
 * only the class's own declared fields, keep public static final ones, read each value without an
 * instance and drop nulls.
 */
package com.selvovo.services.rest.model.converters;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardField;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class StandardFieldProvider {
    /**
     * Order follows getDeclaredFields, which the JVM does not promise to match source order, and
     * inherited fields are never included.
     */
    static List<StandardField> fromStandardFieldClass(Class<?> clazz) {
        return Arrays.stream(clazz.getDeclaredFields())
                .filter(f -> StandardField.class.isAssignableFrom(f.getType()))
                .filter(StandardFieldProvider::isAccessible)
                .map(StandardFieldProvider::getFieldValue)
                .filter(Objects::nonNull)
                .map(StandardField.class::cast)
                .collect(Collectors.toList());
    }

    /**
     * Filters as above, but each template is replaced by the StandardField it returns.
     */
    static List<StandardField> fromFieldTemplateClass(Class<?> clazz) {
        return Arrays.stream(clazz.getDeclaredFields())
                .filter(f -> FieldTemplate.class.isAssignableFrom(f.getType()))
                .filter(StandardFieldProvider::isAccessible)
                .map(StandardFieldProvider::getFieldValue)
                .filter(Objects::nonNull)
                .map(FieldTemplate.class::cast)
                .map(FieldTemplate::getStandardField)
                .collect(Collectors.toList());
    }

    private static boolean isAccessible(Field f) {
        int modifiers = f.getModifiers();
        // Static is required because values are read with a null receiver, and public avoids
        // reflective access failures.
        return Modifier.isPublic(modifiers) &&
                Modifier.isStatic(modifiers) &&
                Modifier.isFinal(modifiers);
    }

    // Reads a static field's value; any reflection failure yields null so the field is skipped.
    @Nullable
    private static Object getFieldValue(Field field) {
        try {
            return field.get(null);
        } catch (Exception e) {
            return null;
        }
    }
}
