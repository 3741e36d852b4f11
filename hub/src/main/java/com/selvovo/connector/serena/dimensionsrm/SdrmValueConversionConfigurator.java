/*
 * Registers value conversion for this connector: SdrmNullValueStrategy and five converter classes,
 * covering strings paired with dates, person handles, rich text and doubles, plus link lists
 * paired with artifact links. SdrmConnector lists this configurator alongside the SOAP client
 * configurator. The framework applies it to its value conversion configuration.
 */
package com.selvovo.connector.serena.dimensionsrm;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmLinkListArtifactLinkConverter;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmNullValueStrategy;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringDateConverter;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringDoubleConverter;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringPersonHandleConverter;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringRichTextConverter;

public class SdrmValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {
    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerNullValueStrategy(SdrmNullValueStrategy.class);
        configurable.registerConverter(SdrmStringDateConverter.class);
        configurable.registerConverter(SdrmStringPersonHandleConverter.class);
        configurable.registerConverter(SdrmStringRichTextConverter.class);
        configurable.registerConverter(SdrmStringDoubleConverter.class);
        configurable.registerConverter(SdrmLinkListArtifactLinkConverter.class);
    }


}
