/*
 * Declares the settings fields and assembles them into the schema used by the no-argument
 * HubSettingsBuilder constructor. The two intervals and the concurrency limit are each declared
 * twice: a public FieldTemplate that names the value, and a package-private Field that maps to
 * that template and adds bounds and a description. Only the Field versions go into the schema.
 * Change detection and full scan each combine a required repeat method choice with an interval
 * field and a cron field.
 */
package com.selvovo.hub.settings;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.concurrent.TimeUnit;

public class HubSettingsFields {

	public static final FieldTemplate<Duration> CHANGE_DETECTION_POLLING_INTERVAL = FieldTemplate
			.newFieldTemplate("change-detection-polling-interval", "Change Detection Interval");

	public static final FieldTemplate<Duration> FULL_SCAN_POLLING_INTERVAL = FieldTemplate
			.newFieldTemplate("full-scan-change-detection-polling-interval", "Full Scan Interval");

	public static final FieldTemplate<Long> INTEGRATION_MAXIMUM_CONCURRENCY = FieldTemplate
			.newFieldTemplate("integration-maximum-concurrency", "Integration Maximum Concurrency");

	/**
	 * Required, so a value must be chosen; the cron field and interval field that go with it are
	 * not marked required.
	 */
	public static final Field<ValueWithLabel> CHANGE_DETECTION_REPEAT_METHOD = Fields.newValueWithLabelField()
			.identity("change-detection-repeat-method").label("Repeat Method").required().create();

	/**
	 * The lower bound is 1 second: getAsMilliseconds() yields 1000, which is paired with
	 * TimeUnit.MILLISECONDS so that the unit matches the number.
	 */
	static final Field<Duration> CHANGE_DETECTION_POLLING_INTERVAL_FIELD = Fields.newDurationField()
			.mapsTo(CHANGE_DETECTION_POLLING_INTERVAL)
			.minValue(HubSettingsConstants.MINIMUM_CHANGE_DETECTION_POLLING_INTERVAL.getAsMilliseconds(), TimeUnit.MILLISECONDS)
			.description("Describes how often Tasktop checks repositories for changes to artifacts.").create();

	public static final Field<String> CHANGE_DETECTION_CRON_FIELD = Fields.newStringField()
			.identity("change-detection-cron").label("Change Detection Cron")
			.description(
					"Describes with Quartz cron expressions how often Tasktop checks repositories for changes to artifacts.")
			.create();

	/**
	 * Required boolean; the change description treats only a true value as disabled.
	 */
	public static final Field<Boolean> FULL_SCAN_DISABLED = Fields.newBooleanField().identity("full-scan-disabled")
			.label("Disable Full Scan")
			.required()
			.create();

	public static final Field<ValueWithLabel> FULL_SCAN_REPEAT_METHOD = Fields.newValueWithLabelField()
			.identity("full-scan-repeat-method").label("Repeat Method").required().create();

	/**
	 * Uses the change detection minimum, so full scan intervals may also be as short as 1 second,
	 * while their default in HubSettingsConstants is 24 hours.
	 */
	static final Field<Duration> FULL_SCAN_POLLING_INTERVAL_FIELD = Fields.newDurationField()
			.mapsTo(FULL_SCAN_POLLING_INTERVAL)
			.minValue(HubSettingsConstants.MINIMUM_CHANGE_DETECTION_POLLING_INTERVAL.getAsMilliseconds(), TimeUnit.MILLISECONDS)
			.description("Describes how often Tasktop will run a full scan of your repositories for changes to artifacts.")
			.create();

	public static final Field<String> FULL_SCAN_CRON_FIELD = Fields.newStringField().identity("full-scan-cron")
			.label("Full Scan Cron")
			.description(
					"Describes with Quartz cron expressions how often Tasktop will run a full scan of your repositories for changes to artifacts.")
			.create();

	/**
	 * Required, with bounds of 1 and 4096, matching a default of 10.
	 */
	static final Field<Long> INTEGRATION_MAXIMUM_CONCURRENCY_FIELD = Fields.newLongField()
			.mapsTo(INTEGRATION_MAXIMUM_CONCURRENCY).required().minValue(1).maxValue(4096)
			.description("Limits the number of events processed concurrently by each integration.")
			.create();

	public static final Field<String> INSTANCE_NAME = Fields
			.newStringField()
			.identity("environment-name")
			.label("Environment Name")
			.create();

	public static final Field<ValueWithLabel> INSTANCE_TYPE = Fields
			.newValueWithLabelField()
			.identity("environment-type")
			.label("Environment Type")
			.required()
			.create();

	/**
	 * Combines the ten Field constants into one schema; the FieldTemplate constants are not listed
	 * and are reached only through mapsTo. Each call passes the same shared static Field
	 * instances.
	 */
	Schema createSchema() {
		return Schemas.schemaWithFields(CHANGE_DETECTION_REPEAT_METHOD, CHANGE_DETECTION_POLLING_INTERVAL_FIELD,
				CHANGE_DETECTION_CRON_FIELD, FULL_SCAN_DISABLED, FULL_SCAN_REPEAT_METHOD, FULL_SCAN_POLLING_INTERVAL_FIELD,
				FULL_SCAN_CRON_FIELD, INTEGRATION_MAXIMUM_CONCURRENCY_FIELD, INSTANCE_TYPE, INSTANCE_NAME);
	}
}
