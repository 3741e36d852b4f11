/*
 * Registers each PpmPro value converter class with the value conversion configuration. A converter
 * class must be listed here to be registered through this configurator. The list covers scalar
 * values, dates, persons, worklogs, comments, associations and containers.
 */
package com.selvovo.connector.planview.ppmpro.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class PpmProValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerConverter(PpmProValueWithLabelConverter.class);
        configurable.registerConverter(PpmProLongConverter.class);
        configurable.registerConverter(PpmProDoubleConverter.class);
        configurable.registerConverter(PpmProMultiValueWithLabelConverter.class);

        configurable.registerConverter(PpmProDateTimeConverter.class);
        configurable.registerConverter(PpmProWorklogConverter.class);
        configurable.registerConverter(PpmProPersonHandleConverter.class);
        configurable.registerConverter(PpmProMultiPersonHandleConverter.class);
        configurable.registerConverter(PpmProBooleanConverter.class);
        configurable.registerConverter(PpmProAssociationConverter.class);
        configurable.registerConverter(PpmProCommentConverter.class);
        configurable.registerConverter(PpmProContainerConverter.class);
    }

}
