/*
 * Registers the three value converters and the null-value strategy by class for the value
 * conversion configuration.
 */
package com.selvovo.connector.zendesk.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class ZendeskValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(ZendeskPersonHandleConverter.class);
		configurable.registerConverter(ZendeskMultiValueWithLabelConverter.class);
		configurable.registerConverter(ZendeskOrganizationArtifactLinkConverter.class);
		configurable.registerNullValueStrategy(ZendeskNullValueStrategy.class);
	}

}
