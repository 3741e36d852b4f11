package com.selvovo.internal.hub.configuration.reflection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class MethodDiscovery {

	/**
	 * Shorthand for discoverAccessors with no stop classes, so the walk runs up to but not
	 * including Object.
	 */
	public List<Method> discoverAccessors(Class<?> clazz) {
		return discoverAccessors(clazz, ImmutableSet.<Class<?>> of());
	}

	/**
	 * Return all public reflective getters on this class.
	 */
	public List<Method> discoverAccessors(Class<?> clazz, Set<Class<?>> stopClasses) {
		Preconditions.checkNotNull(clazz);
		Preconditions.checkNotNull(stopClasses);

		// Names already taken by a subclass, so an override found again in a superclass is not
		// added twice.
		Set<String> accessorNames = new HashSet<>();

		List<Method> methods = new ArrayList<>();
		// Walks from the given class up through its superclasses, so subclass declarations come
		// first and win on a name clash.
		for (Class<?> aClass = clazz; aClass != null; aClass = aClass.getSuperclass()) {
			// Object's own getters, such as getClass, are never reported.
			if (aClass == Object.class) {
				break;
			}
			// A stop class and everything above it are left out; the check runs before scanning,
			// so the stop class's own methods are excluded too.
			if (stopClasses.contains(aClass)) {
				break;
			}

			for (Method method : aClass.getDeclaredMethods()) {
				if (!isAccessor(method)) {
					continue;
				}
				// Only the first method seen for a name is kept. Since accessors take no
				// arguments, a name fully identifies one.
				if (accessorNames.add(method.getName())) {
					methods.add(method);
				}
			}
		}

		return methods;
	}

	/**
	 * Returns the accessor for this class which is annotated with the specified annotation. If no accessor annotated,
	 * returns null. Throws an {@link IllegalStateException} if more than one accessor for that class is annotated with
	 * the given annotation
	 */
	@Nullable
	public Method stringAccessorWithAnnotation(Class<?> anyClass, Class<? extends Annotation> annotationClass) {
		// Any IllegalStateException from finding two annotated accessors passes straight through
		// to the caller.
		Method accessor = accessorWithAnnotation(anyClass, annotationClass);
		if (accessor == null) {
			return null;
		} else {
			Preconditions
					.checkState(accessor.getReturnType() == String.class,
							"Method %s must have a string return type to be annotated with @%s", accessor.getName(),
							annotationClass.getSimpleName());
		}

		return accessor;
	}

	/**
	 * Returns the accessor for this class which is annotated with the specified annotation. If no accessor annotated,
	 * returns null. Throws an {@link IllegalStateException} if more than one accessor for that class is annotated with
	 * the given annotation
	 */
	@Nullable
	private Method accessorWithAnnotation(Class<?> anyClass, Class<? extends Annotation> annotationClass) {
		Method accessor = null;
		// The loop does not stop at the first match, because it must see every accessor to reject
		// a second annotated one.
		for (Method method : discoverAccessors(anyClass)) {
			if (method.getAnnotation(annotationClass) != null) {
				Preconditions.checkState(accessor == null, "Only one accessor of class %s may be annotated with @%s",
						anyClass.getName(), annotationClass.getSimpleName());
				accessor = method;
			}
		}
		return accessor;
	}

	/**
	 * An accessor is a public instance method with no parameters, a non-void return type and a
	 * "get" or "is" prefix.
	 */
	private boolean isAccessor(Method method) {
		int modifiers = method.getModifiers();
		return !Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && method.getParameterTypes().length == 0
				&& isEligibleAccessorReturnType(method.getReturnType()) && isAccessorName(method.getName());
	}

	private boolean isAccessorName(String name) {
		// Only the prefix is checked, so names such as "is" or "getter" also count.
		return name.startsWith("get") || name.startsWith("is");
	}

	private boolean isEligibleAccessorReturnType(Class<?> returnType) {
		return returnType != void.class;
	}
}
