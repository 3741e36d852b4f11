/*
 * Adds the Salesforce value converters of this package to the value conversion configuration, each
 * registered by its class: person handles, multi-select picklists, artifact links, URIs, artifact
 * locations, comments and attachments.
 */
package com.selvovo.connector.salesforce.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class SalesforceValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {
	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(SalesforcePersonHandleValueConverter.class);
		configurable.registerConverter(SalesforceMultiValueWithLabelConverter.class);
		configurable.registerConverter(SalesforceArtifactLinkValueConverter.class);
		configurable.registerConverter(SalesforceUriValueConverter.class);
		configurable.registerConverter(SalesforceArtifactLocationValueConverter.class);
		configurable.registerConverter(SalesforceObjectToCommentValueConverter.class);
		configurable.registerConverter(SalesforceObjectToAttachmentValueConverter.class);
	}
}
