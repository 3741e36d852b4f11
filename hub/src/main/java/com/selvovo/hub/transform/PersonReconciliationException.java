/*
 * Unchecked error wrapping a person-reconciliation failure. Its message names the target field's
 * label when the context has one, and it appends the cause's message.
 */
package com.selvovo.hub.transform;

import com.selvovo.hub.transform.context.ValueTransformationContext;

import java.text.MessageFormat;

import lombok.NonNull;

public class PersonReconciliationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PersonReconciliationException(@NonNull Throwable cause, @NonNull ValueTransformationContext context) {
		// With a target field labelled Owner and cause message x, the message is "Person
		// reconciliation error occurred for field Owner. x"; without a field, the " for field"
		// part is empty.
		super(
				MessageFormat.format("Person reconciliation error occurred{0}. {1}",
						context.getTarget().flatMap(c -> c.getField())
								.map(f -> MessageFormat.format(" for field {0}", f.getLabel())).orElse(""),
						cause.getMessage()),
				cause);
	}
}
