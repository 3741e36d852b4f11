/*
 * Registers the single-value and multi-value Planview ValueWithLabel converters with the value
 * conversion configuration when configure is called.
 */
package com.selvovo.connector.planview.crud.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class PlanviewValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {
    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerConverter(PlanviewValueWithLabelConverter.class);
        configurable.registerConverter(PlanviewMultiValueWithLabelConverter.class);
    }
}
