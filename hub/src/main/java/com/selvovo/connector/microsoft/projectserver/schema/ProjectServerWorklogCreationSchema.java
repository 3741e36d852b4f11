/*
 * Fields accepted when a worklog is created: duration, start date and worker. They come from the
 * shared builders without readOnly, so callers can set them, and all three are required.
 */
package com.selvovo.connector.microsoft.projectserver.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class ProjectServerWorklogCreationSchema extends DefineArtifactWorklogCreationSchemaOperation {

    public static final Field<Duration> DURATION = ProjectServerFieldBuilders.duration().create();

    public static final Field<Date> START = ProjectServerFieldBuilders.start().create();

    public static final Field<PersonHandle> WORKER = ProjectServerFieldBuilders.worker().create();
}
