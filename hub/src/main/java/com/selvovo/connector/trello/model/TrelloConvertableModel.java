package com.selvovo.connector.trello.model;

import com.google.common.base.Preconditions;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * A class that is capable of producing data values out of its members.
 */
public abstract class TrelloConvertableModel {


    /**
     * Per-class cache of field lookups; a plain HashMap, so concurrent first access is not
     * coordinated.
     */
    private static final Map<Class<? extends TrelloConvertableModel>, Map<String, ModelField>> FIELD_MAPS = new HashMap<>();

    /**
     * Reads the "id" attribute reflectively and stringifies it; throws when the subclass has no
     * such field or it is null.
     */
    @NonNull
    public String getId() {
        // TODO is this static type check worth its cost in casting everywhere
        // TODO coerce from Number?
        return String.valueOf(Preconditions.checkNotNull(getValueById("id"), "Model expected to have an id"));
    }

    /**
     * @return The value of the given field, or null if the field is
     *         undefined.
     */
    @Nullable
    public Object getValueById(String attributeId) {
        // TODO do we really need caching?
        Map<String, ModelField> foundFields = FIELD_MAPS.computeIfAbsent(getClass(), TrelloConvertableModel::findModelFields);
        // Unknown attribute ids return null rather than failing.
        if (foundFields.containsKey(attributeId)) {
            try {
                return foundFields.get(attributeId).getModelValue(this);
            } catch (Exception e) {
               // Reflection failures are rethrown unchecked so callers need not handle them.
               throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * The loop stops before TrelloConvertableModel itself, so its own fields are never included.
     */
    private static Map<String, ModelField> findModelFields(Class<? extends TrelloConvertableModel> thisClass) {
        Class<?> upperBoundClass = TrelloConvertableModel.class;
        // walks up the class hierarchy, collecting the visible instance fields of each class
        Map<String, ModelField> fields = new HashMap<>();
        for (Class<?> modelClass = thisClass; !modelClass.equals(upperBoundClass); modelClass = modelClass.getSuperclass()) {
            // Private fields are skipped, so a private member such as isUpload cannot be read by
            // attribute id; keys use the JSON name, e.g. "idBoard" for boardId.
            fields.putAll(Arrays.stream(modelClass.getDeclaredFields())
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
        Object getModelValue(TrelloConvertableModel modelInstance) throws IllegalArgumentException, IllegalAccessException {
            return field.get(modelInstance);
        }

        String getAttributeName() {
            if (field.isAnnotationPresent(SerializedName.class)) {
                return field.getAnnotation(SerializedName.class).value();
            } else {
                return field.getName();
            }
        }

        boolean isExposedInModel() {
            return !isTransient() && (!field.isAnnotationPresent(Expose.class) || field.getAnnotation(Expose.class).deserialize());
        }

        boolean isInstanceField() {
            return !Modifier.isStatic(field.getModifiers());
        }

        /**
         * @return true if the field is marked as <code>transient</code>
         */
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
