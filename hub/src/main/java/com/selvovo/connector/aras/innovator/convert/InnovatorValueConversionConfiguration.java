/*
 * Registers the package's value converters with the ValueConversionConfiguration so that value
 * conversions can use them.
 */
package com.selvovo.connector.aras.innovator.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class InnovatorValueConversionConfiguration extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// Eight converters are registered; a new converter class has to be added here to take part
		// in conversions.
		configurable.registerConverter(InnovatorDateValueConverter.class);
		configurable.registerConverter(InnovatorBooleanValueConverter.class);
		configurable.registerConverter(InnovatorMultiListConverter.class);
		configurable.registerConverter(InnovatorArtifactLinkConverter.class);
		configurable.registerConverter(InnovatorMultiArtifactLinkConverter.class);
		configurable.registerConverter(InnovatorAttachmentConverter.class);
		configurable.registerConverter(InnovatorPersonConverter.class);
		configurable.registerConverter(InnovatorMultiPersonConverter.class);
	}
}
