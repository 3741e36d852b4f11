/*
 * Unchecked base for script errors. It keeps the failing model and the raw error text, and builds
 * its message by prefixing that text with the model's name.
 */
package com.selvovo.hub.scripting.exceptions;

import com.selvovo.hub.scripting.ScriptModel;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ScriptException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final ScriptModel model;
	private final String scriptError;

	protected ScriptException(ScriptModel model, String message, @Nullable Throwable cause) {
		super(createMessage(model, message), cause);
		this.model = model;
		this.scriptError = message;
	}

	protected ScriptException(ScriptModel model, String message) {
		super(createMessage(model, message));
		this.model = model;
		this.scriptError = message;
	}

	public ScriptModel getScriptModel() {
		return model;
	}

	public String getScriptError() {
		return scriptError;
	}

	private static String createMessage(ScriptModel model, String message) {
		// The doubled quotes give literal single quotes in MessageFormat: for a model named "calc"
		// and the message "bad input", the result is "Error in extension 'calc': bad input".
		return MessageFormat.format("Error in extension ''{0}'': {1}", model.getName(), message);
	}
}
