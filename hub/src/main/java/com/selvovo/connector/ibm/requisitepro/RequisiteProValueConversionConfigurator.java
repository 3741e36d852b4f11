/*
 * Registers two converters from RequisitePro strings to entity values: one turns date text into a
 * Date, the other turns a single list option id into a one-element option list.
 */
package com.selvovo.connector.ibm.requisitepro;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class RequisiteProValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	static class RequisiteProDateConverter implements ToEntityValueConverter<String, Date> {

		@Override
		@Nullable
		public Date toEntityValue(Entity entity, Field<Date> field, String value) {
			// Empty text means no date and yields null instead of being passed to the parser.
			return value.isEmpty() ? null : RequisiteProDateUtils.parse(value);
		}

	}

	static class RequisiteProMultiListConverter implements ToEntityValueConverter<String, List<ValueWithLabel>> {

		@Inject
		ArtifactOptionsProvider optionsProvider;

		@Override
		@Nullable
		public List<ValueWithLabel> toEntityValue(Entity entity, Field<List<ValueWithLabel>> field, String value) {
			// The option with this id is taken from the field's options, or created there when
			// missing, and wrapped as the only list entry.
			return Collections.singletonList(optionsProvider.getOptions(entity, field).getOrCreateById(value));
		}

	}

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// Converters are registered as classes; the multi-list one needs its injected options
		// provider set before use.
		configurable.registerConverter(RequisiteProDateConverter.class);
		configurable.registerConverter(RequisiteProMultiListConverter.class);
	}

}
