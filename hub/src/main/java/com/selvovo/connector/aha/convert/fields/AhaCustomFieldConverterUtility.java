/*
 * Turns one custom field into a schema Field by trying a fixed list of converters in order and
 * finishing the builder that the first match returns. The converter supplies the field kind and
 * its constraints. convert then adds the shared label, identity and custom-field marker before
 * calling create. A type with no matching converter yields null rather than an error.
 */
package com.selvovo.connector.aha.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.aha.model.AhaCustomField;
import com.selvovo.connector.aha.schema.AhaFieldProperties;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class AhaCustomFieldConverterUtility {

    /**
     * Prepended to the per-type unique id, so an id of 42 becomes the identity CUSTOM_42.
     */
    public static String CUSTOM_FIELD_PREFIX = "CUSTOM_";

    private static final List<AhaFieldConverter> CONVERTERS = ImmutableList.of(new AhaCustomArtifactLinkFieldConverter(),
            new AhaCustomStringFieldConverter(), new AhaCustomDateFieldConverter(), new AhaCustomDoubleFieldConverter(),
            new AhaCustomLongFieldConverter(), new AhaCustomRichTextFieldConverter(),
            new AhaCustomSingleSelectFieldConverter(), new AhaCustomMultiSelectFieldConverter(),
            new AhaCustomPersonFieldConverter());

    @Nullable
    public static Field<?> convert(AhaCustomField field) {
        AhaFieldConverter converter = getConverter(field);
        if (converter == null) {
            return null;
        }
        FieldBuilder<?, ?> builder = converter.createFieldBuilder(field);
        builder.label(field.getName());
        builder.identity(CUSTOM_FIELD_PREFIX + field.getIdUniqueWithinType());
        builder.property(AhaFieldProperties.IS_CUSTOM_FIELD, true);
        return builder.create();
    }

    @Nullable
    private static AhaFieldConverter getConverter(AhaCustomField field) {
        // The first match wins, so list order would matter only if two converters accepted the
        // same type; the listed ones match disjoint exact type strings.
        return CONVERTERS.stream()
                .filter(c -> c.canConvert(field))
                .findFirst()
                .orElse(null);
    }
}
