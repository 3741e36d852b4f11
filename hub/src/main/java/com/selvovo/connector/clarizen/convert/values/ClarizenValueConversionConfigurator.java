/*
 * Registers the Clarizen value converters with the value conversion configuration. They cover
 * dates, labelled values, artifact links, person handles, container links in both directions,
 * comments and attachments.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class ClarizenValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerConverter(ClarizenDateConverter.class);
        configurable.registerConverter(ClarizenValueWithLabelConverter.class);
        configurable.registerConverter(ClarizenMultiValueWithLabelConverter.class);
        configurable.registerConverter(ClarizenArtifactLinkConverter.class);
        configurable.registerConverter(ClarizenPersonHandleConverter.class);
        // ContainerLink has a to-model converter here and a to-entity converter on the next line,
        // and the to-entity one drops links that point to programs.
        configurable.registerConverter(ClarizenContainerLinkToModelConverter.class);
        configurable.registerConverter(ClarizenProjectContainerLinkToEntityConverter.class);
        configurable.registerConverter(ClarizenCommentConverter.class);
        configurable.registerConverter(ClarizenAttachmentConverter.class);

    }

}
