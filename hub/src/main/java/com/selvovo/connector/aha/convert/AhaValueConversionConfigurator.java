/*
 * Adds eight converter classes to the value conversion configuration in a single configure call;
 * the connector lists this configurator among its configurators.
 */
package com.selvovo.connector.aha.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.aha.convert.values.AhaMapToPersonConverter;
import com.selvovo.connector.aha.convert.values.AhaMapToValueWithLabelConverter;
import com.selvovo.connector.aha.convert.values.AhaMultiValueWithLabelToStringListConverter;
import com.selvovo.connector.aha.convert.values.AhaPromotedToFeatureLinkConverter;
import com.selvovo.connector.aha.convert.values.AhaRecordLinkConverter;
import com.selvovo.connector.aha.convert.values.AhaStringToArtifactLinkConverter;
import com.selvovo.connector.aha.convert.values.AhaStringToPersonConverter;
import com.selvovo.connector.aha.convert.values.AhaStringToValueWithLabelConverter;

public class AhaValueConversionConfigurator extends
		Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// Converters are registered by class rather than by instance, and a new converter must get
		// a line here before this configuration knows about it.
		configurable.registerConverter(AhaMapToValueWithLabelConverter.class);
		configurable.registerConverter(AhaMultiValueWithLabelToStringListConverter.class);
		configurable.registerConverter(AhaStringToValueWithLabelConverter.class);
		configurable.registerConverter(AhaPromotedToFeatureLinkConverter.class);
		configurable.registerConverter(AhaRecordLinkConverter.class);
		configurable.registerConverter(AhaMapToPersonConverter.class);
		configurable.registerConverter(AhaStringToPersonConverter.class);
		configurable.registerConverter(AhaStringToArtifactLinkConverter.class);
	}
}
