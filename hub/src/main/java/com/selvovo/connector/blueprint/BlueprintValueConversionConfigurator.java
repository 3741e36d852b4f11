package com.selvovo.connector.blueprint;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.blueprint.convert.values.BlueprintDateConverter;
import com.selvovo.connector.blueprint.convert.values.BlueprintRichTextConverter;
import com.selvovo.connector.blueprint.convert.values.BlueprintUserToPersonHandleConverter;

/**
 * Registers the converters between Blueprint values (users, date strings, HTML text) and field
 * values; numbers, choices and plain text use the plain conversions.
 */
public class BlueprintValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	/**
	 * Each class is registered once and serves every direction it implements. The user converter
	 * only reads Blueprint users; it never writes them back.
	 */
	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(BlueprintUserToPersonHandleConverter.class);
		configurable.registerConverter(BlueprintDateConverter.class);
		configurable.registerConverter(BlueprintRichTextConverter.class);
	}
}
