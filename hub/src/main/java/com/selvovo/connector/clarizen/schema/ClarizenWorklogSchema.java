/*
 * Declares the worklog fields read back from Clarizen, reusing the builders shared with the
 * creation schema. ID, worker and creator are read-only here.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class ClarizenWorklogSchema extends DefineArtifactWorklogSchemaOperation {
    /**
     * External ID under the ExternalID identity; required and read-only from the builder.
     */
    public static final Field<String> ID = ClarizenWorklogFieldBuilders.id().create();

    public static final Field<Duration> DURATION = ClarizenWorklogFieldBuilders.duration().create();

    /**
     * Reported date, required and bounded by the minimum and maximum dates of
     * ClarizenDateFieldConverter.
     */
    public static final Field<Date> DATE = ClarizenWorklogFieldBuilders.startDate().create();

    /**
     * readOnly is added on top of the shared worker builder, so the reporter cannot be written
     * through this schema.
     */
    public static final Field<PersonHandle> WORKER = ClarizenWorklogFieldBuilders.worker().readOnly().create();

    // TODO any constraints on updating creator?
    public static final Field<PersonHandle> CREATOR = ClarizenWorklogFieldBuilders.creator().create();
}
