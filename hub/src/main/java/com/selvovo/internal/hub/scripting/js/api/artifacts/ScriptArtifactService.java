package com.selvovo.internal.hub.scripting.js.api.artifacts;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.PartialArtifact;
import com.selvovo.artifacts.PartialArtifactVisitor;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.StandardSearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.scripting.js.RelationshipConverter;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.internal.hub.scripting.js.ArtifactToMapTransformation;
import com.selvovo.internal.hub.scripting.js.ScriptValueTransformationRegistryProvider;
import com.selvovo.internal.hub.scripting.js.WebLinkConverter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Service that provides access to the ArtifactService inside a script. Results are returned as JSON strings.
 */
public class ScriptArtifactService {

	/**
	 * serializeNulls makes absent values appear as JSON null rather than being dropped, so scripts
	 * see every key, and an unresolved lookup serializes to the string "null".
	 */
	private final Gson gson = new GsonBuilder().serializeNulls().create();

	private final ValueTransformationRegistry toMapTransformationRegistry;
	private final ValueTransformationRegistry toEntityTranformationRegistry;
	private final RelationshipConverter relationshipConverter;
	private final WebLinkConverter webLinkConverter;
	private final Provider<ArtifactServiceLocator> artifactServiceLocator;
	private final ScriptContainerLinkCreator containerLinkCreator;
	private final ValueTransformationContext context;
	private final ScriptAssociatedArtifactHandleService artifactHandleResolutionService;

	public ScriptArtifactService(ScriptValueTransformationRegistryProvider transformationRegistryProvider,
			Provider<ArtifactServiceLocator> artifactServiceLocator,
			ScriptContainerLinkCreator containerLinkCreator, WebLinkConverter webLinkConverter,
			ScriptArtifactHandleResolutionServiceFactory artifactHandleResolutionServiceFactory,
			RelationshipConverter relationshipConverter, ValueTransformationContext context) {
		// All collaborators are checked here so a missing dependency fails at construction, not on
		// the first script call.
		this.relationshipConverter = checkNotNull(relationshipConverter);
		this.webLinkConverter = checkNotNull(webLinkConverter);
		this.artifactServiceLocator = checkNotNull(artifactServiceLocator);
		this.containerLinkCreator = checkNotNull(containerLinkCreator);
		this.context = checkNotNull(context);
		this.toMapTransformationRegistry = checkNotNull(transformationRegistryProvider).getToMapRegistry();
		this.toEntityTranformationRegistry = checkNotNull(transformationRegistryProvider).getToEntityRegistry();
		// The handle resolution service shares this instance's converter and context, so
		// associated lookups resolve against the same target and source.
		this.artifactHandleResolutionService = artifactHandleResolutionServiceFactory.create(relationshipConverter,
				context);
	}

	/**
	 * Retrieves an artifact given the specified relationship mapping.
	 * 
	 * @param relationship
	 *            a relationship id {@code Map}. See {@link RelationshipConverter#toArtifactLink(Map)}.
	 * @return a JSON string representing the artifact retrieved by the relationship. If the relationship cannot be
	 *         resolved, null is returned.
	 */
	@Nullable
	public String retrieveArtifact(@Nullable Map<String, String> relationship) {
		if (relationship == null) {
			return null;
		}
		// An unresolvable relationship yields Optional.empty and serializes as "null"; the
		// artifact is fetched from the repository named by its own handle, not from the context.
		return gson.toJson(getRelationshipStoreConverter().toArtifactLink(relationship)
				.map(ArtifactLink::getTarget)
				.map(handle -> getArtifactService(handle.getRepositoryHandle()).retrieveArtifact(handle))
				.map(this::artifactToMap)
				.orElse(null));
	}

	/**
	 * Lists all search types identity values.
	 * 
	 * @return a JSON string representing the available all search types.
	 */
	public String listSearchTypes() {
		// Only the search type ids are exposed; pass one of them to getSearchDefinition or search.
		return gson.toJson((getArtifactService(context).listSearchTypes().stream())
				.map(SearchType::getId)
				.collect(Collectors.toList()));
	}

	/**
	 * Returns an object array representation of the search definition matching a particular search type identity.
	 * 
	 * @param searchTypeId
	 *            search type identity.
	 * @return search definition object array. Can be used to perform searches. Note that any conditions present on the
	 *         workitem populated are editable by the script.
	 */
	public String getSearchDefinition(String searchTypeId) {
		SearchType foundSearchType = getSearchTypeById(searchTypeId);
		SearchDefinition searchDefinition = getArtifactService(context).getSearchDefinition(foundSearchType);

		return gson.toJson(convertToMap(searchDefinition));
	}

	/**
	 * Searches for all artifacts using the specified search definition identity and parameters.
	 * <p>
	 * The parameters are defined as an associative array Object of key/value pairs. These keys must correspond to the
	 * search definition field identities and contain valid values.
	 * 
	 * @see #getSearchDefinition(String).
	 * 
	 * @param searchTypeId
	 *            search type identity
	 * @param searchParameters
	 *            search parameters.
	 * @return All relationships matching the search parameters. See
	 *         {@link RelationshipConverter#toRelationship(ArtifactLink)} for how returned ids are transformed.
	 * 
	 */
	public String search(String searchTypeId, Map<String, Object> searchParameters) {
		SearchDefinition searchDefiniton = convertMapToSearchDefinition(searchTypeId, searchParameters);
		List<PartialArtifact> handles = new ArrayList<>();

		// The visitor stops the search once 1024 results are collected; accept returns false on
		// the 1024th, so at most 1024 relationships are returned and the caller cannot tell
		// whether more existed.
		getArtifactService(context).search(searchDefiniton, new PartialArtifactVisitor() {
			private int resultCount = 0;

			@Override
			public boolean accept(PartialArtifact result) {
				handles.add(result);
				// stay within a reasonable limit.
				return ++resultCount < 1024;
			}
		});

		// Partial results are reduced to handles and then to relationship maps, so no field values
		// are returned; use retrieveArtifact for each one that is needed.
		return gson.toJson(
				handles.stream()
						.map(PartialArtifact::toHandle)
						.map(ArtifactLink::create)
						.map(getRelationshipStoreConverter()::toRelationship)
						.collect(Collectors.toList()));

	}

	/**
	 * Converts a relationship to its related relationship on the model.
	 * <p>
	 * The relationship element is returned as-is if the context has no target artifact.
	 * @param relationship
	 *            JS object of relationship Ids. See
	 *            {@link RelationshipConverter#toArtifactLink(Map)} for expected expected
	 * @return resolved relationship associated element
	 * @throws AmbiguousLinksException
	 * @throws UnresolvedLinksException
	 */
	@Nullable
	public String getAssociatedRelationship(@Nullable Map<String, String> relationship) {
		if (relationship == null) {
			return null;
		}
		// Throws UnresolvedLinksException or AmbiguousLinksException unless exactly one associated
		// artifact is found.
		return gson.toJson(artifactHandleResolutionService.getAssociatedArtifactLink(relationship));
	}

	/**
	 * Converts a container to its associated container related element on the model.
	 * 
	 * @param container
	 *            JS object of container Ids. See {@link RelationshipConverter#toContainerLink(Map)} for expected expected
	 * @return resolved container associated element
	 * @throws AmbiguousLinksException
	 * @throws UnresolvedLinksException
	 */
	@Nullable
	public String getAssociatedContainer(@Nullable Map<String, String> container) {
		if (container == null) {
			return null;
		}
		return gson.toJson(artifactHandleResolutionService.getAssociatedContainerLink(container));
	}

	/**
	 * Returns an object array representation of the formatted search definition.
	 * <p>
	 * Once a search definition has been retrieved it can be used to perform searches via
	 * {@link #searchByFormattedId(Map)}.
	 * 
	 * @return search definition object array. Can be used to perform searches. Note that any conditions present on the
	 *         search definition are editable by the script.
	 */
	public String getFormattedIdSearchDefinition() {
		return getSearchDefinition(getFormattedIdSearchType().getId());
	}

	/**
	 * Convenience method to perform a search using equivalent to {@link #search(String, Map)} using the formatted
	 * search.
	 * <p>
	 * Note that any kind of search can be performed via {@link #search(String, Map)}
	 * 
	 * @param searchParameters
	 *            search parameters.
	 * @return All relationships matching the search parameters. See
	 *         {@link RelationshipConverter#toRelationship(ArtifactLink)} for how returned ids are transformed.
	 */
	public String searchByFormattedId(Map<String, Object> searchParameters) {
		return search(getFormattedIdSearchType().getId(), searchParameters);
	}

	/**
	 * Converts a relationship to a script-bound Container.
	 */
	@Nullable
	public String toContainer(@Nullable Map<String, String> relationship, @Nullable String summary) {
		if (relationship == null) {
			return null;
		}

		// When summary is null, the container link creator fetches the summary from the artifact,
		// which throws if that field is absent.
		return gson.toJson(getRelationshipStoreConverter().toArtifactLink(relationship)
				.map(
						artifactLink -> containerLinkCreator
								.createContainerLink(artifactLink, Optional.ofNullable(summary)))
				.map(relationshipConverter::toContainer)
				.orElse(null));
	}

	/**
	 * @return corresponding relationship for the Container.
	 */
	@Nullable
	public String toRelationship(@Nullable Map<String, String> container) {
		if (container == null) {
			return null;
		}

		return gson.toJson(getRelationshipStoreConverter().toContainerLink(container)
				.map(ContainerLink::getTarget)
				.map(ArtifactLink::create)
				.map(relationshipConverter::toRelationship)
				.orElse(null));
	}

	private SearchType getFormattedIdSearchType() {
		// The first search type whose standard type is FORMATTED_ID is used; if the repository has
		// none, IllegalArgumentException is thrown.
		return getArtifactService(context).listSearchTypes().stream()
				.filter(searchType -> StandardSearchType.FORMATTED_ID.equals(searchType.getStandardSearchType()))
				.findFirst()
				.orElseThrow(newInvalidSearchType(StandardSearchType.FORMATTED_ID.name()));
	}

	private RelationshipConverter getRelationshipStoreConverter() {
		return checkNotNull(relationshipConverter);
	}

	private SearchType getSearchTypeById(String searchTypeId) {
		// Ids are compared exactly, and an unknown id throws IllegalArgumentException naming it.
		return getArtifactService(context).listSearchTypes().stream().filter(
				searchType -> searchTypeId.equals(searchType.getId()))
				.findFirst()
				.orElseThrow(newInvalidSearchType(searchTypeId));
	}

	private Supplier<IllegalArgumentException> newInvalidSearchType(String searchTypeId) {
		return () -> new IllegalArgumentException(MessageFormat.format("Search \"{0}\" not found.", searchTypeId));
	}

	private SearchDefinition convertMapToSearchDefinition(String searchTypeId, Map<String, Object> searchParameters) {
		SearchDefinition searchDefinition = getArtifactService(context)
				.getSearchDefinition(getSearchTypeById(searchTypeId));
		// Validation runs before transformation, so a missing or unknown key fails with a message
		// that lists the valid field ids.
		validateSearchParameters(searchParameters, searchDefinition);

		MapToSearchDefinitionTransformation mapToSearchDefinition = new MapToSearchDefinitionTransformation(
				getArtifactService(context), searchDefinition, toEntityTranformationRegistry);

		// Apply the search parameters.
		return checkNotNull(mapToSearchDefinition.transform(ValueTransformationContext.create(), searchParameters));
	}

	private void validateSearchParameters(Map<String, Object> searchParameters, SearchDefinition searchDefinition) {
		// Every schema field is required: the parameter map must match the schema keys exactly,
		// with nothing missing and nothing extra.
		searchDefinition.getSchema().getFields().forEach(
				searchDefinitionField -> checkArgument(
						searchParameters.containsKey(searchDefinitionField.getIdentity()),
						MessageFormat.format(
								"Missing search parameter \"{0}\" in parameters. Got: {1}. Valid search definition parameters are: {2}",
								searchDefinitionField.getIdentity(),
								searchParameters.keySet(),
								getSearchDefinitionFieldIds(searchDefinition))));

		searchParameters.keySet().forEach(
				key -> checkArgument(searchDefinition.getSchema().getFieldByIdentity(key) != null,
						MessageFormat.format(
								"Invalid search parameter \"{0}\" found in {1}. Valid search definition parameters are: {2}",
								key,
								searchParameters.keySet(),
								getSearchDefinitionFieldIds(searchDefinition))));
	}

	private List<String> getSearchDefinitionFieldIds(SearchDefinition searchDefinition) {
		return searchDefinition.getSchema().getFields().stream()
				.map(Field::getIdentity)
				.collect(Collectors.toList());
	}

	private Map<String, Object> convertToMap(SearchDefinition searchDefinition) {
		SearchDefinitionToMapTransformation definitionTransformation = new SearchDefinitionToMapTransformation(
				getArtifactService(context), toMapTransformationRegistry);

		// Copied into a mutable HashMap so the script may edit conditions before passing them back
		// to search.
		return new HashMap<>(definitionTransformation.transform(context, searchDefinition));
	}

	private Map<String, Object> artifactToMap(Artifact artifact) {
		// Order matters: basic types are converted first, then relationship and web link fields
		// are rewritten over that map.
		Map<String, Object> mapArtifact = transformBasicTypes(artifact);
		mapArtifact = getRelationshipStoreConverter().convertRelationships(mapArtifact, artifact);
		mapArtifact = webLinkConverter.convertWebLinks(mapArtifact, artifact);
		return mapArtifact;
	}

	private Map<String, Object> transformBasicTypes(Artifact artifact) {
		ArtifactToMapTransformation transformation = new ArtifactToMapTransformation(
				getArtifactService(artifact.getRepositoryHandle()), toMapTransformationRegistry);
		Map<String, Object> mapArtifact = transformation.transform(context, artifact);
		return checkNotNull(mapArtifact);
	}

	private ArtifactService getArtifactService(ValueTransformationContext context) {
		// The target repository wins over the source repository; if neither has a handle,
		// IllegalArgumentException is thrown.
		if (context.getTarget().flatMap(EntityContext::getRepositoryHandle).isPresent()) {
			return getArtifactService(
					context.getTarget().flatMap(EntityContext::getRepositoryHandle).get());
		}

		if (context.getSource().flatMap(EntityContext::getRepositoryHandle).isPresent()) {
			return getArtifactService(
					context.getSource().flatMap(EntityContext::getRepositoryHandle).get());
		}
		throw new IllegalArgumentException(
				"Context must provide a target or source ArtifactRepositoryHandle");
	}

	private ArtifactService getArtifactService(ArtifactRepositoryHandle repositoryHandle) {
		// The locator is fetched through the Provider on each call, not cached.
		return artifactServiceLocator.get().getArtifactService(repositoryHandle);
	}
}
