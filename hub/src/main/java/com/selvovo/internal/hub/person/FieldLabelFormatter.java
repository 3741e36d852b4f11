/*
 * Builds a readable label for an entity field. A PartialArtifact gets the bare field label; any
 * other entity gets its base class's simple name in front, so base class Task and field label
 * Owner give "Task Owner".
 */
package com.selvovo.internal.hub.person;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.CreatableEntity;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.schema.Field;

import java.text.MessageFormat;

import org.springframework.stereotype.Component;

@Component
class FieldLabelFormatter {

	public String getFieldLabel(Entity entity, Field<?> field) {
		Preconditions.checkNotNull(entity);
		Preconditions.checkNotNull(field);
		if (entity instanceof PartialArtifact) {
			return field.getLabel();
		} else {
			return MessageFormat.format("{0} {1}", getBaseClass(entity).getSimpleName(), field.getLabel());
		}
	}

	private Class<?> getBaseClass(Entity entity) {
		Class<?> clazz = entity.getClass();
		// Climbs the class hierarchy until the superclass is Entity or CreatableEntity, returning
		// the class directly beneath one of them.
		while (!clazz.getSuperclass().equals(Entity.class) && !clazz.getSuperclass().equals(CreatableEntity.class)) {
			clazz = clazz.getSuperclass();
		}
		return clazz;
	}
}
