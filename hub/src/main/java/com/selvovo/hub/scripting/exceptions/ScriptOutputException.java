package com.selvovo.hub.scripting.exceptions;

import com.selvovo.hub.scripting.ScriptModel;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Script error for a problem with what a script produced.
 */
public class ScriptOutputException extends ScriptException {

	private static final long serialVersionUID = 1L;

	public ScriptOutputException(ScriptModel model, String message, @Nullable Throwable cause) {
		super(model, message, cause);
	}

}
