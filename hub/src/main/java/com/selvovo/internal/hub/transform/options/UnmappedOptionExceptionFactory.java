/*
 * Builds the validation error raised when a value has no option mapping. The message names the
 * value and lists every configured mapping as a source -> target pair rendered through the shared
 * formatter. Example: mappings A to 1 and B to 2 render as A -> 1, B -> 2.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.ValueMapping;
import com.selvovo.hub.transform.ValueMappingConfiguration;

import java.text.MessageFormat;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

class UnmappedOptionExceptionFactory<M extends ValueMapping<S, T>, S, T> {
	
	private final ValueMappingValueFormatter valueMappingValueFormatter;
	
	UnmappedOptionExceptionFactory(ValueMappingValueFormatter valueMappingValueFormatter) {
		this.valueMappingValueFormatter = Preconditions.checkNotNull(valueMappingValueFormatter);
	}
	
	ValidationException createException(String sourceValueLabel, ValueMappingConfiguration<M, S, T> configuration) {
		return ValidationStatus
				.builder()
				.add("{0} is not in the list of mapped options. Configured option mappings are: {1}. Please configure an option mapping for this value.",
						sourceValueLabel, getConfigurationMappings(configuration)).toException();
	}

	/**
	 * Protected hooks so a subclass can render source and target values differently; both default
	 * to the formatter.
	 */
	protected String sourceLabel(@Nullable S value) {
		return valueMappingValueFormatter.format(value);
	}
	
	protected String targetLabel(@Nullable T value) {
		return valueMappingValueFormatter.format(value);
	}

	private String getConfigurationMappings(ValueMappingConfiguration<M, S, T> configuration) {
		// An empty configuration gets a fixed phrase instead of an empty list in the message.
		if (configuration.getMappings().size() == 0) {
			return "No options mappings configured";
		} else {
			return configuration.getMappings().stream().map(mappingString()).collect(Collectors.joining(", "));
		}
	}

	private Function<M, String> mappingString() {
		return mapping -> MessageFormat.format("{0} -> {1}", sourceLabel(mapping.getSource()), targetLabel(mapping.getTarget()));
	}
	
}
