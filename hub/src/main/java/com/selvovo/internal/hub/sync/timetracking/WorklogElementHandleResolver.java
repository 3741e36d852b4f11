/*
 * Turns an element handle back into its worklog by casting the handle's id, which the matching
 * provider sets to the worklog itself, so no lookup happens.
 */
package com.selvovo.internal.hub.sync.timetracking;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;

import org.springframework.stereotype.Component;

/**
 * Resolves Worklog ElementHandles.
 * 
 * @see ElementHandle
 */
@Component
public class WorklogElementHandleResolver extends ElementHandleResolver<Worklog> {

	protected WorklogElementHandleResolver() {
		super(Worklog.class);
	}

	@Override
	public Worklog resolve(ElementHandle handle) throws NotFoundException {
		Preconditions.checkNotNull(handle);

		// A handle whose id is not a Worklog throws ClassCastException here, not
		// NotFoundException.
		return Worklog.class.cast(handle.getId());
	}
}
