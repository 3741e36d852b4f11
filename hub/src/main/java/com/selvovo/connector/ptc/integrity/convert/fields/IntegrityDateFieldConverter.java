/*
 * Converts Integrity "date" fields into date or date-time fields, each already marked read-only by
 * createFieldBuilder. The localized Modified Date field becomes a date-time field mapped to the
 * MODIFIED artifact field. Other date fields use the showDateTime flag to choose between date-time
 * and plain date, and both of those carry the lower bound.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldCreationContext;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;

/**
 * Converts IntegrityFields to DateFields
 * 
 */
class IntegrityDateFieldConverter extends IntegrityFieldsToFieldConverter {

    /**
     * Lowest value accepted for date and date-time fields.
     */
    private static final ZonedDateTime MIN_ZONE_DATE_TIME = ZonedDateTime.of(1753, 1, 2, 0, 0, 0, 0, ZoneId.of("UTC"));

    IntegrityDateFieldConverter(IntegrityFieldCreationContext context) {
        super(context);
    }

    @Override
    boolean canConvert(IntegrityWorkItem workItem) {
        return "date".equals(workItem.getType());
    }

    @Override
    FieldBuilder<?, ?> createFieldBuilder(IntegrityWorkItem workItem) {
        // The UTC constant is converted to a Date on each call. The Modified Date branch does not
        // apply this bound.
        Date minDate = Date.from(MIN_ZONE_DATE_TIME.toInstant());
        DateFieldBuilder dateFieldBuilder = Fields.newDateField().minValue(minDate);
        if (isModifiedDate(workItem)) {
            return Fields.newDateTimeField().mapsTo(ArtifactFields.MODIFIED).readOnly();
        } else {
            // An absent (null) or false showDateTime selects the plain date field; only an
            // explicit true selects date-time.
            Boolean dateTimePrecision = workItem.getBooleanValue("showDateTime");

            if (dateTimePrecision != null && dateTimePrecision) {
                return Fields.newDateTimeField().minValue(minDate).readOnly();
            } else {
                return dateFieldBuilder.readOnly();
            }
        }
    }

    private boolean isModifiedDate(IntegrityWorkItem workItem) {
        return IntegrityLocalizedFieldNames.modifiedDate(context.getRepositoryState()).equals(workItem.getName());
    }

    /**
     * Because readOnly() is already called on every builder above, enabling the read-only
     * exception only skips the base class's extra call. The field still ends up read-only.
     */
    @Override
    protected boolean supportsModificationOfRequiredPropertyForQueryLanguage() {
        return true;
    }

    @Override
    protected boolean supportsModificationOfReadOnlyPropertyForQueryLanguage() {
        return true;
    }
}
