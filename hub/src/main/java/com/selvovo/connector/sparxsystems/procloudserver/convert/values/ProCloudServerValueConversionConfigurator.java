/*
 * Registers six Pro Cloud Server value converters and a null value strategy with the value
 * conversion configuration. Registration is by class, so a new converter in this package takes
 * part in conversion through this configurator only once it is listed here.
 */
package com.selvovo.connector.sparxsystems.procloudserver.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class ProCloudServerValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(ProCloudServerArtifactLinkConverter.class);
		configurable.registerConverter(ProCloudServerContainerLinkConverter.class);
		configurable.registerConverter(ProCloudServerCommentConverter.class);
		configurable.registerConverter(ProCloudServerTagConverter.class);
		configurable.registerConverter(ProCloudServerParentContainerLinkConverter.class);
		configurable.registerConverter(ProCloudServerDiagramImageValueConverter.class);
		configurable.registerNullValueStrategy(ProCloudServerNullValueStrategy.class);
	}
}
