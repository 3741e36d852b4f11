/*
 * Defines the fields needed to create a worklog. Duration, date and worker are always present, and
 * payroll code is added when repository state requires it. The state provider is injected, so
 * injection must finish before defineSchema runs. The constants come from the
 * PlanviewWorklogFields builders without readOnly(), so the caller can set them.
 */
package com.selvovo.connector.planview.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.worklog.DefineArtifactWorklogCreationSchemaOperation;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

public class PlanviewWorklogCreationSchema extends DefineArtifactWorklogCreationSchemaOperation {
	@Inject
	private RepositoryStateProvider stateProvider;

	public final static Field<Duration> DURATION = PlanviewWorklogFields.duration().create();
	public final static Field<Date> DATE = PlanviewWorklogFields.date().create();
	public final static Field<PersonHandle> WORKER = PlanviewWorklogFields.worker().create();
	public final static Field<ValueWithLabel> PAYROLL_CODE = PlanviewWorklogFields.payrollCode().create();

	@Override
	public List<Field<?>> defineSchema(ArtifactSchemaScope context) {
		List<Field<?>> fields = new ArrayList<>();

		fields.add(DURATION);
		fields.add(DATE);
		fields.add(WORKER);

		// Checked on every call, so a change in repository state shows up in the next schema
		// built.
		if (PlanviewRepositoryStateProvider.isPayrollCodeRequired(stateProvider)) {
			fields.add(PAYROLL_CODE);
		}

		// The copy is immutable, so callers cannot change the returned schema.
		return ImmutableList.copyOf(fields);
	}

}
