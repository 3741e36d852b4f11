/*
 * Checks the twinless-update settings of every collection pair in an integration and returns the
 * problems as a list of errors instead of throwing. For each pair that has a twinless update, it
 * loads the target collection and that collection's artifact model. It then checks comment support
 * and visibility, checks that each constant mapping targets a field of the model, and checks that
 * constant values are valid options for option fields. A collection without a model yields one
 * error and skips the other checks for that pair. Every error has the same error type and carries
 * the integration, and sometimes the collection, as context.
 */
package com.selvovo.internal.services.integration;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.collection.RepositoryCollectionService;
import com.selvovo.hub.collection.artifacts.RepositoryCollectionCapabilitiesService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationError;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.CommentFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.TwinlessUpdate;
import com.selvovo.hub.integration.TwinlessUpdateComment;
import com.selvovo.hub.mapping.ConstantValue;
import com.selvovo.hub.mapping.ConstantValueMapping;
import com.selvovo.internal.services.error.ApplicationErrorType;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class IntegrationTwinlessUpdateValidator {

	private final RepositoryCollectionService repositoryCollectionService;
	private final RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService;
	private final ArtifactModelService artifactModelService;
	private final HubContextService contextService;
	private final LabelProvider labelProvider;

	@Inject
	IntegrationTwinlessUpdateValidator(RepositoryCollectionService repositoryCollectionService,
			RepositoryCollectionCapabilitiesService repositoryCollectionCapabilitiesService,
			ArtifactModelService artifactModelService, HubContextService contextService, LabelProvider labelProvider) {
		this.repositoryCollectionService = repositoryCollectionService;
		this.repositoryCollectionCapabilitiesService = repositoryCollectionCapabilitiesService;
		this.artifactModelService = artifactModelService;
		this.contextService = contextService;
		this.labelProvider = labelProvider;
	}

	/**
	 * Flattens the per-pair lists in pair order. The result is empty when no pair has a twinless
	 * update or all checks pass.
	 */
	public List<ApplicationError> validate(Integration integration) {
		return integration.getCollectionPairs().stream()
				.map(pair -> validate(integration, pair))
				.flatMap(List::stream)
				.collect(Collectors.toList());
	}

	/**
	 * Pairs without a twinless update add nothing, and their target collection is never retrieved.
	 */
	private List<ApplicationError> validate(Integration integration, CollectionPair pair) {
		Optional<TwinlessUpdate> twinlessUpdate = pair.getTwinlessUpdate();
		if (!twinlessUpdate.isPresent()) {
			return ImmutableList.of();
		}
		return validate(integration, twinlessUpdate.get(),
				repositoryCollectionService.retrieve(pair.getTargetCollectionId()));
	}

	private List<ApplicationError> validate(Integration integration, TwinlessUpdate twinlessUpdate,
			RepositoryCollection targetCollection) {

		String modelId = targetCollection.getArtifactModelId();
		// Without a model id there is nothing to resolve fields against, so only this one error is
		// returned, and the comment check is skipped as well.
		if (modelId == null) {
			return ImmutableList.of(
					createError(MessageFormat.format("Collection \"{0}\" must have a model.",
							labelProvider.getLabel(targetCollection)), integration, targetCollection));
		}
		ArtifactModel model = artifactModelService.retrieve(modelId);
		// The three checks all run, and their errors are appended in fixed order: comment, field
		// existence, field options.
		return ImmutableList.<ApplicationError> builder()
				.addAll(validateTwinlessUpdateComment(integration, twinlessUpdate, targetCollection))
				.addAll(validateFieldsInModel(integration, twinlessUpdate, model))
				.addAll(validateFieldOptions(integration, twinlessUpdate, model))
				.build();
	}

	private List<ApplicationError> validateTwinlessUpdateComment(Integration integration,
			TwinlessUpdate twinlessUpdate, RepositoryCollection targetCollection) {
		// Comment checks apply only when the twinless update configures a comment.
		if (twinlessUpdate.getComment().isPresent()) {
			// When comments are unsupported, only this error is returned and visibility is not
			// checked.
			if (!repositoryCollectionCapabilitiesService.supportsComments(targetCollection)) {
				return ImmutableList.of(createError(
						MessageFormat.format("Collection \"{0}\" does not support comments.",
								labelProvider.getLabel(targetCollection)),
						integration, targetCollection));
			}
			return validateCommentVisibility(integration, twinlessUpdate.getComment().get(), targetCollection);
		}
		return ImmutableList.of();
	}

	private List<ApplicationError> validateCommentVisibility(Integration integration,
			TwinlessUpdateComment twinlessUpdateComment,
			RepositoryCollection targetCollection) {
		// The accepted visibility depends on the collection's capability. With visibility support
		// it must be PUBLIC or PRIVATE; without it, only UNSPECIFIED is accepted. For example,
		// UNSPECIFIED on a collection that supports visibility gives the "must be specified"
		// error.
		boolean supportsVisibility = repositoryCollectionCapabilitiesService.supportsCommentVisibility(targetCollection);
		List<CommentFlow.Visibility> validWhenSupported = ImmutableList.of(CommentFlow.Visibility.PUBLIC,
				CommentFlow.Visibility.PRIVATE);
		List<CommentFlow.Visibility> validWhenUnsupported = ImmutableList.of(CommentFlow.Visibility.UNSPECIFIED);

		if (supportsVisibility && !validWhenSupported.contains(twinlessUpdateComment.getVisibility())) {
			return ImmutableList.of(createError(
					MessageFormat.format(
							"Comment visibility must be specified for twinless update targeting collection \"{0}\".",
							labelProvider.getLabel(targetCollection)),
					integration, targetCollection));
		} else if (!supportsVisibility && !validWhenUnsupported.contains(twinlessUpdateComment.getVisibility())) {
			return ImmutableList.of(createError(
					MessageFormat.format("Collection \"{0}\" does not support comment visibility.",
							labelProvider.getLabel(targetCollection)),
					integration, targetCollection));
		}
		return ImmutableList.of();
	}

	private List<ApplicationError> validateFieldsInModel(Integration integration, TwinlessUpdate twinlessUpdate,
			ArtifactModel model) {
		// Adds one error per constant mapping whose target field cannot be resolved. A field
		// mapped twice is reported twice.
		return twinlessUpdate.getConstantMappings().stream()
				.map(ConstantValueMapping::getTarget)
				.map(field -> validateFieldIsInModel(integration, field, model))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

	private Optional<ApplicationError> validateFieldIsInModel(Integration integration, FieldDescriptor<?> field,
			ArtifactModel model) {
		// The field is resolved against the model's working copy; an empty result means the model
		// has no such field.
		if (!field.resolveWithin(model.createWorkingCopy()).isPresent()) {
			return Optional.of(createError(
					MessageFormat.format("Field \"{0}\" does not exist within the model \"{1}\".",
							field.getLabel(), labelProvider.getLabel(model)),
					integration));
		}
		return Optional.empty();
	}

	private List<ApplicationError> validateFieldOptions(Integration integration, TwinlessUpdate twinlessUpdate,
			ArtifactModel model) {
		// An unresolvable target yields no option error here, because its resolution is empty.
		// That case is reported only by validateFieldsInModel.
		return twinlessUpdate.getConstantMappings().stream()
				.map(mapping -> validateFieldOptions(integration, mapping, model))
				.flatMap(Optional::stream)
				.collect(Collectors.toList());
	}

	private Optional<ApplicationError> validateFieldOptions(Integration integration, ConstantValueMapping constantMapping,
			ArtifactModel model) {
		// The field is kept only if it resolves, has options and does not accept new values.
		// Because Optional.map turns a null result into an empty Optional, returning null below
		// means "no error".
		return constantMapping.getTarget().resolveWithin(model.createWorkingCopy())
				.filter(FieldPredicates.hasOptions())
				// As the value of a field which allows new values is not fixed, option values are irrelevant
				.filter(FieldPredicates.withConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE).negate())
				.map(field -> {
					// The options are looked up in the model's schema options for the resolved
					// field, not for the descriptor.
					Options options = model.getArtifactSchemaModel().getOptions()
							.getOptions(field);
					List<String> invalidOptions = computeInvalidOptions(constantMapping, options);
					if (invalidOptions.isEmpty()) {
						return null;
					}
					return createError(MessageFormat.format(
							"The options {0} are not valid for the field \"{1}\" within the model \"{2}\".",
							invalidOptions.stream().collect(Collectors.joining(",", "\"", "\"")),
							field.getLabel(), labelProvider.getLabel(model)), integration);
				});
	}

	private List<String> computeInvalidOptions(ConstantValueMapping constantMapping,
			Options options) {
		// Gathers the labels from all constant values, removes duplicates, and keeps those with no
		// unique option value. For example, values "High" and ["High", "Foo"] give "High" and
		// "Foo", and if only "High" is an option the result is ["Foo"].
		return constantMapping.getValues().stream()
				.map(value -> getValues(value))
				.flatMap(List::stream)
				.distinct()
				.filter(label -> options.getUniqueValueByLabel(label) == null)
				.collect(Collectors.toList());
	}

	/**
	 * A single value takes precedence over a list of values. When neither is present the list is
	 * empty, so that constant can produce no invalid option.
	 */
	private List<String> getValues(ConstantValue value) {
		if (value.getValue().isPresent()) {
			return ImmutableList.of(value.getValue().get());
		}
		if (value.getValues().isPresent()) {
			return value.getValues().get();
		}
		return ImmutableList.of();
	}

	/**
	 * The context elements are passed to the context service in the order given: the integration
	 * first, then the collection when present.
	 */
	private ApplicationError createError(String message, Object... contextElements) {
		return ApplicationError.builder(ApplicationErrorType.INTEGRATION_TWINLESS_UPDATE_INVALID)
				.causeContext(contextService.create(contextElements))
				.detailMessage(message)
				.create();
	}
}
