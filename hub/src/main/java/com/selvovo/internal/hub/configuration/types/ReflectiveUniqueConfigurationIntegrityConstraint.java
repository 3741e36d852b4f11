/*
 * Enforces uniqueness of one String property of a configuration type, read reflectively through an
 * accessor annotated with Unique whose value names the property. The constructor checks the
 * accessor, then caches its label. Overrides of getValue and createUniqueConstraintViolationStatus
 * supply the property value and the error message to UniqueConfigurationIntegrityConstraint.
 */
package com.selvovo.internal.hub.configuration.types;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.base.Strings;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.configuration.constraints.UniqueConfigurationIntegrityConstraint;
import com.selvovo.internal.hub.configuration.reflection.Methods;

import java.lang.reflect.Method;
import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

class ReflectiveUniqueConfigurationIntegrityConstraint<T> extends UniqueConfigurationIntegrityConstraint<T> {
	private final ConfigurationType configurationType;
	private final Method propertyAccessor;
	private final String propertyLabel;

	/**
	 * The configuration class is cast unchecked to Class<T>; checkAccessor must run before
	 * calculatePropertyLabel, which reads the annotation without a null check.
	 */
	ReflectiveUniqueConfigurationIntegrityConstraint(ConfigurationType configurationType, Method propertyAccessor) {
		super((Class<T>) checkNotNull(configurationType).getConfigurationClass());
		this.configurationType = configurationType;
		checkAccessor(propertyAccessor);
		this.propertyAccessor = propertyAccessor;
		propertyLabel = calculatePropertyLabel(propertyAccessor);
	}

	/**
	 * Rejects a null accessor, an accessor lacking Unique, or one whose return type is not String.
	 */
	private void checkAccessor(Method propertyAccessor) {
		checkNotNull(propertyAccessor);
		checkNotNull(
				propertyAccessor.getAnnotation(Unique.class),
				"Accessor %s must be annotated with %s",
				propertyAccessor.getName(),
				Unique.class.getName());
		checkArgument(propertyAccessor.getReturnType().equals(String.class),
				"Accessor %s must have a String return type",
				propertyAccessor.getName());
	}

	private String calculatePropertyLabel(Method accessor) {
		final String label = accessor.getAnnotation(Unique.class).value();
		// A null or empty label is rejected because the label appears in the error message.
		checkArgument(!Strings.isNullOrEmpty(label), "Accessor %s must have a label value", accessor.getName());
		return label;
	}

	@Nullable
	@Override
	protected String getValue(T configuration) {
		// String.class.cast passes null through, so an unset property yields null.
		return String.class.cast(Methods.invoke(propertyAccessor, configuration));
	}

	@Override
	protected ValidationStatus createUniqueConstraintViolationStatus(T configuration) {
		final ValidationStatus validationStatus = new ValidationStatus();
		// With type label Server, property label name and value alpha this reads: Server name
		// "alpha" is already in use, please provide a different name.
		validationStatus.addError(MessageFormat.format("{0} {1} \"{2}\" is already in use, please provide a different {1}.",
				configurationType.getTypeLabel(), propertyLabel, getValue(configuration)));
		return validationStatus;
	}

	ConfigurationType getConfigurationType() {
		return configurationType;
	}

	Method getPropertyAccessor() {
		return propertyAccessor;
	}

}
