package com.selvovo.hub.scripting.exceptions;

import com.selvovo.hub.scripting.ScriptModel;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Script error for a failure raised while a script runs; a cause may be attached.
 */
public class ScriptExecutionException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public ScriptExecutionException(ScriptModel model, String message, @Nullable Throwable cause) {
		super(model, message, cause);
	}

}
