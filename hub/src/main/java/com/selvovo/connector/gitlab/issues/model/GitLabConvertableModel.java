package com.selvovo.connector.gitlab.issues.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Base for JSON models that exposes their fields as attributes by name, read by reflection.
 */
public class GitLabConvertableModel {

	/**
	 * A plain HashMap shared by all instances, filled lazily per subclass; concurrent first access
	 * is not synchronised.
	 */
	private static final Map<Class<?>, Map<String, ModelField>> FIELD_MAPS = new HashMap<>();

	@Nullable
	public Object getValueById(String attributeId) {
		// The field map is built once per concrete class and then reused.
		Map<String, ModelField> foundFields = FIELD_MAPS.computeIfAbsent(getClass(),
				GitLabConvertableModel::findModelFields);

		if (foundFields.containsKey(attributeId)) {
			try {
				return foundFields.get(attributeId).getModelValue(this);
			} catch (Exception e) {
				// Reflection failures are rethrown unchecked, so callers see only an
				// IllegalStateException.
				throw new IllegalStateException(e);
			}
		} else {
			// there is no such field
			return null;
		}
	}

	private static Map<String, ModelField> findModelFields(Class<?> thisClass) {
		Class<?> upperBoundClass = GitLabConvertableModel.class;
		Map<String, ModelField> fields = new HashMap<>();

		// walk up the class hierarchy, stopping at this base class
		Class<?> modelClass = thisClass;
		// Subclass fields are collected first; putAll from a superclass overwrites a subclass
		// entry of the same attribute name.
		while (!modelClass.equals(upperBoundClass)) {
			fields.putAll(Arrays.stream(modelClass.getDeclaredFields())// get all fields
					.map(ModelField::new)// then map each Field to a ModelField
					.filter(ModelField::isVisible)//
					.filter(ModelField::isExposedInModel)//
					.collect(Collectors.toMap(ModelField::getAttributeName, ModelField::self)));
			modelClass = modelClass.getSuperclass();
		}

		return fields;
	}

	private static class ModelField {
		// The field that's wrapped
		private final Field field;

		ModelField(Field field) {
			this.field = field;
		}

		@Nullable
		Object getModelValue(GitLabConvertableModel modelInstance)
				throws IllegalArgumentException, IllegalAccessException {
			// Package-private fields can be read without setAccessible only because this class
			// lives in the same package as the models.
			return field.get(modelInstance);
		}

		boolean isVisible() {
			// hide private fields
			return !Modifier.isPrivate(field.getModifiers());
		}

		String getAttributeName() {
			if (field.isAnnotationPresent(SerializedName.class)) {
				// Epics report group_id, so this rename lets them answer the same project_id
				// lookup as issues.
				if (field.getAnnotation(SerializedName.class).value().equals("group_id")) {
					// group_id is exposed under the project_id attribute name
					return "project_id";
				}
				// use the SerializedName's value as the attribute name
				return field.getAnnotation(SerializedName.class).value();
			}
			// otherwise the attribute is named after the field
			return field.getName();
		}

		/*
		 * A field is not exposed as an attribute if it is annotated with {@code @Expose(deserialize = false)}.
		 */
		boolean isExposedInModel() {
			// Without an @Expose annotation the field is exposed
			return !field.isAnnotationPresent(Expose.class)
					|| field.getAnnotation(Expose.class).deserialize();
		}

		ModelField self() {
			return this;
		}
	}

}
