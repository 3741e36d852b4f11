package com.selvovo.connector.aha.schema;

import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.aha.predicate.AhaIsFeaturePredicate;

import java.util.Date;

/**
 * Schema of features: the shared fields, then release, workflow kind, assignee, dates, progress
 * and estimates.
 */
@ConditionalOperation(AhaIsFeaturePredicate.class)
public class AhaFeatureArtifactSchema extends AhaAbstractArtifactSchema {

	/**
	 * Features are created under their release.
	 */
	public static final Field<ValueWithLabel> RELEASE = Fields.newValueWithLabelField()
			.mapsTo(AhaFieldTemplates.RELEASE).required().create();

	public static final Field<ValueWithLabel> KIND = Fields.newValueWithLabelField().mapsTo(AhaFieldTemplates.KIND)
			.create();

	public static final Field<PersonHandle> ASSIGNEE = Fields.newPersonHandleField().mapsTo(ArtifactFields.ASSIGNEE)
			.identity("assigned_to_user").label("Assigned To").create();

	/**
	 * Both dates are limited to the AhaFieldBuilders range, from 1900-01-01 to 9999-12-31.
	 */
	public static final Field<Date> START_DATE = Fields.newDateField().identity("start_date").label("Start Date")
			.minValue(AhaFieldBuilders.MIN_DATE).maxValue(AhaFieldBuilders.MAX_DATE).create();

	public static final Field<Date> DUE_DATE = Fields.newDateField().mapsTo(ArtifactFields.DUE).identity("due_date")
			.label("Due Date").minValue(AhaFieldBuilders.MIN_DATE).maxValue(AhaFieldBuilders.MAX_DATE).create();

	/**
	 * Read as the plain option key, for example "progress_manual".
	 */
	public static final Field<ValueWithLabel> PROGRESS_SOURCE = Fields.newValueWithLabelField()
			.mapsTo(AhaFieldTemplates.PROGRESS_SOURCE).create();

	/**
	 * A percentage, from 0 to 100 inclusive.
	 */
	public static final Field<Long> PROGRESS = Fields.newLongField().identity("progress").label("Progress")
			.minValue(0L).maxValue(100L).create();

	/**
	 * Estimates are in minutes; they are written without the "feature_only_" prefix.
	 */
	public static final Field<Long> ORIGINAL_ESTIMATE = Fields.newLongField().identity("feature_only_original_estimate")
			.label("Original Estimate").create();

	/**
	 * Also in minutes: 90 means an hour and a half. The value is read under this prefixed identity
	 * and written as "remaining_estimate".
	 */
	public static final Field<Long> REMAINING_ESTIMATE = Fields.newLongField()
			.identity("feature_only_remaining_estimate").label("Remaining Estimate").create();

	public static final Field<Long> WORK_DONE = Fields.newLongField().identity("feature_only_work_done")
			.label("Work Done").create();
}
