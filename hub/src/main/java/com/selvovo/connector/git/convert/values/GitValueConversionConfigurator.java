/*
 * Registers this package's three converters by class with the value-conversion configuration.
 */
package com.selvovo.connector.git.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class GitValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(GitRevCommitToBranchesConverter.class);
		configurable.registerConverter(GitRevCommitToUriConverter.class);
		// The nested ValueConverter is registered because the outer GitPersonIdentConverter does
		// not implement ToEntityValueConverter.
		configurable.registerConverter(GitPersonIdentConverter.ValueConverter.class);
	}

}
