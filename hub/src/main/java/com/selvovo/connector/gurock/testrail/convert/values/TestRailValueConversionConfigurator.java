/*
 * Registers the TestRail value converters and the TestRail null-value strategy with the
 * value-conversion configuration. Each registered class handles one kind of value, such as dates,
 * durations, people, rich text, links, revisions, attachments or test steps.
 */
package com.selvovo.connector.gurock.testrail.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class TestRailValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(TestRailContainerLinkConverter.class);
		configurable.registerNullValueStrategy(TestRailNullValueStrategy.class);
		configurable.registerConverter(TestRailArtifactLinkConverter.class);
		configurable.registerConverter(TestRailDateConverter.class);
		configurable.registerConverter(TestRailDurationConverter.class);
		configurable.registerConverter(TestRailMultiValueWithLabelConverter.class);
		configurable.registerConverter(TestRailRevisionConverter.class);
		configurable.registerConverter(TestRailRichTextStringConverter.class);
		configurable.registerConverter(TestRailPersonConverter.class);
		configurable.registerConverter(TestRailTestStepConverter.class);
		configurable.registerConverter(TestRailAttachmentConverter.class);
	}

}
