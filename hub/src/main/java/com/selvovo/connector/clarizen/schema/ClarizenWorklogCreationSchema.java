/*
 * Declares the worklog fields accepted when creating an entry. They come from the shared
 * ClarizenWorklogFieldBuilders, so duration and date carry the same constraints as in
 * ClarizenWorklogSchema.
 */
package com.selvovo.connector.clarizen.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class ClarizenWorklogCreationSchema extends DefineArtifactWorklogCreationSchemaOperation {
    /**
     * Duration runs from 0 to one day in 600 ms steps, as set by the builder.
     */
    public static final Field<Duration> DURATION = ClarizenWorklogFieldBuilders.duration().required().create();

    public static final Field<Date> DATE = ClarizenWorklogFieldBuilders.startDate().create();

    /**
     * Unlike the read schema, the worker stays writable here and is volatile while empty.
     */
    public static final Field<PersonHandle> WORKER = ClarizenWorklogFieldBuilders.worker().create();
}
