package com.selvovo.artifacts.validation;

import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.schema.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The mutable outcome of a validation: a list of messages. Its severity is the highest severity of
 * its messages, {@link Severity#OK} when it has none.
 */
public class ValidationStatus implements Status {

	/**
	 * Only grows: messages are added or merged in, never removed.
	 */
	private final List<ValidationMessage> messages = new ArrayList<>();

	public static ValidationStatusBuilder builder() {
		return new ValidationStatusBuilder();
	}

	/**
	 * The null exception selects the overload below. With no fields, the message concerns none.
	 */
	public void addError(String message, Field<?>... fields) {
		addError(message, null, fields);
	}

	public void addError(String message, @Nullable Throwable exception, Field<?>... fields) {
		// Arrays.asList only wraps the varargs array; ValidationMessage copies it.
		messages.add(new ValidationMessage(Severity.ERROR, message, exception, Arrays.asList(fields)));
	}

	public void addWarning(String message) {
		messages.add(new ValidationMessage(Severity.WARNING, message, null, Collections.emptyList()));
	}

	/**
	 * Adds all messages of the other status to this one.
	 */
	public void merge(ValidationStatus other) {
		// The message objects are shared, not copied. Merging a status into itself doubles its
		// messages.
		messages.addAll(other.messages);
	}

	/**
	 * Same as {@link #merge(ValidationStatus)}.
	 */
	public void add(ValidationStatus other) {
		merge(other);
	}

	public List<ValidationMessage> getMessages() {
		return Collections.unmodifiableList(messages);
	}

	@Override
	public Severity getSeverity() {
		// Starting at OK makes an empty status report OK. For example, WARNING then ERROR gives
		// ERROR, and on a tie the first one found stays.
		Severity severity = Severity.OK;
		for (ValidationMessage message : messages) {
			if (message.getSeverity().isMoreSevereThan(severity)) {
				severity = message.getSeverity();
			}
		}
		return severity;
	}

	public boolean isError() {
		return getSeverity() == Severity.ERROR;
	}

	/**
	 * The texts of all messages, one per line; empty if there are none.
	 */
	@Override
	public String getMessage() {
		// Messages "a" and "b" give "a\nb", with no trailing newline.
		return messages.stream().map(ValidationMessage::getMessage).collect(Collectors.joining("\n"));
	}

	/**
	 * The exception of the first message that has one.
	 */
	public @Nullable Throwable getException() {
		// Later exceptions are not returned here; they are still reachable through getMessages().
		for (ValidationMessage message : messages) {
			if (message.getException() != null) {
				return message.getException();
			}
		}
		return null;
	}

	@Override
	public String toString() {
		return getSeverity() + ": " + getMessage();
	}
}
