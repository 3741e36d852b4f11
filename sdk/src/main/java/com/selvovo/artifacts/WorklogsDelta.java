package com.selvovo.artifacts;

import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.Worklog;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The worklogs added, changed, removed and reordered, told apart by their worklog id.
 */
public class WorklogsDelta extends EntityListChanges<Worklog> {

	public WorklogsDelta(@Nullable List<Worklog> newValues, @Nullable List<Worklog> oldValues) {
		// Worklogs are matched by WORKLOG_ID; those without one are matched by values. Null lists
		// count as empty.
		super(newValues, oldValues, StandardFields.WORKLOG_ID);
	}
}
