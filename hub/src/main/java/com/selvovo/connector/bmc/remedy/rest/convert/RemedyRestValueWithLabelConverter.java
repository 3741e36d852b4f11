/*
 * Converts Remedy option values between REST strings and ValueWithLabel options from the
 * ArtifactOptionsProvider. Reading resolves a string to an option, preferring a match on the
 * rest-option-value property when the field asks for it, and falling back to the option id
 * otherwise. Writing returns that property when the option has it, and the option id otherwise.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptions;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RemedyRestValueWithLabelConverter implements ToEntityValueConverter<String, ValueWithLabel>,
		ToModelValueConverter<ValueWithLabel, String> {

	public static final String REMEDY_REST_OPTION_VALUE = "rest-option-value";

	@Inject
	private ArtifactOptionsProvider provider;

	@Override
	@Nullable
	public ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, String value) {
		// A null or empty REST value means no option, so the field is left unset and no option
		// lookup takes place.
		if (Strings.isNullOrEmpty(value)) {
			return null;
		}
		ArtifactOptions options = provider.getOptions(entity, field);
		// Both conditions must hold. If the field needs the REST value but no option carries it,
		// the value is treated as an option id, which may create a new option keyed by that id.
		if (RemedyFieldProperties.needsRestOptionValue(field) && options.hasByProperty(REMEDY_REST_OPTION_VALUE, value)) {
			return options.getOrCreateByProperty(REMEDY_REST_OPTION_VALUE, value);
		} else {
			return options.getOrCreateById(value);
		}
	}

	@Override
	@Nullable
	public String toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
		return getRestOptionValue(value);
	}

	@Nullable
	public static String getRestOptionValue(@Nullable ValueWithLabel option) {
		if (option == null) {
			return null;
		}
		if (option.hasProperty(REMEDY_REST_OPTION_VALUE)) {
			// A property that is present but empty gives null rather than falling back to the id.
			return Strings.emptyToNull(option.getProperty(REMEDY_REST_OPTION_VALUE));
		}
		return option.getId();
	}
}
