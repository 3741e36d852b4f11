/*
 * Turns one attribute definition into zero or more schema fields by offering it to a fixed list of
 * type-specific converters built for one class. Every converter whose canConvert accepts the
 * attribute contributes a field, in list order, so the list may hold more than one field, or none
 * when nothing matches. Multi-valued and null attributes yield an empty list. DATE attributes
 * whose format no date converter accepts are logged.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SdrmAttributeToFieldConverter implements Function<AttributeDef, List<Field<?>>> {
    private static final Logger LOGGER = LoggerFactory.getLogger(SdrmAttributeToFieldConverter.class);

    private final List<SdrmAbstractAttributeToFieldConverter<?, ?>> typedConverters;

    public SdrmAttributeToFieldConverter(ValueWithLabel classValue, TimeZone timeZone, SoapClient client,
            ArtifactRepository repository, ArtifactSchemaScope scope) {
        // The class's title and description attribute ids are read from class properties. A
        // missing or non-numeric value makes Long.parseLong throw NumberFormatException, and the
        // converter cannot be built.
        long titleId = Long.parseLong(classValue.getProperty("Title Field for Class"));
        long descriptionId = Long.parseLong(classValue.getProperty("Description Field for Class"));
        SdrmSpecialTextFieldIds specialTextFieldsIds = new SdrmSpecialTextFieldIds(descriptionId, titleId);

        typedConverters = ImmutableList.<SdrmAbstractAttributeToFieldConverter<?, ?>> builder()
                .add(new SdrmAlphaNumericAttributeToFieldConverter(specialTextFieldsIds))
                .add(new SdrmNumericAttributeToFieldConverter()).add(new SdrmUserAttributeToFieldConverter())
                .add(new SdrmValueWithLabelAttributeToFieldConverter(classValue.getLabel()))
                .add(new SdrmCategoryAttributeToFieldConverter(classValue.getLabel()))
                .add(new SdrmRichTextAttributeToFieldConverter(classValue.getId(), client, repository, scope,
                        specialTextFieldsIds))
                .add(new SdrmTextAttributeToFieldConverter(classValue.getId(), client, repository, scope,
                        specialTextFieldsIds))
                .add(new SdrmDateTimeAttributeToFieldConverter(timeZone))
                .add(new SdrmDateAttributeToFieldConverter(timeZone)).build();
    }

    @Override
    public @NonNull List<Field<?>> apply(@Nullable AttributeDef attr) {
        // None of the typed converters handles multi-valued attributes.
        if (attr == null || attr.isMultiple()) {
            // unsupported attribute
            return ImmutableList.of();
        }

        // The rich-text converter may issue a remote lookup inside canConvert, so each apply can
        // reach the server for Free-Text and Core-Text attributes.
        List<Field<?>> fields = typedConverters.stream().filter(converter -> converter.canConvert(attr))
                .map(converter -> converter.createField(attr)).collect(Collectors.toList());
        // For example, a DATE attribute whose template neither the date nor the date-time
        // converter accepts yields an empty list plus this warning.
        if (fields.isEmpty() && SdrmAbstractDateTimeAttributeToFieldConverter.DATE.equals(attr.getTypeName())) { // if field not created, then analyze the reason
            LOGGER.warn("Field with name {} skipped: Date with format template {} is not supported", attr.getName(),
                    attr.getFormat().getTemplate());
        }
        return fields;

    }

}
