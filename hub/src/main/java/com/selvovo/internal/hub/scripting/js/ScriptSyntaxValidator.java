package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.scripting.js.Script;

import java.text.MessageFormat;

import org.openjdk.nashorn.api.tree.Diagnostic;
import org.openjdk.nashorn.api.tree.Parser;
import org.springframework.stereotype.Component;

/**
 * Checks the syntax of a script's content as written by its author, before any instrumentation is
 * added for execution. The content is only parsed, never run.
 */
@Component
public class ScriptSyntaxValidator {

	/**
	 * The parser is given this source name, and reason strips the prefix built from it, so both
	 * must use the same name.
	 */
	private static final String SOURCE_NAME = "script";

	/**
	 * Parse errors become errors of the returned status and parser warnings become warnings; a
	 * script without content yields an error.
	 */
	public ValidationStatus validate(Script script) {
		checkNotNull(script, "Must provide script");
		ValidationStatus status = new ValidationStatus();
		String content = script.getModel().getContent();
		if (content == null) {
			status.addError("Extension has no content.");
			return status;
		}
		// A parser per call, since parsers are not documented as safe for concurrent use.
		Parser.create().parse(SOURCE_NAME, content, diagnostic -> report(status, diagnostic));
		return status;
	}

	private void report(ValidationStatus status, Diagnostic diagnostic) {
		String message = MessageFormat.format("Syntax error at line {0}, column {1}: {2}",
				String.valueOf(diagnostic.getLineNumber()), String.valueOf(diagnostic.getColumnNumber()),
				reason(diagnostic));
		if (diagnostic.getKind() == Diagnostic.Kind.ERROR) {
			status.addError(message);
		} else {
			status.addWarning(message);
		}
	}

	/**
	 * The parser's message starts with "source:line:column " and is followed by the source line with a
	 * marker; only the reason in between is kept.
	 */
	private String reason(Diagnostic diagnostic) {
		// String.valueOf turns a null message into "null" instead of throwing.
		String message = String.valueOf(diagnostic.getMessage());
		// \R matches any line break, and the limit of 2 keeps only the text before the first one.
		// e.g. "script:3:7 Expected ; but found x" followed by the marked line gives "Expected ;
		// but found x".
		String firstLine = message.split("\\R", 2)[0];
		String prefix = SOURCE_NAME + ":" + diagnostic.getLineNumber() + ":" + diagnostic.getColumnNumber() + " ";
		// When the prefix differs, the whole first line is kept rather than guessing at a cut.
		return firstLine.startsWith(prefix) ? firstLine.substring(prefix.length()) : firstLine;
	}
}
