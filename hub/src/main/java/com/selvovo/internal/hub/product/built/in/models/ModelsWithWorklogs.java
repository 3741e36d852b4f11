/*
 * Builds one built-in artifact model with the identity "time" whose artifact schema includes
 * TIME_ENTRIES, a list of worklogs, and a second schema with the fields of each worklog entry.
 * STATUS and WORKLOG_CHARGE_CODE each get a fixed list of options. Java runs static initializers
 * in the order they are written, so every field must be declared above TIME_MODEL. If one were
 * moved below it, it would still be null when the model is built.
 */
package com.selvovo.internal.hub.product.built.in.models;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.schema.Schemas;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.BuiltInArtifactModels;
import com.selvovo.hub.artifactmodel.EntityModelOptions;

import java.util.Date;
import java.util.List;

/**
 * Defines a built-in artifact model with worklogs.
 */
public class ModelsWithWorklogs {
	private static final Field<String> FORMATTED_ID = BuiltInModels.formattedId().create();
	private static final Field<String> SUMMARY = BuiltInModels.summary()//
			.label("Title/Summary") //
			.create();
	private static final Field<RichText> DESCRIPTION = BuiltInModels.description().create();
	private static final Field<PersonHandle> ASSIGNEE = BuiltInModels.assignee().create();
	private static final Field<ValueWithLabel> STATUS = BuiltInModels.status().create();
	private static final Options STATUS_OPTIONS = BuiltInModels.createOptions("New", "In Progress", "Done");
	private static final Field<ArtifactLink> PARENT = BuiltInModels.parent().create();

	/**
	 * This field holds the list of worklogs on an artifact. The fields inside each Worklog entry
	 * are declared separately below and grouped in the second schema of TIME_MODEL.
	 */
	private static final Field<List<Worklog>> TIME_ENTRIES = BuiltInModels.worklogs().create();
	private static final Field<Duration> WORKLOG_DURATION = BuiltInModels.worklogDuration().create();
	private static final Field<String> WORKLOG_ID = BuiltInModels.worklogId().create();
	private static final Field<Date> WORKLOG_START_DATE = BuiltInModels.worklogStartDate().create();
	private static final Field<PersonHandle> WORKLOG_WORKER = BuiltInModels.worklogWorker().create();
	private static final Field<ValueWithLabel> WORKLOG_CHARGE_CODE = BuiltInModels.worklogChargeCode() //
			.label("Time Category") //
			.create();
	private static final Options WORKLOG_CHARGE_CODE_OPTIONS = BuiltInModels.createOptions(
			"Standard Time", "Overtime", "Vacation");

	/**
	 * The first schema and options pair covers the artifact's own fields. The second pair covers
	 * each worklog entry. Options are keyed by the same Field instance that appears in the
	 * matching schema.
	 */
	private static final ArtifactModel TIME_MODEL = BuiltInModels.createArtifactModelWithWorklogs("time", "Time",
			Schemas.schemaWithFields(
					FORMATTED_ID,
					SUMMARY,
					DESCRIPTION,
					ASSIGNEE,
					STATUS,
					PARENT,
					TIME_ENTRIES),
			EntityModelOptions.create(ImmutableMap.of((Field) STATUS, STATUS_OPTIONS)),
			Schemas.schemaWithFields(
					WORKLOG_DURATION,
					WORKLOG_ID,
					WORKLOG_START_DATE,
					WORKLOG_WORKER,
					WORKLOG_CHARGE_CODE),
			EntityModelOptions.create(ImmutableMap.of((Field) WORKLOG_CHARGE_CODE, WORKLOG_CHARGE_CODE_OPTIONS)));

	/**
	 * Every call wraps the same TIME_MODEL instance, which is built once when the class loads.
	 */
	public static BuiltInArtifactModels create() {
		return BuiltInModels.createModel(TIME_MODEL);
	}

	/**
	 * The private constructor blocks instances, because the class only holds static definitions.
	 */
	private ModelsWithWorklogs() {
	}

}
