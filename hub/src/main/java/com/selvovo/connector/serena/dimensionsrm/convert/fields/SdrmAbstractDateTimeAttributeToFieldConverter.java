/*
 * Shared base for the date and date-time converters. Both accept only the DATE attribute type and
 * are then filtered further by the attribute's format template through a subclass check. It
 * supplies min and max bounds from the format, falling back to fixed defaults when a bound is
 * empty, and parses bound strings with the converter's time zone. It also maps the modified and
 * creation-time attributes onto the common artifact fields.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.serena.dimensionsrm.convert.values.SdrmStringDateConverter;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;
import com.selvovo.connector.serena.dimensionsrm.schema.SdrmFields;

import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import org.eclipse.jdt.annotation.Nullable;

public abstract class SdrmAbstractDateTimeAttributeToFieldConverter<S extends FieldBuilder<Date, S>> extends
        SdrmAbstractAttributeToFieldConverter<Date, S> {
    public static final String DATE = "DATE";

    /**
     * These defaults apply when the format gives no minimum or maximum, so editable date fields
     * always carry both bounds.
     */
    private static final Date MIN_DATE = DateTimeFieldBuilder.newIso8601DateTime("1938-01-01T00:00:00.000UTC");
    private static final Date MAX_DATE = DateTimeFieldBuilder.newIso8601DateTime("2037-12-31T23:59:59.000UTC");

    private final TimeZone timeZone;

    public SdrmAbstractDateTimeAttributeToFieldConverter(TimeZone timeZone) {
        super(DATE);
        this.timeZone = timeZone;
    }

    @Override
    public boolean canConvert(@Nullable AttributeDef attr) {
        // Both checks must pass, so a DATE attribute whose template the subclass rejects yields no
        // field from this converter.
        return super.canConvert(attr) && canConvertDateTemplate(getDateFormatTemplate(attr));
    }

    protected abstract boolean canConvertDateTemplate(@Nullable String dateFormatTemplate);

    protected void mapSpecialCases(AttributeDef input, FieldBuilder<Date, ?> fieldBuilder) {
        // Special cases
        String name = input.getName();
        if (Objects.equals(name, SdrmFields.MODIFIED.getIdentity())) {
            // The modified timestamp is forced required and read-only, whatever the attribute's
            // own flags say.
            fieldBuilder.mapsTo(ArtifactFields.MODIFIED).required().readOnly();
        } else if (Objects.equals(name, "TIME_CREATED")) {
            fieldBuilder.mapsTo(ArtifactFields.CREATED);
        }
    }

    @Nullable
    protected String getDateFormatTemplate(@Nullable AttributeDef attr) {
        return attr == null ? null : attr.getFormat().getTemplate();
    }

    protected Date getMinValue(AttributeDef attr) {
        // default min value required
        String minValue = attr.getFormat().getMinValue();
        return minValue.isEmpty() ? MIN_DATE : parseDate(attr, minValue);

    }

    protected Date getMaxValue(AttributeDef attr) {
        String maxValue = attr.getFormat().getMaxValue();
        return maxValue.isEmpty() ? MAX_DATE : parseDate(attr, maxValue);
    }

    private Date parseDate(AttributeDef attr, String dateValue) {

        // force not-null because we checked with canConvert, which must allow care for attr
        Date date = SdrmStringDateConverter.formatDate(attr.getFormat().getTemplate(), timeZone, dateValue);
        Preconditions.checkNotNull(date);
        return date;
    }
}
