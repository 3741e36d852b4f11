/*
 * Registers the connector's value converters with the value conversion configuration by class.
 * They cover labels, dates, persons, multi-value labels, artifact and container links, test run
 * steps, test steps, attachments and comments.
 */
package com.selvovo.connector.hp.nga.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

public class HpNgaValueConversionConfigurator extends
Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(HpNgaValueWithLabelConverter.class);
		configurable.registerConverter(HpNgaDateConverter.class);
		configurable.registerConverter(HpNgaPersonHandleConverter.class);
		configurable.registerConverter(HpNgaMultiValueWithLabelConverter.class);
		
		configurable.registerConverter(HpNgaArtifactLinkAsStringConverter.class);
		configurable.registerConverter(HpNgaContainerLinkConverter.class);
		configurable.registerConverter(HpNgaMultiArtifactLinkConverter.class);
		configurable.registerConverter(HpNgaArtifactLinkAsEntityConverter.class);
		// HpNgaMultiContainerLinkConverter and HpNgaTestStepsConverter implement only
		// ToEntityValueConverter, so they convert toward the entity only. The label and person
		// converters convert both ways.
		configurable.registerConverter(HpNgaMultiContainerLinkConverter.class);
		configurable.registerConverter(HpNgaTestRunStepsConverter.class);
		configurable.registerConverter(HpNgaTestStepsConverter.class);

		configurable.registerConverter(HpNgaAttachmentConverter.class);
		configurable.registerConverter(HpNgaCommentConverter.class);
	}

}
