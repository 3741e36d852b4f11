/*
 * Turns request fields described by the server into schema fields. The static converter array is
 * tried in order, and the first subclass whose canConvert accepts the field builds it. isSupported
 * only checks that some converter matches, while convert throws when none does. createField then
 * applies the settings every field shares on top of the subclass's builder: read-only, required,
 * the token as identity, and the label. Subclasses supply only the matching test and the
 * type-specific builder, and can use the list and project helpers.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

import java.text.MessageFormat;
import java.util.Collection;

import org.eclipse.jdt.annotation.Nullable;

public abstract class HpPpmFieldConverter {

    // Field tokens that are always marked read-only, whatever the server reports.
    private static final Collection<String> FORCED_READ_ONLY = ImmutableList.of("REQ.KNTA_NET_PRESENT_VALUE");

    /**
     * First match wins, so a field that two converters would accept goes to the earlier one, and
     * reordering can change a field's type.
     */
    private static final HpPpmFieldConverter[] CONVERTERS = new HpPpmFieldConverter[] {
            new HpPpmRequestStringFieldConverter(),
            new HpPpmRequestDateFieldConverter(),
            new HpPpmRequestSingleSelectFieldConverter(),
            new HpPpmBooleanFieldConverter(),
            new HpPpmRequestNumericFieldConverter(),
            new HpPpmRequestProjectLinkFieldConverter(),
            new HpPpmPersonFieldConverter()
    };

    public static boolean isSupported(@Nullable RequestField field, RepositoryState repositoryState) {
        return field == null ? false : getConverter(field, repositoryState) != null;
    }

    @Nullable
    public static Field<?> convert(RequestField field, RepositoryState repositoryState) {
        HpPpmFieldConverter converter = getConverter(field, repositoryState);
        if (converter == null) {
            // MessageFormat prints each doubled quote as a single quote, giving for example:
            // Attribute 'Cost' of type '9' is not supported.
            throw new ConnectorException(MessageFormat.format("Attribute ''{0}'' of type ''{1}'' is not supported",
                    field.getLabel(), field.getComponentTypeCode()));
        }
        return converter.createField(field, repositoryState);
    }

    @Nullable
    private static HpPpmFieldConverter getConverter(RequestField field, RepositoryState repositoryState) {
        for (HpPpmFieldConverter converter : CONVERTERS) {
            if (converter.canConvert(field, repositoryState)) {
                return converter;
            }
        }
        return null;
    }

    @Nullable
    private Field<?> createField(RequestField field, RepositoryState repositoryState) {
        FieldBuilder<?, ?> builder = createFieldBuilder(field, repositoryState);
        if (field.isReadOnly() || FORCED_READ_ONLY.contains(field.getToken())) {
            builder.readOnly();
        }
        if (field.isRequired()) {
            builder.required();
        }
        // Identity and label are set last, after the subclass builder and the read-only and
        // required flags.
        return builder.identity(field.getToken()).label(field.getLabel()).create();
    }

    /**
     * True only for component type codes "2" and "4". Calling equals on the code throws if the
     * field has no component type code.
     */
    protected boolean isListField(RequestField field) {
        return field.getComponentTypeCode().equals("2") || field.getComponentTypeCode().equals("4");
    }

    protected boolean isProjectField(RequestField field) {
        return field.getToken().equals("REQ.KNTA_MASTER_PROJ_REF");
    }

    protected abstract boolean canConvert(RequestField field, RepositoryState repositoryState);

    protected abstract FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState);
}
