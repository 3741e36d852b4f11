/*
 * Builds application errors for ScriptException and enriches their cause context with a context
 * derived from the failing script model.
 */
package com.selvovo.internal.hub.scripting;

import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorFactory;
import com.selvovo.hub.scripting.exceptions.ScriptException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ScriptExceptionApplicationErrorFactory extends ApplicationErrorFactory {

	private final HubContextService contextService;

	@Inject
	ScriptExceptionApplicationErrorFactory(HubContextService contextService) {
		super(ScriptException.class);
		this.contextService = contextService;
	}

	@Override
	protected HubContext createCauseContext(Throwable exception) {
		HubContext causeContext = super.createCauseContext(exception);
		// The exception is cast to ScriptException, the type given to the superclass constructor.
		// A context built from its script model is then merged into the base cause context with
		// union.
		return causeContext.union(contextService.create(((ScriptException) exception).getScriptModel()));
	}
}
