/*
 * Script error for a script that is judged invalid; unlike the other subclasses, it can be built
 * with or without a cause.
 */
package com.selvovo.hub.scripting.exceptions;

import com.selvovo.hub.scripting.ScriptModel;

import org.eclipse.jdt.annotation.Nullable;

public class InvalidScriptException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public InvalidScriptException(ScriptModel model, String message, @Nullable Throwable cause) {
		super(model, message, cause);
	}

	public InvalidScriptException(ScriptModel model, String message) {
		super(model, message);
	}

}
