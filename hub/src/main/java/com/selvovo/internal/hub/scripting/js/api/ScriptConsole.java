/*
 * Exposed to scripts as console: log writes each message at info level to a shared scripting
 * logger, prefixed with the running script's name.
 */
package com.selvovo.internal.hub.scripting.js.api;

import com.google.common.base.Preconditions;
import com.selvovo.hub.scripting.ScriptModel;

import java.text.MessageFormat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptConsole {
	private static final String SCRIPTING_LOGGER_NAME = "com.selvovo.services.scripting";
	private final Logger logger;
	private final ScriptModel scriptModel;

	public ScriptConsole(ScriptModel scriptModel) {
		this(LoggerFactory.getLogger(SCRIPTING_LOGGER_NAME), scriptModel);
	}

	ScriptConsole(Logger logger, ScriptModel scriptModel) {
		this.logger = Preconditions.checkNotNull(logger);
		this.scriptModel = Preconditions.checkNotNull(scriptModel);
	}

	public void log(Object message) {
		// Example: script "sync" logging "done" gives "sync: done". MessageFormat formats numbers
		// by locale, so 1234 may appear as "1,234".
		logger.info(MessageFormat.format("{0}: {1}", scriptModel.getName(), message));
	}
}
