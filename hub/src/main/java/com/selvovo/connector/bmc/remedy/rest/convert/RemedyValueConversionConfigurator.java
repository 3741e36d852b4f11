/*
 * Registers six Remedy REST value converters with the value conversion configuration: persons,
 * attachments, comments, two kinds of new work info, and labelled values. Registration is by
 * class.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.bmc.remedy.rest.attachment.RemedyRestAttachmentConverter;
import com.selvovo.connector.bmc.remedy.rest.comment.RemedyRestCommentConverter;
import com.selvovo.connector.bmc.remedy.rest.comment.RemedyRestNewStandardWorkInfoConverter;
import com.selvovo.connector.bmc.remedy.rest.comment.RemedyRestNewTaskWorkInfoConverter;

public class RemedyValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		configurable.registerConverter(RemedyRestPersonHandleConverter.class);
		configurable.registerConverter(RemedyRestAttachmentConverter.class);
		configurable.registerConverter(RemedyRestCommentConverter.class);
		configurable.registerConverter(RemedyRestNewStandardWorkInfoConverter.class);
		configurable.registerConverter(RemedyRestNewTaskWorkInfoConverter.class);
		// getRestOptionValue from this same class supplies the option values the model converter
		// writes for groups, sites and vendor groups.
		configurable.registerConverter(RemedyRestValueWithLabelConverter.class);
	}

}
