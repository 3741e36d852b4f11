/*
 * Registers all codeBeamer value converters and the null value strategy with the value conversion
 * configuration. The V1 and V3 converter sets are both registered unconditionally. The API version
 * is decided later, on each call, inside classes such as the location converter and the null
 * strategy, which consult the repository state. Registration only names classes; the converters do
 * their work when the conversion framework invokes them.
 */
package com.selvovo.connector.intland.codebeamer.convert.values;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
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

public class CodeBeamerValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {
        // The null strategy and the location converter switch between API versions internally, so
        // each is registered once, outside the versioned groups.
        configurable.registerNullValueStrategy(CodeBeamerNullValueStrategy.class);
        configurable.registerConverter(CodeBeamerLocationConverter.class);

        // Both groups are always registered, V1 first and then V3.
        registerV1Converters(configurable);

        registerV3Converters(configurable);
    }

    /**
     * V1 payload shapes: plain strings for dates and durations, CodeBeamerObject references, and
     * maps for persons and labelled values.
     */
    private void registerV1Converters(ValueConversionConfiguration configurable) {
        configurable.registerConverter(CodeBeamerProjectConverter.class);
        // At conversion time the type reference converter asks for the project conversion, so it
        // relies on the project converter registered just above.
        configurable.registerConverter(CodeBeamerTypeReferenceConverter.class);
        configurable.registerConverter(CodeBeamerValueWithLabelObjectConverter.class);
        configurable.registerConverter(CodeBeamerValueWithLabelMapConverter.class);
        // In V1, dates travel as ISO date-time text and durations as millisecond counts written as
        // decimal strings.
        configurable.registerConverter(CodeBeamerDateStringConverter.class);
        configurable.registerConverter(CodeBeamerDurationStringConverter.class);

        configurable.registerConverter(CodeBeamerCommentConverter.class);

        // attachments
        configurable.registerConverter(CodeBeamerAttachmentConverter.class);

        // association links (artifacts and web links)
        configurable.registerConverter(CodeBeamerAssociationArtifactLinkRequestConverter.class);
        configurable.registerConverter(CodeBeamerAssociationArtifactLinkConverter.class);
        configurable.registerConverter(CodeBeamerAssociationWebLinkRequestConverter.class);
        configurable.registerConverter(CodeBeamerAssociationWebLinkConverter.class);

        // persons
        configurable.registerConverter(CodeBeamerPersonHandleObjectConverter.class);
        // The nested map converters are registered by their own classes, because the abstract
        // outer class implements no converter interface and cannot be registered.
        configurable.registerConverter(CodeBeamerPersonHandleMapConverter.CodeBeamerPersonHandleMapOfStringsConverter.class);
        configurable.registerConverter(CodeBeamerPersonHandleMapConverter.CodeBeamerPersonHandleMapOfObjectsConverter.class);

        // Artifact links have four converter classes registered here.
        configurable.registerConverter(CodeBeamerArtifactLinkStringConverter.class);
        configurable.registerConverter(CodeBeamerArtifactLinkObjectConverter.class);
        configurable.registerConverter(CodeBeamerArtifactLinkMapConverter.class);
        configurable.registerConverter(CodeBeamerArtifactLinkCodeBeamerObjectConverter.class);
    }

    /**
     * The two ValueWithLabel entries are nested classes of one holder and are registered one by
     * one, like the person map converters.
     */
    private void registerV3Converters(ValueConversionConfiguration configurable) {
        configurable.registerConverter(CodeBeamerV3ValueWithLabelValueConverters.CodeBeamerV3ObjectValueWithLabelConverter.class);
        configurable.registerConverter(CodeBeamerV3ValueWithLabelValueConverters.CodeBeamerV3ObjectsValueWithLabelConverter.class);
        configurable.registerConverter(CodeBeamerV3MultiValueWithLabelValueConverter.class);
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
        configurable.registerConverter(CodeBeamerV3CommentConverter.class);
        configurable.registerConverter(CodeBeamerV3AttachmentConverter.class);
        configurable.registerConverter(CodeBeamerV3AssociationArtifactLinkValueConverter.class);
        configurable.registerConverter(CodeBeamerV3DurationDoubleValueConverter.class);
        configurable.registerConverter(CodeBeamerV3DurationStringValueConverter.class);
    }
}
