/*
 * Fields of an existing worklog, reusing the shared builders but adding readOnly to start and
 * worker, so of the three shared fields only duration stays writable. The ID is required and
 * read-only.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class ProjectServerWorklogSchema extends DefineArtifactWorklogSchemaOperation {
    /**
     * Maps to the general worklog ID, not the connector's Id template.
     */
    public static final Field<String> ID = Fields.newStringField().mapsTo(WorklogFields.ID).readOnly().required()
            .create();

    public static final Field<Duration> DURATION = ProjectServerFieldBuilders.duration().create();

    public static final Field<Date> START = ProjectServerFieldBuilders.start().readOnly().create();

    public static final Field<PersonHandle> WORKER = ProjectServerFieldBuilders.worker().readOnly().create();
}
