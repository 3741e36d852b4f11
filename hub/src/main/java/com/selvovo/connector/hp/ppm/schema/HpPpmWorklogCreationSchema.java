/*
 * Declares the fields offered when creating a worklog. Resource, effort and date come unchanged
 * from HpPpmWorklogFieldBuilder, so unlike HpPpmWorklogSchema none of them is read-only here.
 */
package com.selvovo.connector.hp.ppm.schema;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;

import java.util.Date;

public class HpPpmWorklogCreationSchema extends DefineArtifactWorklogCreationSchemaOperation {

	public static final Field<PersonHandle> RESOURCE = HpPpmWorklogFieldBuilder.buildResource().create();
	public static final Field<Duration> EFFORT = HpPpmWorklogFieldBuilder.buildEffort().create();
	public static final Field<Date> DATE = HpPpmWorklogFieldBuilder.buildDate().create();

}
