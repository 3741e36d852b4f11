/*
 * Declares the fields a new PPM Pro worklog must supply: hours, date and user. Each is built from
 * the shared builders without readOnly, so all three stay writable when a worklog is created.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

/**
 * PPM Pro connector implementation of the worklog creation schema operation.
 */
public class PpmProWorklogCreationSchema extends DefineArtifactWorklogCreationSchemaOperation {

	/**
	 * Duration precision is constrained to one minute by the shared builder.
	 */
	public static final Field<Duration> ENTRY_HOURS = PpmProWorklogFieldBuilders.entryHours().create();
	public static final Field<Date> ENTRY_DATE = PpmProWorklogFieldBuilders.entryDate().create();
	public static final Field<PersonHandle> USER = PpmProWorklogFieldBuilders.user().create();

}
