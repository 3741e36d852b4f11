/*
 * Enriches mapping exceptions with readable context about where a transformation failed. Each
 * decorate variant builds a warning that names the source value or fields and the target fields by
 * their log identities. It adds that warning to the caught exception's validation status and
 * returns a new exception that carries that status and the original stack trace. The
 * constant-value variant instead builds a fresh error status, looking up a partition label through
 * the injected LabelProvider.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.mapping.exceptions.InvalidEntityMappingException;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class MappingExceptionService {

	private final LabelProvider labelProvider;

	@Inject
	MappingExceptionService(LabelProvider labelProvider) {
		// Fails at construction with NullPointerException if no label provider is injected.
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
	}

	ValidationException decorate(ValidationException e, String sourceValue, Field<?> targetField) {
		// For source value "x" and a target field whose log identity is F, the warning reads: The
		// problem occurred while transforming from value "x" to field F.
		return create(e, MessageFormat.format("The problem occurred while transforming from value \"{0}\" to field {1}.",
				sourceValue, targetField.logIdentity()));
	}

	ValidationException decorate(ValidationException e, List<Field<?>> sourceFields, List<Field<?>> targetFields) {
		// Lists are joined with ", ", so an empty list leaves an empty spot in the message.
		String sourceFieldLabels = toLabels(sourceFields);
		String targetFieldLabels = toLabels(targetFields);
		return create(
				e,
				MessageFormat.format("The problem occurred while transforming values from fields {0} to {1}.",
						sourceFieldLabels, targetFieldLabels));
	}

	/**
	 * Gives the same message as the Field-based overload but takes field descriptors; it cannot
	 * share that overload's name because both parameter lists erase to List.
	 */
	ValidationException decorateWithFieldDescriptors(ValidationException e, List<FieldDescriptor<?>> sourceFields,
			List<FieldDescriptor<?>> targetFields) {
		String sourceFieldLabels = toLabelsFromFieldDescriptors(sourceFields);
		String targetFieldLabels = toLabelsFromFieldDescriptors(targetFields);
		return create(
				e,
				MessageFormat.format("The problem occurred while transforming values from fields {0} to {1}.",
						sourceFieldLabels, targetFieldLabels));
	}

	InvalidEntityMappingException decorate(InvalidEntityMappingException exception, List<Field<?>> targetFields,
			HubContext participantContext) {
		// The contexts are merged with union, so the rethrown exception carries both its own
		// context and the caller's participant context.
		HubContext newContext = exception.getParticipantContext().union(participantContext);

		ValidationStatus status = exception.getValidationStatus();
		String targetFieldLabels = toLabels(targetFields);
		status.addWarning(MessageFormat.format("The problem occurred while populating field {0}.", targetFieldLabels));

		InvalidEntityMappingException decoratedException = new InvalidEntityMappingException(status, newContext);
		// Copying the stack trace keeps it pointing at the original failure instead of at this
		// decorator.
		decoratedException.setStackTrace(exception.getStackTrace());

		return decoratedException;
	}

	Supplier<InvalidEntityMappingException> noConstantValueMatchExceptionSupplier(
			Optional<CollectionPartition> partition) {
		// The exception is only built when the supplier is called, for example by
		// Optional.orElseThrow, so no label lookup happens on the success path.
		return () -> createNoConstantValueMatchException(partition);
	}

	private InvalidEntityMappingException createNoConstantValueMatchException(Optional<CollectionPartition> partition) {
		ValidationStatus status = new ValidationStatus();
		if (partition.isPresent()) {
			status.addError(MessageFormat.format("Project {0} has no constant value mapping.",
					labelProvider.getLabel(partition.get())));
		} else {
			status.addError("No constant value mapping is provided.");
		}
		return new InvalidEntityMappingException(status, HubContext.empty());
	}

	private String toLabels(List<Field<?>> fields) {
		return fields.stream().map(f -> f.logIdentity()).collect(Collectors.joining(", "));
	}

	private String toLabelsFromFieldDescriptors(List<FieldDescriptor<?>> fields) {
		return fields.stream().map(f -> f.logIdentity()).collect(Collectors.joining(", "));
	}

	private ValidationException create(ValidationException e, String warningMessage) {
		ValidationStatus validationStatus = e.getValidationStatus();
		validationStatus.addWarning(warningMessage);

		ValidationException decoratedException = new ValidationException(validationStatus);
		decoratedException.setStackTrace(e.getStackTrace());

		return decoratedException;
	}

}
