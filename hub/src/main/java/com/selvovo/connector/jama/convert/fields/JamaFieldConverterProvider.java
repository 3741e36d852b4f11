package com.selvovo.connector.jama.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.connector.jama.model.JamaField;
import com.selvovo.connector.jama.schema.JamaFieldCreationContext;

import java.text.MessageFormat;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A utility class to create {@link Field}s from {@link JamaField}s.
 * 
 * 
 */
public class JamaFieldConverterProvider {
    /**
     * Order matters: the first converter whose canConvert matches wins, so overlapping types must
     * be listed most specific first.
     */
    private static final List<JamaFieldsToFieldConverter> CONVERTERS;

    static {
        ImmutableList.Builder<JamaFieldsToFieldConverter> builder = ImmutableList
                .<JamaFieldsToFieldConverter>builder()
                .add(new JamaStringFieldConverter())
                .add(new JamaValueWithLabelFieldConverter())
                .add(new JamaPersonFieldConverter())
                .add(new JamaLongFieldConverter())
                .add(new JamaBooleanFieldConverter())
                .add(new JamaRichTextFieldConverter())
                .add(new JamaReleaseFieldConverter())
                .add(new JamaDateFieldConverter())
                .add(new JamaMultiValueWithLabelFieldConverter())
                .add(new JamaArtifactLinkFieldConverter());

        CONVERTERS = builder.build();
    }

    private static List<JamaFieldsToFieldConverter> getConverters() {
        return JamaFieldConverterProvider.CONVERTERS;
    }

    /**
     * Convert a {@link JamaField} to a {@link Field}
     * 
     * @param jamaField
     * @param context
     * @return a {@link Field}, or an exception if the field is not supported.
     */
    public static @Nullable Field<?> convert(@Nullable JamaField jamaField, JamaFieldCreationContext context) {
        // A null field gives null rather than an exception; an unknown type throws.
        if (jamaField == null) {
            return null;
        }
        JamaFieldsToFieldConverter converter = getConverter(jamaField);
        if (converter == null) {
            // Two single quotes are needed because MessageFormat treats a lone quote as an escape.
            throw new ConnectorException(MessageFormat.format(
                    "Attribute ''{0}'' of type ''{1}'' is not supported", jamaField.getName(), jamaField.getType()));
        }
        return converter.createField(jamaField, context);
    }

    /**
     * Find a converter for a {@link JamaField}.
     * 
     * @param jamaField
     * @return
     */
    public static @Nullable JamaFieldsToFieldConverter getConverter(JamaField jamaField) {
        for (JamaFieldsToFieldConverter converter : getConverters()) {
            if (converter.canConvert(jamaField)) {
                return converter;
            }
        }
        return null;
    }

    /**
     * Static utility; not meant to be instantiated.
     */
    private JamaFieldConverterProvider() {
    }

    /**
     * Test if a field is completely supported at the moment.
     * 
     * @param field
     * @return
     */
    public static boolean isSupported(@Nullable JamaField field) {
        // Null fields count as unsupported instead of throwing.
        if (field == null) {
            return false;
        }
        return getConverter(field) != null;
    }
}
