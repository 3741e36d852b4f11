/*
 * Resolves a REST map with a value id and/or a label to one of the options the target field
 * offers. The id is looked up when it is present, and otherwise the unique option with the given
 * label. Two registered variants differ only in what happens when no option matches: the strict
 * one throws a ValidationException, and the lenient one returns null.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.exceptions.OptionNotFoundException;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

public class MapToValueWithLabelTransformation extends ValueTransformation<Map, ValueWithLabel> {
	private static final String VALUE = "value";
	private static final String LABEL = "label";

	/**
	 * Strict variant that reports unknown options as validation errors.
	 */
	@Component
	public static class StrictMapToValueWithLabelTransformation extends MapToValueWithLabelTransformation {
		public StrictMapToValueWithLabelTransformation() {
			super(false);
		}
	}

	/**
	 * Lenient variant that turns unknown options into null instead of failing.
	 */
	@Component
	public static class LenientMapToValueWithLabelTransformation extends MapToValueWithLabelTransformation {
		public LenientMapToValueWithLabelTransformation() {
			super(true);
		}
	}

	private final boolean invalidValuesAsNull;

	/**
	 * The private constructor limits the instances to the two nested variants.
	 */
	private MapToValueWithLabelTransformation(boolean invalidValuesAsNull) {
		super("map-to-value-with-label", "Map to Option", ValueType.create(Map.class),
				ValueType.create(ValueWithLabel.class));
		this.invalidValuesAsNull = invalidValuesAsNull;
	}

	@Override
	@Nullable
	public ValueWithLabel transform(ValueTransformationContext context, @Nullable Map value)
			throws ValidationException {
		if (value == null) {
			return null;
		}

		validateMap(value);

		String label = (String) value.get(LABEL);
		String id = (String) value.get(VALUE);

		// Without a target the option set is empty, so every lookup fails and the result depends
		// on whether the variant is strict or lenient.
		Options targetOptions = context.getTarget().map(EntityContext::listOptions).orElse(Options.create());
		try {
			// The id takes precedence, so the label is ignored whenever both are present.
			if (id != null) {
				return targetOptions.getValueByIdChecked(id);
			}
			return targetOptions.getUniqueValueByLabelChecked(label);
		} catch (OptionNotFoundException e) {
			if (invalidValuesAsNull) {
				return null;
			}
			// The message names the label and, if present, the id. With label Red and id r1 it
			// reads "Red (r1)" is not a valid option.
			throw createInvalidValueException(label(label, id), e);
		}
	}

	private String label(String label, @Nullable String id) {
		if (id == null) {
			return label;
		}
		return MessageFormat.format("{0} ({1})", label, id);
	}

	private ValidationException createInvalidValueException(String value, OptionNotFoundException e) {
		ValidationStatus status = new ValidationStatus();
		status.addError(MessageFormat.format("\"{0}\" is not a valid option.", value), e);
		return new ValidationException(status);
	}

	private void validateMap(Map map) {
		// Passes when either key is present, even if its value is null.
		WebServicePreconditions.validate(map.containsKey(LABEL) || map.containsKey(VALUE),
				"Expected ''label'' or ''value'' entry in map.");
	}

	@Override
	public ValueTransformationBuilder<?, Map, ValueWithLabel> copy() {
		return ValueTransformationBuilder.of(this);
	}

}
