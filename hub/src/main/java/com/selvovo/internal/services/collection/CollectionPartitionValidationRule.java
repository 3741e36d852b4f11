/*
 * Validates a collection partition's options and turns any failure into a single application error
 * whose type is chosen from the fields named in the validation messages. validate runs the
 * partition's own option check, then getErrorType picks the most specific type: outdated options
 * first, then errors that project reconciliation can address, and otherwise a generic
 * invalid-options type. The field inspection reads the partition's current attribute values and
 * the options the partition service lists for each field. An empty list means the partition
 * passed.
 */
package com.selvovo.internal.services.collection;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.validation.ValidationMessage;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.collection.CollectionPartition;
import com.selvovo.hub.collection.CollectionPartitionService;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.configuration.validation.Scheduled;
import com.selvovo.hub.configuration.validation.ValidationRule;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
@Scheduled
class CollectionPartitionValidationRule extends ValidationRule<CollectionPartition> {
	private final HubContextService contextService;
	private final CollectionPartitionService collectionPartitionService;
	private final ProjectReconciliationService reconciliationService;
	private final RepositoryCollectionService repositoryCollectionService;
	private final CollectionPartitionValidationErrorPredicates collectionPartitionValidationErrorPredicates;

	@Inject
	CollectionPartitionValidationRule(HubContextService contextService, CollectionPartitionService collectionPartitionService,
			ProjectReconciliationService reconciliationService,
			RepositoryCollectionService repositoryCollectionService, CollectionPartitionValidationErrorPredicates collectionPartitionValidationErrorPredicates) {
		this.contextService = contextService;
		this.collectionPartitionService = collectionPartitionService;
		this.reconciliationService = reconciliationService;
		this.repositoryCollectionService = repositoryCollectionService;
		this.collectionPartitionValidationErrorPredicates = collectionPartitionValidationErrorPredicates;
	}

	@Override
	public List<ApplicationError> validate(CollectionPartition collectionPartition) {
		Preconditions.checkNotNull(collectionPartition, "Must provide a collectionPartition");

		ValidationStatus status = null;
		try {
			// A ConnectorException is turned into an error status carrying its message, so a
			// connector failure is reported as a validation error instead of propagating out of
			// validate.
			status = collectionPartition.validateOptions(collectionPartitionService);
		} catch (ConnectorException exception) {
			status = new ValidationStatus();
			status.addError(exception.getMessage(), exception);
		}

		if (status.isError()) {
			ApplicationError error = ApplicationError.fromValidationStatus(getErrorType(status, collectionPartition), status)
					.causeContext(contextService.create(collectionPartition))
					.create();
			// getErrorType only returns the three types held in
			// CollectionPartitionValidationErrorPredicates, so this check holds while both lists
			// stay in step; a new type added to one but not the other makes validate throw
			// IllegalStateException.
			Preconditions.checkState(collectionPartitionValidationErrorPredicates.isInvalidCollectionPartitionError(error), "Must return an invalid collection partion error");

			return ImmutableList.of(error);
		}

		return ImmutableList.of();
	}

	/**
	 * The order decides overlapping cases: an error whose fields are all outdated is classed as
	 * outdated even when project reconciliation could also address it.
	 */
	private ApplicationErrorType getErrorType(ValidationStatus status, CollectionPartition collectionPartition) {
		if (affectedFieldsOutdated(status, collectionPartition)) {
			return ApplicationErrorType.OUTDATED_COLLECTION_PARTITION_OPTIONS;
		}

		if (isErrorAddressableUsingProjectReconciliation(collectionPartition, status)) {
			return ApplicationErrorType.COLLECTION_PARTITION_PROJECT_NEEDS_RECONCILIATION;
		}

		return ApplicationErrorType.COLLECTION_PARTITION_INVALID_OPTIONS;
	}

	private boolean isErrorAddressableUsingProjectReconciliation(CollectionPartition collectionPartition, ValidationStatus status) {
		// All three must hold: the reconciliation service supports the partition, every affected
		// field relates to the project, and the partition has an enclosing repository collection.
		return reconciliationService.supportsProjectReconciliation(collectionPartition) && onlyProjectFieldsAreAffected(collectionPartition, status)
				&& repositoryCollectionService.findEnclosingCollection(collectionPartition.getId()).isPresent();
	}

	private boolean onlyProjectFieldsAreAffected(CollectionPartition collectionPartition, ValidationStatus status) {
		Schema schema = collectionPartition.getSchema();
		// allMatch on an empty field list is true, so an error whose messages name no fields
		// passes this test.
		return listFields(status).stream().allMatch(f -> isProjectRelated(schema, f));
	}

	private boolean isProjectRelated(Schema schema, Field<?> field) {
		// A field counts when it is the standard project field itself, or when any field the
		// schema reports as dependent on it is the project field.
		return isProject(field) || schema.findDependentFields(field).stream().anyMatch(this::isProject);
	}

	private boolean isProject(Field<?> field) {
		return FieldPredicates.standardField(StandardFields.PROJECT).accept(field);
	}

	private boolean affectedFieldsOutdated(ValidationStatus status, CollectionPartition collectionPartition) {
		List<Field<?>> affectedFields = listFields(status);
		// Without this guard, allMatch on an empty list would return true and class every
		// field-less error as outdated.
		if (affectedFields.isEmpty()) {
			return false;
		}

		return affectedFields.stream().allMatch(f -> fieldValuesOutdated(collectionPartition, f));
	}

	private List<Field<?>> listFields(ValidationStatus status) {
		// Fields from all messages are flattened without removing duplicates; a field named twice
		// is simply checked twice.
		return status.getMessages().stream().map(ValidationMessage::getFields).flatMap(Collection::stream).collect(Collectors.toList());
	}

	private boolean fieldValuesOutdated(CollectionPartition collectionPartition, Field<?> field) {
		// Every current value must have an outdated counterpart among the options. Example: a
		// value with id 7 and label Alpha is outdated when an option also has id 7 and label Alpha
		// but is not equal to it. A field with no values yields an empty list and so counts as
		// outdated.
		return getValues(collectionPartition, field).stream().allMatch(
				value -> findNotEqualValueWithMatchingIdAndLabel(value, collectionPartition, field).isPresent());
	}

	private Optional<ValueWithLabel> findNotEqualValueWithMatchingIdAndLabel(ValueWithLabel value, CollectionPartition collectionPartition, Field<?> field) {
		// The options are listed afresh for each value, so a multi-value field with three values
		// makes three listOptions calls.
		return collectionPartitionService.listOptions(collectionPartition, field)
				.stream()
				.filter(v -> v.getId().equals(value.getId()) && v.getLabel().equals(value.getLabel()) )
				.filter(v -> !v.equals(value))
				.findFirst();
	}

	private List<ValueWithLabel> getValues(CollectionPartition collectionPartition, Field<?> field) {
		// Empty attributes and fields not holding ValueWithLabel contribute no values.
		if(collectionPartition.isAttributeEmpty(field) || !FieldPredicates.ofType(ValueWithLabel.class).test(field)) {
			return ImmutableList.of();
		}

		if (field.isMultiValue()) {
			// Multi-value fields hold a list of values; single-value fields are wrapped in a
			// one-element list below.
			return (List<ValueWithLabel>)  collectionPartition.getAttributeChecked(field);
		}

		return ImmutableList.of((ValueWithLabel) collectionPartition.getAttribute(field));

	}
}
