package com.selvovo.artifacts.spi.schema;

import com.selvovo.artifacts.schema.FieldConstraint;
import com.selvovo.artifacts.types.Worklog;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Builds fields of the worklogs of an artifact.
 */
public class WorklogsFieldBuilder extends FieldBuilder<List<Worklog>, WorklogsFieldBuilder> {

	static final FieldConstraint<TimeUnit> GRANULARITY = FieldConstraint.create("worklog.granularity");

	@SuppressWarnings({ "unchecked", "rawtypes" })
	WorklogsFieldBuilder() {
		// A generic type has no class literal, hence the raw cast; Worklog is passed separately.
		super((Class) List.class, Worklog.class, false);
	}

	/**
	 * Worklogs are recorded per the given unit, for example per day.
	 */
	public WorklogsFieldBuilder granularity(TimeUnit granularity) {
		// Stored as given, for example TimeUnit.DAYS for worklogs recorded per day.
		return constraint(GRANULARITY, granularity);
	}
}
