/*
 * Builds date-time fields for request fields whose component type code is the date code. The
 * last-update token maps to the modified artifact field and is made required, and the creation
 * token maps to the created field. Every other date field gets a minimum value instead. That
 * minimum is recomputed on each call: findMinimumDate converts the zoned value from
 * findMinimumZonedDateTime into a java.util.Date.
 */
package com.selvovo.connector.hp.ppm.convert.fields;

import com.google.common.annotations.VisibleForTesting;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.artifacts.spi.schema.DateTimeFieldBuilder;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.connector.hp.ppm.model.rest.RequestField;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class HpPpmRequestDateFieldConverter extends HpPpmFieldConverter {

    private static final String TIMEZONE_UTC = "UTC";

    private static final String DATE_FIELD_CODE = "7";
    private static final String REQUEST_CREATED_DATE_TOKEN = "REQ.CREATION_DATE";

    @Override
    protected boolean canConvert(RequestField field, RepositoryState repositoryState) {
        return field.getComponentTypeCode().equals(DATE_FIELD_CODE);
    }

    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(RequestField field, RepositoryState repositoryState) {
        DateTimeFieldBuilder dateFieldBuilder = Fields.<Date> newDateTimeField();

        // Only the token decides the mapping, and the two mapped fields get no minimum value.
        if (field.getToken().equals("REQ.LAST_UPDATE_DATE")) {
            dateFieldBuilder.mapsTo(ArtifactFields.MODIFIED).required();
        } else if (field.getToken().equals(REQUEST_CREATED_DATE_TOKEN)) {
            dateFieldBuilder.mapsTo(ArtifactFields.CREATED);
        } else {
            // Set minimum date and time.
            Date minDate = findMinimumDate();
            dateFieldBuilder.minValue(minDate);
        }
        return dateFieldBuilder;
    }

    private Date findMinimumDate() {
        ZonedDateTime minZonedDateTime = findMinimumZonedDateTime();
        // toInstant keeps the same moment, so the Date equals the UTC minimum whatever the default
        // time zone is.
        return Date.from(minZonedDateTime.toInstant());
    }

    /**
     * Return the min date time.
     * <p>
     * This is one day after the Gregorian calendar cutover, in UTC.
     * 
     * @return the min date time
     */
    @VisibleForTesting
    ZonedDateTime findMinimumZonedDateTime() {
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone(TIMEZONE_UTC));

        Date gregorianChange = calendar.getGregorianChange();
        ZonedDateTime initialInstant = ZonedDateTime.ofInstant(gregorianChange.toInstant(), ZoneId.of(TIMEZONE_UTC));
        // Adding the day in the UTC zone makes it exactly 24 hours later, since UTC has no offset
        // changes.
        return initialInstant.plusDays(1);
    }

}
