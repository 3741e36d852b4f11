/*
 * Registers one null-value strategy and nineteen value converters with the value conversion
 * configuration, and all but one of the converters are v3 classes. configure only delegates to a
 * private helper, which makes one registration call per class. Strategy and converters are passed
 * as classes, not instances, and each class appears exactly once. The groups follow the kinds of
 * values involved: labelled values, plain scalar, person, link and date-time values, then
 * comments, attachments and association links, then durations.
 */
package com.selvovo.connector.intland.codebeamerstarc;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerLocationConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.CodeBeamerNullValueStrategy;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3ArtifactLinkValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3AssociationArtifactLinkValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3AttachmentConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3BooleanValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3CommentConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3DateTimeValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3DoubleValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3DurationDoubleValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3DurationStringValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3LongValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3MultiArtifactLinkValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3MultiPersonValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3MultiValueWithLabelValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3PersonValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3RichTextValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3StringValueConverter;
import com.selvovo.connector.intland.codebeamer.convert.values.v3.CodeBeamerV3ValueWithLabelValueConverters;

public class CodeBeamerStarcValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// All registration happens in registerConverters, so adding or removing a conversion means
		// editing that method.
		registerConverters(configurable);
	}

	private void registerConverters(ValueConversionConfiguration configurable) {

		// The null-value strategy is registered before any converter and, like them, as a class.
		configurable.registerNullValueStrategy(CodeBeamerNullValueStrategy.class);

		// The location converter is the only converter here without the V3 prefix.
		configurable.registerConverter(CodeBeamerLocationConverter.class);

		// Both of these are nested classes of one holder class, so they are referenced through the
		// holder, which is the only one imported.
		configurable.registerConverter(CodeBeamerV3ValueWithLabelValueConverters.CodeBeamerV3ObjectValueWithLabelConverter.class);
		configurable.registerConverter(CodeBeamerV3ValueWithLabelValueConverters.CodeBeamerV3ObjectsValueWithLabelConverter.class);
		configurable.registerConverter(CodeBeamerV3MultiValueWithLabelValueConverter.class);

		// Converters for string, long, rich text, single and multiple artifact links, double,
		// boolean, single and multiple persons, and date-time values.
		configurable.registerConverter(CodeBeamerV3StringValueConverter.class);
		configurable.registerConverter(CodeBeamerV3LongValueConverter.class);
		configurable.registerConverter(CodeBeamerV3RichTextValueConverter.class);
		configurable.registerConverter(CodeBeamerV3ArtifactLinkValueConverter.class);
		configurable.registerConverter(CodeBeamerV3MultiArtifactLinkValueConverter.class);
		configurable.registerConverter(CodeBeamerV3DoubleValueConverter.class);
		configurable.registerConverter(CodeBeamerV3BooleanValueConverter.class);
		configurable.registerConverter(CodeBeamerV3PersonValueConverter.class);
		configurable.registerConverter(CodeBeamerV3MultiPersonValueConverter.class);
		configurable.registerConverter(CodeBeamerV3DateTimeValueConverter.class);

		// These three cover the comment, attachment and association-link values that go with the
		// schemas bound in the connector class.
		configurable.registerConverter(CodeBeamerV3CommentConverter.class);
		configurable.registerConverter(CodeBeamerV3AttachmentConverter.class);
		configurable.registerConverter(CodeBeamerV3AssociationArtifactLinkValueConverter.class);

		// Durations get two converters, one ending in Double and one ending in String.
		configurable.registerConverter(CodeBeamerV3DurationDoubleValueConverter.class);
		configurable.registerConverter(CodeBeamerV3DurationStringValueConverter.class);
	}

}
