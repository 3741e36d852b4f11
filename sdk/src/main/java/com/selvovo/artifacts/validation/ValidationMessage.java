package com.selvovo.artifacts.validation;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.Status;
import com.selvovo.artifacts.Status.Severity;
import com.selvovo.artifacts.schema.Field;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * One finding of a validation: its severity, text, the exception behind it (if any) and the fields
 * it concerns (possibly none).
 */
public class ValidationMessage implements Status {

	private final Severity severity;

	private final String message;

	private final @Nullable Throwable exception;

	private final List<Field<?>> fields;

	/**
	 * Severity and message are required. The field list is copied, so later changes to the
	 * caller's list do not show here. Guava rejects null elements, and an empty list means no
	 * field.
	 */
	ValidationMessage(Severity severity, String message, @Nullable Throwable exception, List<Field<?>> fields) {
		this.severity = Preconditions.checkNotNull(severity);
		this.message = Preconditions.checkNotNull(message, "Must provide a message");
		this.exception = exception;
		this.fields = ImmutableList.copyOf(fields);
	}

	@Override
	public Severity getSeverity() {
		return severity;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public @Nullable Throwable getException() {
		return exception;
	}

	public List<Field<?>> getFields() {
		return fields;
	}

	@Override
	public String toString() {
		// The exception and fields are left out of this text.
		return MoreObjects.toStringHelper(ValidationMessage.class).add("severity", severity).add("message", message)
				.toString();
	}
}
