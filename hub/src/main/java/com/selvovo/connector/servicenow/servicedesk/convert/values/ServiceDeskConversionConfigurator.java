/*
 * Registers the ServiceNow service-desk value converters and one null-value strategy on a value
 * conversion configuration. With these, server values such as strings, maps, journal entries,
 * attachments and catalog variables can become entity values, and several can be turned back into
 * server values. Converters and the strategy are registered by class, not as built instances.
 */
package com.selvovo.connector.servicenow.servicedesk.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

/**
 * Configure an instance with converters to handle ServiceNow values;
 */
public class ServiceDeskConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(ServiceDeskFormattedIdConverter.class);
		configurable.registerConverter(StringToPersonHandleConverter.class);
		configurable.registerConverter(MapToPersonHandleConverter.class);
		configurable.registerConverter(StringToRichTextConverter.class);
		configurable.registerConverter(StringToArtifactLinkConverter.class);
		configurable.registerConverter(MapToArtifactLinkConverter.class);
		configurable.registerConverter(JournalEntryToCommentConverter.class);
		configurable.registerConverter(ServiceDeskAttachmentToAttachmentConverter.class);
		configurable.registerConverter(ValueWithLabelStringValueConverter.class);
		configurable.registerConverter(MapToValueWithLabelConverter.class);
		configurable.registerConverter(ServiceDeskRevisionConverter.class);
		configurable.registerConverter(ServiceDeskCatalogVariableConverter.class);
		configurable.registerConverter(ServiceDeskMapToStringConverter.class);
		configurable.registerNullValueStrategy(NullCurrencyValueStrategy.class);
	}
}
