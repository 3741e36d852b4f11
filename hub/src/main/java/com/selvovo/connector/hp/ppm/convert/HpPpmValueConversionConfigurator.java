/*
 * Registers the connector's value-conversion pieces with the value conversion configuration: one
 * null-value strategy, followed by converter classes. The converters work in both directions. Some
 * turn repository data such as task references, notes, time sheets and request field values into
 * entity values. Others turn entity values such as artifact links, rich text, comments and
 * labelled values back into model values. Each piece is registered by its class rather than as an
 * instance.
 */
package com.selvovo.connector.hp.ppm.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;

/**
 * Configurator for HP PPM value converters.
 * 
 */
public class HpPpmValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

    @Override
    public void configure(ValueConversionConfiguration configurable) {

        configurable.registerNullValueStrategy(HpPpmNullValueStrategy.class);
        configurable.registerConverter(HpPpmTaskReferenceToArtifactLinkConverter.class);
        configurable.registerConverter(HpPpmSoapPredecessorToArtifactLinkConverter.class);
        configurable.registerConverter(HpPpmReferenceToArtifactLinkConverter.class);
        configurable.registerConverter(HpPpmSoapTaskToArtifactLinkConverter.class);
        configurable.registerConverter(HpPpmReferenceToWebLinkConverter.class);
        configurable.registerConverter(HpPpmTaskReferenceToWebLinkConverter.class);
        configurable.registerConverter(HpPpmSoapResourceToPersonHandleConverter.class);
        // Both role converters take a labelled value toward the model. The REST role keeps the id
        // as text, while the other converter parses it into a long.
        configurable.registerConverter(HpPpmValueWithLabelToRestRoleConverter.class);
        configurable.registerConverter(HpPpmValueWithLabelToRoleConverter.class);
        // Task notes become comments through the converter that wraps the note text as plain rich
        // text.
        configurable.registerConverter(HpPpmTaskNoteToCommentConverter.class);

        configurable.registerConverter(HpPpmDateStringConverter.class);

        configurable.registerConverter(HpPpmListTimeSheetToListWorkLogConverter.class);

        configurable.registerConverter(HpPpmRequestFieldValueToDateConverter.class);
        configurable.registerConverter(HpPpmRequestFieldValueToBooleanConverter.class);
        configurable.registerConverter(HpPpmRequestFieldValueToLongConverter.class);
        configurable.registerConverter(HpPpmRequestFieldValueToDoubleConverter.class);
        configurable.registerConverter(HpPpmRequestFieldValueToValueWithLabelConverter.class);
        configurable.registerConverter(HpPpmRequestFieldValueToRevisionConverter.class);

        configurable.registerConverter(HpPpmArtifactLinkToLongConverter.class);
        configurable.registerConverter(HpPpmRichTextToStringConverter.class);
        configurable.registerConverter(HpPpmCommentRequestDefaultNamespaceNoteConverter.class);
        configurable.registerConverter(HpPpmCommentToRequestNamespacedNoteConverter.class);

        configurable.registerConverter(HpPpmProjectArtifactLinkToStringConverter.class);
        configurable.registerConverter(HpPpmRequestFieldValueToProjectArtifactLinkConverter.class);
        configurable.registerConverter(HpPpmPersonHandleStringConverter.class);
    }

}
