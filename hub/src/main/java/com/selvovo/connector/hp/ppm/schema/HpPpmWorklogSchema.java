/*
 * Declares the fields for reading existing worklogs: a required read-only ID plus the shared
 * resource, effort and date builders. Resource and date are made read-only here.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class HpPpmWorklogSchema extends DefineArtifactWorklogSchemaOperation {

	public static final Field<String> ID = Fields.newStringField().mapsTo(WorklogFields.ID).readOnly().required()
			.create();
	public static final Field<PersonHandle> RESOURCE = HpPpmWorklogFieldBuilder.buildResource().readOnly().create();
	/**
	 * Effort is the only one of these four fields not marked read-only, so it stays editable on
	 * existing entries.
	 */
	public static final Field<Duration> EFFORT = HpPpmWorklogFieldBuilder.buildEffort().create();
	public static final Field<Date> DATE = HpPpmWorklogFieldBuilder.buildDate().readOnly().create();

}
