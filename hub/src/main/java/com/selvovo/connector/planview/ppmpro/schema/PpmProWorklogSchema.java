/*
 * Declares the fields of an existing worklog. Hours stay editable, while date and user become
 * read-only once created. Two required, read-only string fields carry the timesheet and worklog
 * identifiers.
 */
package com.selvovo.connector.planview.ppmpro.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

/**
 * Implementation of the worklog schema operation for the PPM Pro connector.
 */
public class PpmProWorklogSchema extends DefineArtifactWorklogSchemaOperation {
	public static final Field<Duration> ENTRY_HOURS = PpmProWorklogFieldBuilders.entryHours().create();
	public static final Field<Date> ENTRY_DATE = PpmProWorklogFieldBuilders.entryDate().readOnly().create();
	public static final Field<PersonHandle> USER = PpmProWorklogFieldBuilders.user().readOnly().create();

	/**
	 * Has no mapsTo target, only the identity "timesheetId", unlike ID below, which maps to the
	 * standard worklog ID.
	 */
	public static final Field<String> TIMESHEET_ID = Fields.newStringField().label("Timesheet ID")
			.identity("timesheetId").readOnly().required().create();

	public static final Field<String> ID = Fields.newStringField().mapsTo(WorklogFields.ID).readOnly().required()
			.create();

}
