/*
 * Registers worklogs as element handle targets under the name "Worklog", with each worklog object
 * itself serving as its handle id.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.context.ElementHandleProvider;

import org.springframework.stereotype.Component;

/**
 * Provides ElementHandles for worklogs.
 * 
 * @see ElementHandle
 */
@Component
public class WorklogElementHandleProvider extends ElementHandleProvider<Worklog, Worklog> {

	protected WorklogElementHandleProvider() {
		super("Worklog", Worklog.class, Worklog.class);
	}

	@Override
	protected Worklog getId(Worklog entity) {
		return entity;
	}
}
