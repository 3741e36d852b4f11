/*
 * Registers the location and date converters and the null-value strategy with the value conversion
 * configuration; the connector lists this class among its configurators.
 */
package com.selvovo.connector.xebialabs.xlrelease.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class XlReleaseValueConversionConfiguration extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerConverter(XlReleaseLocationConverter.class);
        configurable.registerConverter(XlReleaseDateConverter.class);
        configurable.registerNullValueStrategy(XlReleaseNullValueConversionStrategy.class);
    }

}
