/*
 * Registers the JiraAlign null-value strategy and five value converters with the value conversion
 * setup.
 */
package com.selvovo.connector.atlassian.jiraalign.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class JiraAlignValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerNullValueStrategy(JiraAlignNullValueStrategy.class);
		configurable.registerConverter(JiraAlignBooleanConverter.class);
		configurable.registerConverter(JiraAlignPersonHandleConverter.class);
		configurable.registerConverter(JiraAlignContainerLinkConverter.class);
		configurable.registerConverter(JiraAlignArtifactLinkValueConverter.class);
		// This converter only works toward the entity, as it implements just
		// ToEntityValueConverter.
		configurable.registerConverter(JiraAlignValueWithLabelConverter.class);
	}
}
