/*
 * Gives the handle framework the name ScheduledProcess, the element class and String as the id
 * type, and uses each process's own id as its handle id.
 */
package com.selvovo.internal.hub.process;

import com.selvovo.hub.context.ElementHandleProvider;
import com.selvovo.hub.process.ScheduledProcess;

import org.springframework.stereotype.Component;

@Component
class ScheduledProcessElementHandleProvider extends ElementHandleProvider<ScheduledProcess, String> {
	private static final String TYPE_NAME = "ScheduledProcess";

	ScheduledProcessElementHandleProvider() {
		super(TYPE_NAME, ScheduledProcess.class, String.class);
	}

	@Override
	protected String getId(ScheduledProcess element) {
		return element.getId();
	}

}
