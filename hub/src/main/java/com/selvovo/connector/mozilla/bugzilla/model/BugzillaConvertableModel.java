package com.selvovo.connector.mozilla.bugzilla.model;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Convertable models are used for Objects that map to a data structure of the Bugzilla Rest API.
 * 
 * Any field in a subclass that is not private is treated as a field and is placed in the data
 * structure.
 * 
 * The name of the field will also match the name found in the structure. However, this name can be
 * changed by adding a {@link SerializedName} annotation.
 * 
 * If the field is transient or suppresed by using {@link Expose} it will not be part of the
 * resultant data structure.
 */
public abstract class BugzillaConvertableModel {
    /**
     * Per-class cache of reflected fields. It is a plain HashMap, so concurrent first lookups are
     * not synchronized.
     */
    private static final Map<Class<? extends BugzillaConvertableModel>, Map<String, ModelField>> FIELD_MAPS = new HashMap<>();

    /**
     * Looks up the value of the non-private instance field mapped to the given attribute id.
     * 
     * @param attributeId
     *            the id to retrieve.
     * @return the value for the particular field, or null if no field is mapped to the id
     */
    @Nullable
    public Object getValueById(String attributeId) {

        // Reflection runs only on the first lookup for each concrete class.
        Map<String, ModelField> foundFields = FIELD_MAPS.computeIfAbsent(getClass(),
                BugzillaConvertableModel::findModelFields);

        if (foundFields.containsKey(attributeId)) {
            try {
                return foundFields.get(attributeId).getModelValue(this);
            } catch (Exception e) {
                // Reflection failures are rethrown unchecked. An unknown id returns null instead.
                throw new IllegalStateException(e);
            }
        }

        return null;
    }

    public static String getDefinedFieldsAsString(Class<? extends BugzillaConvertableModel> targetClass) {

        // Joins the serialized names with commas, for example "id,summary". The order follows the
        // HashMap, not the declaration order.
        Set<String> fieldNames = FIELD_MAPS.computeIfAbsent(targetClass, BugzillaConvertableModel::findModelFields)
                .keySet();

        // A class with no qualifying fields fails here rather than producing an empty list.
        Preconditions.checkState(!fieldNames.isEmpty(), "No fields defined for " + targetClass.getSimpleName());

        return Joiner.on(",").join(fieldNames);
    }

    /**
     * Map of all visible, instance, non-transient, non-private fields.
     * 
     * @param thisClass
     *            class to look through.
     * @return map of attribute ids to their {@link  Field}.
     */
    private static Map<String, ModelField> findModelFields(Class<? extends BugzillaConvertableModel> thisClass) {

        Class<?> upperBoundClass = BugzillaConvertableModel.class;

        Map<String, ModelField> fields = new HashMap<>();
        // Walks from the concrete class up to, but not including, this base class. The loop
        // assumes thisClass is a subclass of it.
        for (Class<?> modelClass = thisClass; !modelClass.equals(upperBoundClass); modelClass = modelClass
                .getSuperclass()) {
            fields.putAll(Arrays.asList(modelClass.getDeclaredFields())
                    .stream()
                    .map(ModelField::new)
                    .filter(ModelField::isVisible)
                    .filter(ModelField::isInstanceField)
                    .filter(ModelField::isExposedInModel)
                    .collect(Collectors.toMap(ModelField::getAttributeName, ModelField::self)));
        }

        return fields;
    }

    private static class ModelField {
        private final Field field;

        ModelField(Field field) {
            this.field = field;
        }

        @Nullable
        Object getModelValue(BugzillaConvertableModel modelInstance) throws IllegalArgumentException,
                IllegalAccessException {
            // Works for package-private fields only because this code is in the same package as
            // the model classes. No setAccessible call is made.
            return field.get(modelInstance);
        }

        String getAttributeName() {
            if (field.isAnnotationPresent(SerializedName.class)) {
                return field.getAnnotation(SerializedName.class).value();
            }

            return field.getName();
        }

        boolean isExposedInModel() {
            return !isTransient()
                    && (!field.isAnnotationPresent(Expose.class) || field.getAnnotation(Expose.class).deserialize());
        }

        boolean isInstanceField() {
            return !Modifier.isStatic(field.getModifiers());
        }

        boolean isTransient() {
            return Modifier.isTransient(field.getModifiers());
        }

        boolean isVisible() {
            return !Modifier.isPrivate(field.getModifiers());
        }

        ModelField self() {
            return this;
        }
    }
}
