package com.selvovo.artifacts.spi.artifact;

import com.selvovo.artifacts.schema.Field;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the {@code public static} {@link Field} constants that a define-schema operation declares: the default
 * schema of an operation that does not override its define method.
 */
public final class DeclaredFields {

	private DeclaredFields() {
	}

	/**
	 * The public static fields of type {@link Field} declared by {@code type} and its superclasses below
	 * {@code baseType}, superclass constants first, each in declaration order.
	 */
	public static List<Field<?>> declaredBy(Class<?> type, Class<?> baseType) {
		List<Class<?>> hierarchy = new ArrayList<>();
		// Walks up until baseType or Object, inserting at the front so superclasses come first; if
		// baseType is not an ancestor, the walk stops at Object.
		for (Class<?> c = type; c != null && c != baseType && c != Object.class; c = c.getSuperclass()) {
			hierarchy.add(0, c);
		}
		Map<String, Field<?>> fields = new LinkedHashMap<>();
		for (Class<?> c : hierarchy) {
			for (java.lang.reflect.Field member : c.getDeclaredFields()) {
				int modifiers = member.getModifiers();
				if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers)
						&& Field.class.isAssignableFrom(member.getType())) {
					try {
						// Needed to read a public constant of a class that is itself not public.
						member.setAccessible(true);
						Object value = member.get(null);
						// A null constant is skipped rather than added.
						if (value != null) {
							Field<?> field = (Field<?>) value;
							// A later constant with an identity already seen is dropped, so the
							// superclass's instance and position are kept.
							fields.putIfAbsent(field.getIdentity(), field);
						}
					} catch (IllegalAccessException | RuntimeException e) {
						// Access failures and runtime exceptions from the read are reported with
						// the member that caused them.
						throw new IllegalStateException("Cannot read field constant " + member, e);
					}
				}
			}
		}
		return new ArrayList<>(fields.values());
	}
}
