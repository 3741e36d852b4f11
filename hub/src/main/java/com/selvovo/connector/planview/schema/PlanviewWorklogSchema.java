/*
 * Defines the schema for reading existing worklogs. It holds id, duration, date, worker and
 * integrated status, plus payroll code when repository state requires it. Every field except
 * duration is read-only. Duration reuses the creation schema's builder unchanged, so it keeps the
 * same one-minute to 24-hour limits. Integrated status maps to a connector template rather than a
 * standard worklog field. The injected state provider must be set before defineSchema is called.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class PlanviewWorklogSchema extends DefineArtifactWorklogSchemaOperation {
	@Inject
	private RepositoryStateProvider stateProvider;

	public final static Field<String> ID = Fields
			.newStringField().mapsTo(WorklogFields.ID).readOnly().required().create();
	public final static Field<Duration> DURATION = PlanviewWorklogFields.duration().create();
	/**
	 * The date builder is shared with the creation schema, and readOnly() is added only here,
	 * which works because each call returns a new builder.
	 */
	public final static Field<Date> DATE = PlanviewWorklogFields.date().readOnly()
			.create();
	@SuppressWarnings("unchecked")
	public final static Field<PersonHandle> WORKER = PlanviewWorklogFields
			.worker().readOnly().create();
	public final static Field<ValueWithLabel> INTEGRATED_STATUS = Fields
			.newValueWithLabelField().mapsTo(PlanviewFieldTemplates.INTEGRATED_STATUS).readOnly().required()
					.create();
	public final static Field<ValueWithLabel> PAYROLL_CODE = PlanviewWorklogFields
			.payrollCode().readOnly().create();

	@Override
	public List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		List<Field<?>> fields = new ArrayList<>();

		fields.add(ID);
		fields.add(DURATION);
		fields.add(DATE);
		fields.add(WORKER);
		fields.add(INTEGRATED_STATUS);

		// This uses the same check as the creation schema, so the two schemas agree on whether the
		// payroll code appears.
		if (PlanviewRepositoryStateProvider.isPayrollCodeRequired(stateProvider)) {
			fields.add(PAYROLL_CODE);
		}

		// The result is returned as an immutable copy, so callers cannot add fields.
		return ImmutableList.copyOf(fields);
	}

}
