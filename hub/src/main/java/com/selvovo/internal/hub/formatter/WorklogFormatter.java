/*
 * Builds a one-line, space-separated description of a worklog from its duration, start and worker,
 * formatting each value through the shared formatter service. Each part is added only when the
 * worklog's schema has that field and its value is non-empty, so absent parts are dropped. For
 * example, duration and worker alone give "<duration> for <worker>".
 */
package com.selvovo.internal.hub.formatter;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.formatter.ValueFormatter;
import com.selvovo.hub.formatter.ValueFormatterService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;

import org.springframework.stereotype.Component;

@Component
class WorklogFormatter extends ValueFormatter<Worklog> {

	/**
	 * The service is held behind a Provider and looked up on each format call, not once at
	 * construction.
	 */
	private final Provider<ValueFormatterService> delegate;

	@Inject
	WorklogFormatter(Provider<ValueFormatterService> delegate) {
		super(Worklog.class);
		this.delegate = delegate;
	}

	@Override
	public String format(Worklog worklog) {
		List<String> description = new ArrayList<>();

		if (worklog.getSchema().hasField(WorklogFields.DURATION) && !worklog.isAttributeEmpty(WorklogFields.DURATION)) {
			description.add(delegate.get().format(worklog.getAttributeChecked(StandardFields.WORKLOG_DURATION)));
		}
		if (worklog.getSchema().hasField(WorklogFields.START) && !worklog.isAttributeEmpty(WorklogFields.START)) {
			description.add("on");
			description.add(delegate.get().format(worklog.getAttributeChecked(StandardFields.WORKLOG_START)));
		}
		if (worklog.getSchema().hasField(WorklogFields.WORKER) && !worklog.isAttributeEmpty(WorklogFields.WORKER)) {
			description.add("for");
			description.add(delegate.get().format(worklog.getAttributeChecked(StandardFields.WORKLOG_WORKER)));
		}

		// With no parts present, this returns an empty string.
		return String.join(" ", description);
	}

}
