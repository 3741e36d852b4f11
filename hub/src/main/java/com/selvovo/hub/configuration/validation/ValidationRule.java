/*
 * Base for rules that check one configuration type. The type is read by reflection from the
 * subclass's generic declaration, for example R extends ValidationRule<Foo> gives Foo.class.
 */
package com.selvovo.hub.configuration.validation;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.error.ErrorType;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Set;

public abstract class ValidationRule<T> {

	private final Class<T> configurationClass;

	protected ValidationRule() {
		configurationClass = determineConfigurationType();
	}

	@SuppressWarnings("unchecked")
	private Class<T> determineConfigurationType() {
		ParameterizedType parameterizedType = getParameterizedType();
		return (Class<T>) parameterizedType.getActualTypeArguments()[0];
	}

	/**
	 * Walks up from the concrete class and returns the first generic superclass that has type
	 * arguments. Its first argument must be a plain class; a type variable there fails the cast in
	 * determineConfigurationType.
	 */
	private ParameterizedType getParameterizedType() {
		Class<?> klass = getClass();
		while (klass != Object.class) {
			Type superclass = klass.getGenericSuperclass();
			if (superclass instanceof ParameterizedType) {
				return (ParameterizedType) klass.getGenericSuperclass();
			}
			klass = klass.getSuperclass();
		}
		// Reached when no superclass up to Object is parameterized, such as a raw subclass, so
		// construction fails.
		throw new IllegalStateException("ValidationRule must be typed");
	}

	public abstract List<ApplicationError> validate(T configuration);

	public final Class<T> getConfigurationClass() {
		return configurationClass;
	}

	/**
	 * Empty by default; rules override this to name the error types they can clear.
	 */
	public Set<ErrorType> getResolvedErrorTypes() {
		return ImmutableSet.of();
	}
}
