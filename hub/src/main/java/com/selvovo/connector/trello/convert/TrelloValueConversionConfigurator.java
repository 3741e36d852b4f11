/*
 * Registers the Trello value converters with the value conversion configuration in two groups:
 * converters that build artifact values from Trello model objects, and converters that turn
 * artifact values back into payload values. configure registers the entity group before the
 * payload group, and each group only passes converter classes to registerConverter.
 */
package com.selvovo.connector.trello.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.trello.convert.values.TrelloArtifactLinkConverter;
import com.selvovo.connector.trello.convert.values.TrelloAttachmentConverter;
import com.selvovo.connector.trello.convert.values.TrelloCommentCardToCommentConverter;
import com.selvovo.connector.trello.convert.values.TrelloCommentDataToRichTextConverter;
import com.selvovo.connector.trello.convert.values.TrelloCommentToPayloadConverter;
import com.selvovo.connector.trello.convert.values.TrelloListOfPersonHandleConverter;
import com.selvovo.connector.trello.convert.values.TrelloListOfValueWithLabelConverter;
import com.selvovo.connector.trello.convert.values.TrelloPersonHandleConverter;
import com.selvovo.connector.trello.convert.values.TrelloWebLinkConverter;

public class TrelloValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	public void configure(ValueConversionConfiguration configurable) {

		registerToEntityConverters(configurable);

		registerToPayloadConverters(configurable);

	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void registerToEntityConverters(ValueConversionConfiguration configurable) {
		// Entity-direction converters cover comments and their text, person handles, attachments,
		// web links and links to other items; TrelloAttachmentConverter and TrelloWebLinkConverter
		// both accept a TrelloAttachment and differ only in the value type they produce.
		configurable.registerConverter(TrelloCommentCardToCommentConverter.class);
		configurable.registerConverter(TrelloCommentDataToRichTextConverter.class);
		configurable.registerConverter(TrelloPersonHandleConverter.class);
		configurable.registerConverter(TrelloAttachmentConverter.class);
		configurable.registerConverter(TrelloWebLinkConverter.class);
		configurable.registerConverter(TrelloArtifactLinkConverter.class);
	}

	private void registerToPayloadConverters(ValueConversionConfiguration configurable) {
		// Payload-direction converters: a comment becomes a map of its fields, and lists of person
		// handles or labelled values become comma-joined id strings.
		configurable.registerConverter(TrelloCommentToPayloadConverter.class);
		configurable.registerConverter(TrelloListOfPersonHandleConverter.class);
		configurable.registerConverter(TrelloListOfValueWithLabelConverter.class);
	}

}
