/*
 * Rewrites script source by inserting CHECK_TIMEOUT_FUNCTION_CALL just after the opening brace of
 * each matched function definition, while loop and for loop. The rewrite runs once, when create
 * builds the instance, and the result is only read after that.
 */
package com.selvovo.internal.hub.scripting.js;

import java.text.MessageFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ExecutableScriptContent {

	private static final String CHECK_TIMEOUT_FUNCTION_CALL = "tasktop_internal_thread.checkTimeout();";

	/**
	 * A header matches only when its parameter or condition list holds no nested parentheses. The
	 * name part may be empty, so anonymous functions match too.
	 */
	private static final Pattern FUNCTION_DEFINITION = Pattern
			.compile("function\\s*[^\\s()]*\\s*\\([^()]*\\)\\s*\\{");

	private static final Pattern WHILE_LOOP = Pattern
			.compile("while\\s*\\([^()]*\\)\\s*\\{");

	private static final Pattern FOR_LOOP = Pattern
			.compile("for\\s*\\([^()]*\\)\\s*\\{");

	private final String executableContent;

	static ExecutableScriptContent create(String content) {
		return new ExecutableScriptContent(content);
	}

	private ExecutableScriptContent(String content) {
		this.executableContent = computeExecutableContent(content);
	}

	String getExecutableContent() {
		return this.executableContent;
	}

	private String computeExecutableContent(String content) {
		// Each pass reads the previous pass's output. The inserted call contains no brace, so
		// later passes never match it.
		String updated = updateFunctionDefinitions(content, FUNCTION_DEFINITION);
		updated = updateFunctionDefinitions(updated, WHILE_LOOP);
		updated = updateFunctionDefinitions(updated, FOR_LOOP);

		return updated;
	}

	private String updateFunctionDefinitions(String content, Pattern pattern) {
		StringBuffer updated = new StringBuffer();
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			// quoteReplacement keeps a dollar sign in the matched text, as in function $f() {,
			// from being read as a group reference.
			matcher.appendReplacement(updated, Matcher.quoteReplacement(appendCheckTimeout(matcher.group())));
		}

		matcher.appendTail(updated);

		return updated.toString();
	}

	private String appendCheckTimeout(String string) {
		// For example, while (i < 3) { becomes while (i < 3) { followed by a space and the call.
		return MessageFormat.format("{0} {1}", string, CHECK_TIMEOUT_FUNCTION_CALL);
	}

}
