/*
 * Registers this package's person handle, artifact link and test case log revision converters, by
 * class, with the value conversion configuration.
 */
package com.selvovo.connector.uipath.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class UiPathValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(UiPathPersonHandleConverter.class);
		configurable.registerConverter(UiPathArtifactLinkConverter.class);
		configurable.registerConverter(UiPathTestCaseLogToRevisionConverter.class);
	}

}
