/*
 * Converts integration collection pairs between the REST model and the service model in both
 * directions. toCollectionPair builds a CollectionPair from a RestCollectionPair by handing each
 * part to its own converter. It uses the target collection's artifact model schema, found through
 * the collection and artifact model services, for field flows, conditional field flow lists and
 * conflict resolution. When the builder already has an id, the stored integration is read back so
 * that the existing routing, and the stored field flows for the same source and target pair, can
 * be reused. toRestCollectionPair and toRestMinimalCollectionPair go the other way, and the
 * minimal form carries only the ids, the lookup key field and the routing.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.services.rest.model.WebServicePreconditions.validate;
import static com.selvovo.services.rest.model.WebServicePreconditions.validateNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.collection.Collection;
import com.selvovo.hub.collection.CollectionService;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.CollectionPair;
import com.selvovo.hub.integration.FieldFlow;
import com.selvovo.hub.integration.Integration;
import com.selvovo.hub.integration.IntegrationBuilder;
import com.selvovo.hub.integration.IntegrationService;
import com.selvovo.hub.integration.filter.ArtifactFilter;
import com.selvovo.hub.integration.filter.WorklogFilter;
import com.selvovo.hub.integration.route.Routing;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;
import com.selvovo.hub.settings.changedetection.EffectiveChangeDetectionSettings;
import com.selvovo.services.rest.model.RestAttachmentFlow;
import com.selvovo.services.rest.model.RestCollectionPair;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestFieldFlow;
import com.selvovo.services.rest.model.RestMinimalCollectionPair;
import com.selvovo.services.rest.model.RestWorklogFilter;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.NonNull;

import org.springframework.stereotype.Component;

@Component
public class CollectionPairConverter {

	/**
	 * Services used to resolve a collection's artifact model schema and to read back the stored
	 * integration for builders that already have an id.
	 */
	private final FieldDescriptorConverter fieldDescriptorConverter;
	private final CollectionService collectionService;
	private final ArtifactModelService artifactModelService;
	private final IntegrationService integrationService;

	/**
	 * Converters for each part of a pair; both conversion directions delegate to the same
	 * instances.
	 */
	private final FieldFlowConverter fieldFlowConverter;
	private final ConditionalFieldFlowListConverter conditionalFieldFlowListConverter;
	private final RouteConverter routingConverter;
	private final AttachmentFlowConverter attachmentFlowConverter;
	private final ArtifactFilterConverter artifactFilterConverter;
	private final ChangeDetectionSettingsConverter changeDetectionSettingsConverter;
	private final TwinlessUpdateRestConverter twinlessUpdateRestConverter;
	private final CommentFlowConverter commentFlowConverter;
	private final ConflictResolutionConverter conflictResolutionConverter;

	@Inject
	CollectionPairConverter(
			CollectionService collectionService,
			ArtifactModelService artifactModelService,
			FieldDescriptorConverter fieldDescriptorConverter,
			FieldFlowConverter fieldFlowConverter,
			ConditionalFieldFlowListConverter conditionalFieldFlowListConverter,
			IntegrationService integrationService,
			RouteConverter routingConverter,
			AttachmentFlowConverter attachmentFlowConverter,
			ArtifactFilterConverter artifactFilterConverter,
			ChangeDetectionSettingsConverter changeDetectionSettingsConverter,
			TwinlessUpdateRestConverter twinlessUpdateRestConverter,
			CommentFlowConverter commentFlowConverter,
			ConflictResolutionConverter conflictResolutionConverter) {
		this.collectionService = collectionService;
		this.artifactModelService = artifactModelService;
		this.integrationService = integrationService;
		this.fieldDescriptorConverter = fieldDescriptorConverter;
		this.fieldFlowConverter = fieldFlowConverter;
		this.conditionalFieldFlowListConverter = conditionalFieldFlowListConverter;
		this.routingConverter = routingConverter;
		this.attachmentFlowConverter = attachmentFlowConverter;
		this.artifactFilterConverter = artifactFilterConverter;
		this.changeDetectionSettingsConverter = changeDetectionSettingsConverter;
		this.twinlessUpdateRestConverter = twinlessUpdateRestConverter;
		this.commentFlowConverter = commentFlowConverter;
		this.conflictResolutionConverter = conflictResolutionConverter;
	}

	/**
	 * Checks only that the pair and its two collection ids are present, producing REST validation
	 * messages. Call it before toCollectionPair, which reports missing ids only through
	 * checkNotNull. Other rules, such as worklog date order and whether stored field flows exist,
	 * are enforced later during conversion.
	 */
	public void validateRestCollectionPair(IntegrationBuilder builder, RestCollectionPair restCollectionPair) {
		validateNotNull(restCollectionPair, "Must provide a collection pair.");

		validateNotNull(restCollectionPair.getSourceCollectionId(), "Collection pair must have a sourceCollectionId.");
		validateNotNull(restCollectionPair.getTargetCollectionId(), "Collection pair must have a targetCollectionId.");
	}

	/**
	 * The order of lookups matters only for failures: the lookup key field is resolved against the
	 * source collection's schema first, so a source collection with no artifact model fails here
	 * whenever a lookup key field is given. The target schema is then looked up, possibly
	 * returning empty, and shared by the field flow, conditional field flow and conflict
	 * resolution conversions.
	 */
	public CollectionPair toCollectionPair(IntegrationBuilder integration, RestCollectionPair restCollectionPair) {
		String sourceCollectionId = checkNotNull(restCollectionPair.getSourceCollectionId());
		String targetCollectionId = checkNotNull(restCollectionPair.getTargetCollectionId());
		RestFieldDescriptor sourceLookupKeyField = restCollectionPair.getSourceLookupKeyField();
		// A missing lookup key field becomes an empty Optional and skips the source schema lookup
		// entirely.
		Optional<FieldDescriptor<?>> fieldDescriptor = sourceLookupKeyField == null ? Optional.empty() : Optional
				.of(toFieldDescriptor(sourceCollectionId, sourceLookupKeyField));

		RestAttachmentFlow attachmentFlow = restCollectionPair.getAttachmentFlow();

		Optional<ArtifactFilter> artifactFilter = artifactFilterConverter.toService(restCollectionPair
				.getArtifactFilter());

		// Empty for a new integration (builder id is null) or when the stored integration has no
		// pair with the same source and target ids. The routing converter combines this stored
		// routing with the requested one.
		Optional<Routing> originalRouting = getRoutingForPair(sourceCollectionId, targetCollectionId, integration);

		// Empty when the target collection has no artifact model id. fieldFlow then falls back to
		// stored flows only.
		Optional<Schema> targetSchema = getArtifactModelSchema(targetCollectionId);

		return CollectionPair
				.builder()
				.sourceCollectionId(sourceCollectionId)
				.targetCollectionId(targetCollectionId)
				.sourceLookupKeyField(fieldDescriptor)
				.artifactFilter(artifactFilter)
				.fieldFlow(fieldFlow(integration, targetSchema, restCollectionPair))
				.conditionalFieldFlowLists(
						conditionalFieldFlowListConverter.toService(targetCollectionId, sourceCollectionId,
								restCollectionPair.getConditionalFieldFlowLists(), targetSchema))
				.routing(routingConverter.convertRouting(restCollectionPair.getRouting(), originalRouting))
				.attachmentFlow(attachmentFlowConverter.toService(attachmentFlow))
				.changeDetectionOverride(toChangeDetectionOverride(restCollectionPair))
				.twinlessUpdate(twinlessUpdateRestConverter.toService(restCollectionPair.getTwinlessUpdate(), targetCollectionId))
				.commentFlow(commentFlowConverter.toService(restCollectionPair.getCommentFlow()))
				.conflictResolution(conflictResolutionConverter.toService(restCollectionPair.getConflictResolution(),
						targetSchema))
				.worklogFilter(toWorklogFilter(restCollectionPair))
				.create();
	}

	/**
	 * A null override in the request becomes an empty Optional rather than being passed to the
	 * settings converter.
	 */
	private Optional<ChangeDetectionOverride> toChangeDetectionOverride(
			RestCollectionPair restCollectionPair) {
		return Optional.ofNullable(restCollectionPair.getChangeDetectionOverride())
				.map(changeDetectionSettingsConverter::toModel);
	}

	/**
	 * A filter whose start and end dates are both null maps to null inside map, which yields an
	 * empty Optional, the same result as sending no filter. A filter with only one date is kept
	 * and left open on the other side.
	 */
	private Optional<WorklogFilter> toWorklogFilter(RestCollectionPair restCollectionPair) {
		return Optional.ofNullable(restCollectionPair.getWorklogFilter())
				.map(f -> {
					if (f.getStartDate() == null && f.getEndDate() == null) {
						return null;
					} else {
						WorklogFilter worklogFilter = new WorklogFilter(f.getStartDate(), f.getEndDate());
						validateWorklogFilter(worklogFilter);
						return worklogFilter;
					}
				});
	}

	/**
	 * Checks date order only when both dates are present. Equal start and end dates pass; a start
	 * date after the end date raises a validation exception.
	 */
	private void validateWorklogFilter(WorklogFilter worklogFilter) {
		Optional<LocalDate> startDate = worklogFilter.getStartDate();
		Optional<LocalDate> endDate = worklogFilter.getEndDate();

		if (startDate.isPresent() && endDate.isPresent() && startDate.get().isAfter(endDate.get())) {
			throw ValidationStatus.builder()
					.add("Worklog filter must not have a before date earlier than the after date.")
					.toException();
		}
	}

	/**
	 * The stored integration is retrieved only when the builder has an id, so new integrations
	 * never touch the integration service here.
	 */
	private Optional<Routing> getRoutingForPair(String sourceCollectionId, String targetCollectionId,
			IntegrationBuilder integration) {
		return Optional.ofNullable(integration.getId()).map(integrationService::retrieve)
				.flatMap(getRoutingForPair(sourceCollectionId, targetCollectionId));
	}

	/**
	 * Matches the first stored pair whose source and target ids both equal the requested ones and
	 * returns that pair's routing. No match, or a match without routing, gives an empty Optional.
	 */
	private Function<Integration, Optional<Routing>> getRoutingForPair(String sourceCollectionId,
			String targetCollectionId) {
		return originalIntegration -> {
			return originalIntegration
					.getCollectionPairs()
					.stream()
					.filter(
							pair -> pair.getSourceCollectionId().equals(sourceCollectionId)
							&& pair.getTargetCollectionId().equals(targetCollectionId)).findFirst()
					.flatMap(pair -> pair.getRouting());
		};
	}

	/**
	 * Produces the service field flows for the pair. A null list gives an empty list. With no
	 * target schema, every requested flow must be matched to a stored flow. With a schema, flows
	 * the converter accepts are converted, and flows marked invalid (for example read-only fields)
	 * are replaced by their stored copies. Example: three requested flows, two valid and one
	 * read-only, give two converted flows followed by one stored flow.
	 */
	private List<FieldFlow> fieldFlow(IntegrationBuilder integration, Optional<Schema> schema,
			RestCollectionPair restCollectionPair) {

		List<RestFieldFlow> fieldFlow = restCollectionPair.getFieldFlow();
		if (fieldFlow == null) {
			return ImmutableList.of();
		}

		if (!schema.isPresent()) {
			return existingFieldFlows(integration, restCollectionPair, fieldFlow);
		}

		// only include valid field flows in the add and update check
		List<FieldFlow> filteredFieldFlow = fieldFlowConverter.toFilteredFieldFlow(
				restCollectionPair.getTargetCollectionId(), restCollectionPair.getSourceCollectionId(), fieldFlow,
				schema.get());

		// Converted flows come first and stored copies of invalid flows follow, so the result
		// order differs from the request order whenever an invalid flow sits before a valid one.
		ImmutableList.Builder<FieldFlow> fieldFlows = ImmutableList.builder();
		fieldFlows.addAll(filteredFieldFlow);

		// there may be some existing field flows that are not valid because the field is read only (filtered out
		// above), however they may still need to be saved. add the original object
		fieldFlows.addAll(existingFieldFlows(integration, restCollectionPair,
				fieldFlow.stream().filter(ff -> !ff.isValid()).collect(Collectors.toList())));

		return fieldFlows.build();
	}

	/**
	 * For a builder with an id, loads the stored pair with the same source and target ids and maps
	 * each requested flow to its stored counterpart, keeping the request order. Without an id
	 * nothing is stored yet, so the result is an empty list and the requested flows are dropped.
	 * An empty input list also gives an empty list.
	 */
	private List<FieldFlow> existingFieldFlows(IntegrationBuilder integrationBuilder,
			RestCollectionPair restCollectionPair, List<RestFieldFlow> fieldFlow) {
		if (integrationBuilder.getId() != null) {
			ImmutableList.Builder<FieldFlow> invalidFieldFlows = ImmutableList.builder();
			Integration integration = integrationService.retrieve(checkNotNull(integrationBuilder.getId()));
			CollectionPair collectionPair = integration.getPair(checkNotNull(restCollectionPair.getSourceCollectionId()),
					checkNotNull(restCollectionPair.getTargetCollectionId()));
			for (RestFieldFlow restFieldFlow : fieldFlow) {
				FieldFlow invalidFieldFlow = findExistingFieldFlow(collectionPair, restFieldFlow);
				invalidFieldFlows.add(invalidFieldFlow);
			}
			return invalidFieldFlows.build();
		}
		return ImmutableList.of();
	}

	/**
	 * Matches on the stored flow's model field identity against the REST field id and takes the
	 * first match. When none matches, validate receives false with a message built from the
	 * field's label and id, before get is reached.
	 */
	private FieldFlow findExistingFieldFlow(CollectionPair collectionPair, RestFieldFlow restFieldFlow) {
		Optional<FieldFlow> fieldFlow = collectionPair.getFieldFlow().stream()
				.filter(ff -> ff.getModelField().getIdentity().equals(restFieldFlow.getField().getId())).findFirst();
		validate(fieldFlow.isPresent(), "Field flow for field {0} ({1}) is not valid.", restFieldFlow.getField()
				.getLabel(), restFieldFlow.getField().getId());
		return fieldFlow.get();
	}

	/**
	 * Requires the collection to have an artifact model, because the Optional schema is unwrapped
	 * with get.
	 */
	private FieldDescriptor<?> toFieldDescriptor(String collectionId, RestFieldDescriptor sourceLookupKeyField) {
		return fieldDescriptorConverter.toServiceModelFieldDescriptorByIdentity(sourceLookupKeyField,
				getArtifactModelSchema(collectionId).get());
	}

	/**
	 * Copies each part of the service pair through the same converters that toCollectionPair uses.
	 * The lookup key field and the change detection override are set only when present, and the
	 * override is reported at the INTEGRATION setting level. The worklog filter's Optional dates
	 * are unwrapped to nulls, and a pair without a filter leaves the REST filter null.
	 */
	public RestCollectionPair toRestCollectionPair(@NonNull CollectionPair pair) {

		RestCollectionPair restCollectionPair = new RestCollectionPair();

		restCollectionPair.setSourceCollectionId(pair.getSourceCollectionId());
		restCollectionPair.setTargetCollectionId(pair.getTargetCollectionId());

		// Uses the source collection id just copied onto the REST object, so the two setters above
		// must run first.
		toSourceLookupKeyField(pair, restCollectionPair.getSourceCollectionId()).ifPresent(
				restCollectionPair::setSourceLookupKeyField);
		restCollectionPair.setArtifactFilter(artifactFilterConverter.toRest(pair.getArtifactFilter()));
		restCollectionPair.setFieldFlow(fieldFlowConverter.toRestFieldFlow(pair));
		restCollectionPair.setConditionalFieldFlowLists(conditionalFieldFlowListConverter.toRest(pair));
		restCollectionPair.setRouting(routingConverter.convertRouting(pair.getRouting()));
		restCollectionPair.setAttachmentFlow(attachmentFlowConverter.toRest(pair.getAttachmentFlow()));
		pair.getChangeDetectionOverride().ifPresent(override ->
				restCollectionPair.setChangeDetectionOverride(changeDetectionSettingsConverter.toRest(override,
						EffectiveChangeDetectionSettings.SettingLevel.INTEGRATION)));
		restCollectionPair.setTwinlessUpdate(twinlessUpdateRestConverter.toRest(pair.getTwinlessUpdate(), pair.getTargetCollectionId()));

		restCollectionPair.setCommentFlow(commentFlowConverter.toRest(pair.getCommentFlow()));
		restCollectionPair.setConflictResolution(conflictResolutionConverter.toRest(pair.getConflictResolution()));

		restCollectionPair.setWorklogFilter(
				pair.getWorklogFilter()
						.map(f -> new RestWorklogFilter(f.getStartDate().orElse(null), f.getEndDate().orElse(null)))
						.orElse(null));

		return restCollectionPair;
	}

	/**
	 * Carries only the collection ids, the lookup key field and the routing, and skips the field
	 * flow, filter and other conversions.
	 */
	public RestMinimalCollectionPair toRestMinimalCollectionPair(@NonNull CollectionPair pair) {

		RestMinimalCollectionPair restCollectionPair = new RestMinimalCollectionPair();

		restCollectionPair.setSourceCollectionId(pair.getSourceCollectionId());
		restCollectionPair.setTargetCollectionId(pair.getTargetCollectionId());

		toSourceLookupKeyField(pair, restCollectionPair.getSourceCollectionId()).ifPresent(
				restCollectionPair::setSourceLookupKeyField);

		restCollectionPair.setRouting(routingConverter.convertRouting(pair.getRouting()));

		return restCollectionPair;
	}

	/**
	 * Unlike toFieldDescriptor, this path tolerates a source collection with no artifact model:
	 * the possibly empty schema is passed on to the descriptor converter as it is.
	 */
	private Optional<RestFieldDescriptor> toSourceLookupKeyField(CollectionPair pair,
			@NonNull String sourceCollectionId) {
		Optional<FieldDescriptor<?>> sourceLookupKeyField = pair.getSourceLookupKeyField();
		if (sourceLookupKeyField.isPresent()) {
			Optional<Schema> modelSchema = getArtifactModelSchema(sourceCollectionId);
			return Optional.of(fieldDescriptorConverter.toRestModelFieldDescriptor(sourceLookupKeyField.get(),
					modelSchema));
		}
		return Optional.empty();
	}

	/**
	 * Looks up the collection and then its artifact model on every call, without caching.
	 * toCollectionPair calls it once for the target, and once more for the source when a lookup
	 * key field is given. A collection whose artifact model id is null gives an empty Optional.
	 */
	private Optional<Schema> getArtifactModelSchema(String collectionId) {
		Collection collection = collectionService.retrieve(collectionId);
		String artifactModelId = collection.getArtifactModelId();
		if (artifactModelId == null) {
			return Optional.empty();
		}
		ArtifactModel artifactModel = artifactModelService.retrieve(artifactModelId);
		return Optional.of(artifactModel.getArtifactSchemaModel().getSchema());
	}
}
