package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.DateFieldBuilder;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.DurationFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.clarizen.convert.fields.ClarizenDateFieldConverter;

import java.util.concurrent.TimeUnit;

/**
 * We provide some worklog field builders that are used everywhere, and could benefit from one single place of
 * (constraint) definition.
 */
public class ClarizenWorklogFieldBuilders {

    /** Duration must not exceed one day; minimum is 0. */
    public static DurationFieldBuilder duration() {
        // Bounds are in milliseconds: values range from 0 to 86400000 (24 h) in steps of 600 ms,
        // which is one hundredth of a minute.
        return Fields.newDurationField().mapsTo(WorklogFields.DURATION)
                // precision of 600 milliseconds
                .constrainPrecision(600L, TimeUnit.MILLISECONDS)
                // not less than 0
                .minValue(0L, TimeUnit.MILLISECONDS)
                // and not more than one day
                .maxValue(86400000L, TimeUnit.MILLISECONDS)
                // required, users have no reason to not submit this
                .required();
    }

    /**
     * External ID of the worklog entry.
     */
    public static StringFieldBuilder id() {
        // Mapped to the worklog ID but exposed under the "ExternalID" identity; it is read-only
        // and required in every schema that uses it.
        return Fields.newStringField().mapsTo(WorklogFields.ID)
                // label
                .label("External ID")
                // actual identity
                .identity("ExternalID")
                // readonly
                .readOnly()
                // required
                .required();
    }

    /**
     * Date-only field, required, and bounded by the converter's MIN_DATE and MAX_DATE, so reported
     * dates outside the range Clarizen converts are rejected.
     */
    public static DateFieldBuilder startDate() {
        return Fields.newDateField().mapsTo(WorklogFields.START)
                // label
                .label("Reported Date")
                // correct external naming
                .identity("ReportedDate")
                // required
                .required()
                // limit to the minimum supported date
                .minValue(ClarizenDateFieldConverter.MIN_DATE)
                // limit to the maximum supported date
                .maxValue(ClarizenDateFieldConverter.MAX_DATE);
    }

    /**
     * Not required; VOLATILE_WHEN_EMPTY marks an empty value as one that may still change later.
     */
    public static DefaultFieldBuilder<PersonHandle> worker() {
        return Fields.newPersonHandleField().mapsTo(WorklogFields.WORKER)
                // label is "Reported By" instead of "Worker"
                .label("Reported By")
                // actual identity
                .identity("ReportedBy")
                // Value volatile as long as it's empty as entries created by somebody else still can be changed.
                .volatility(Volatility.VOLATILE_WHEN_EMPTY);
    }

    /**
     * Read-only creator, taken from "CreatedBy".
     */
    public static DefaultFieldBuilder<PersonHandle> creator() {
        return Fields.newPersonHandleField().mapsTo(WorklogFields.CREATOR).label("Created By").identity("CreatedBy")
                // readonly
                .readOnly();
    }
}
