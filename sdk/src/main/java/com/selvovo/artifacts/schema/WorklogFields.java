package com.selvovo.artifacts.schema;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;

/**
 * The field templates of worklogs.
 */
public final class WorklogFields {

	public static final FieldTemplate<ValueWithLabel> CHARGE_CODE = FieldTemplate
			.newFieldTemplate(StandardFields.WORKLOG_CHARGE_CODE, "worklogChargeCode", "Charge Code");

	/**
	 * Reuses the artifact-level StandardFields.CREATOR, while the other templates here use
	 * worklog-specific standard fields.
	 */
	public static final FieldTemplate<PersonHandle> CREATOR = FieldTemplate
			.newFieldTemplate(StandardFields.CREATOR, "creator", "Creator");

	/**
	 * Typed with the SDK's Duration, which matches the only valid type of its standard field.
	 */
	public static final FieldTemplate<Duration> DURATION = FieldTemplate
			.newFieldTemplate(StandardFields.WORKLOG_DURATION, "worklogDuration", "Duration");

	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(StandardFields.WORKLOG_ID, "worklogId", "ID");

	public static final FieldTemplate<Date> START = FieldTemplate
			.newFieldTemplate(StandardFields.WORKLOG_START, "worklogStart", "Start");

	public static final FieldTemplate<PersonHandle> WORKER = FieldTemplate
			.newFieldTemplate(StandardFields.WORKLOG_WORKER, "worklogWorker", "Worker");

	private WorklogFields() {
	}
}
