/*
 * Base builder for transformations driven by a value-mapping configuration. create substitutes a
 * subclass-supplied default when no configuration is set, and validation rejects mappings that
 * repeat a source. Subclasses supply the default configuration, the transformation factory and the
 * label used in error messages.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueMappingConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.type.ValueType;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

abstract class ValueMappingConfigurationValueTransformationBuilder<A, M extends ValueMapping<A, ?>, C extends ValueMappingConfiguration<M, A, ?>, S, T>
	extends
		ValueTransformationBuilder<C, S, T> {

	private final ValueMappingValueFormatter valueMappingValueFormatter;

	protected ValueMappingConfigurationValueTransformationBuilder(Class<C> configurationType, String id, String label,
			ValueType<S> sourceType, ValueType<T> targetType, ValueMappingValueFormatter valueMappingValueFormatter) {
		super(configurationType, id, label, sourceType, targetType);
		this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
	}

	@Override
	protected ValueTransformation<S, T> create(@Nullable C configuration) {
		C effectiveConfiguration = configuration;
		// Null means the builder was never configured; using the default keeps
		// createTransformation from receiving null.
		if (effectiveConfiguration == null) {
			effectiveConfiguration = defaultConfiguration();
		}

		return createTransformation(effectiveConfiguration);
	}

	protected abstract C defaultConfiguration();

	protected abstract ValueTransformation<S, T> createTransformation(C configuration);

	protected ValueMappingValueFormatter getValueMappingValueFormatter() {
		return valueMappingValueFormatter;
	}

	@Override
	public ValidationStatus validate() {
		C configuration = getConfiguration();
		// An unconfigured builder has nothing to check, so it reports an empty status.
		if (configuration != null) {
			return validateConfiguration(configuration);
		} else {
			return new ValidationStatus();
		}
	}

	public ValidationStatus validateConfiguration(C configuration) {
		ValidationStatus status = new ValidationStatus();

		Set<A> sources = new HashSet<A>();
		for (M mapping : configuration.getMappings()) {
			// HashSet.add returns false on a repeat, so each occurrence after the first adds one
			// error: sources A, B, A give one error for A, and A, A, A give two. Matching uses the
			// source type's equals and hashCode, and a repeated null source is also reported.
			if (!sources.add(mapping.getSource())) {
				addSourceDuplicationError(status, mapping);
			}
		}

		return status;
	}

	/**
	 * Renders a source for the duplication message and may receive null.
	 */
	protected abstract String getLabel(@Nullable A value);

	private void addSourceDuplicationError(ValidationStatus status, M mapping) {
		status.addError(MessageFormat.format("Source \"{0}\" must not be specified more than once.",
				getLabel(mapping.getSource())));
	}
}
