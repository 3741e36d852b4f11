package com.selvovo.connector.hp.nga.url;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.connector.hp.nga.HpNgaEntityType.HpNgaSupportedEntityType;
import com.selvovo.connector.hp.nga.repository.HpNgaRepositoryStateRetriever;
import com.selvovo.connector.hp.nga.schema.HpNgaArtifactHandleSchema;

/**
 * Builds up URLs via String representation for querying certain entities and entity types via the HP NGA REST API.
 * 
 */
public final class HpNgaUrlBuilder {

	/**
	 * Creates a relative endpoint URL for retrieving a single shared workspace user in the REST API.
	 * 
	 * @return the relative endpoint URL string for a single shared workspace user
	 */
	public static String buildWorkspaceUserUrl() {
		// "{#...}" tokens are left in place as placeholders to be filled in later.
		return buildWorkspaceUserCollectionUrl() + "/{#id}";
	}

	/**
	 * Creates a relative endpoint URL for a collection of shared workspace users in the REST API.
	 * 
	 * @return the relative endpoint URL string for a collection of shared workspace users
	 */
	public static String buildWorkspaceUserCollectionUrl() {
		return buildEntityCollectionUrl("workspace_user");
	}

	/**
	 * Creates a relative endpoint URL for retrieving entities by formatted ID in the REST API.
	 * 
	 * @param attributes
	 * @return
	 */
	public static String buildFormattedIdUrl(final Entity attributes) {
		return buildEntityCollectionUrl(attributes) + "/{#formattedid}";
	}

	/**
	 * Creates a relative endpoint URL for a collection of entities in the REST API. The entity type is determined from
	 * and embedded in the a provided entity.
	 * 
	 * @param attributes
	 *            an entity with a type attribute
	 * @return the relative endpoint URL string for a collection of entities
	 */
	public static String buildEntityCollectionUrl(final Entity attributes) {
		// fromId may return null for an unknown type, and the next line turns that into a
		// NullPointerException with a message.
		final HpNgaSupportedEntityType supportedType = HpNgaSupportedEntityType.fromId(attributes.getAttributeChecked(ArtifactFields.TYPE).getId());
		Preconditions.checkNotNull(supportedType, "Must provide a valid entity type.");
		return buildEntityCollectionUrl("{#workspace}", supportedType.getBaseType());
	}

	/**
	 * Creates a relative endpoint URL for a collection of entities in the REST API.
	 * 
	 * @param reference
	 *            the type of the entity for which this URL will be created
	 * @return the relative endpoint URL string for a collection of entities
	 */
	public static String buildEntityCollectionUrl(final String reference) {
		return buildEntityCollectionUrl("{#workspace}", reference);
	}

	/**
	 * Creates a relative endpoint URL for a collection of entities in the REST API.
	 * 
	 * @param workspaceId
	 *            the workspace ID that was optionally provided by the user. By default, this value is "{#workspace}"
	 * @param reference
	 *            the type of the entity for which this URL will be created
	 * @return the relative endpoint URL string for a collection of entities
	 */
	public static String buildEntityCollectionUrl(final String workspaceId, final String reference) {
		final String referencePath = pluralizeReference(reference.trim());
		// The ":unencoded" marker on the workspace segment lets a placeholder such as
		// "{#workspace}" pass through as written.
		return buildWorkspaceCollectionUrl() + UriUtil.replacePathSegments("/{workspace:unencoded}/{type}", workspaceId, referencePath);
	}

	/**
	 * Returns the plural form of the type of entity provided.
	 * 
	 * @param reference
	 * @return the pluralized type of the reference provided.
	 */
	public static String pluralizeReference(final String reference) {
		if (reference.endsWith("y")) {
			// Naive English plural: "story" becomes "stories", "defect" becomes "defects"; a name
			// ending in a vowel plus 'y' would also take "ies".
			return reference.substring(0, reference.length() - 1).concat("ies");
		}
		return reference.concat("s");
	}

	/**
	 * Constructs a URL String for an entity. It properly determines the workspace ID for the type of entity provided
	 * and the entity attributes. (For example, an entity of type <b>test</b> is associated with a particular workspace
	 * in NGA). If the type of entity is of <b>defect</b> and the environment supports it, the workspace ID is ignored
	 * because the Shared Space ID is provided instead.
	 * 
	 * @see HpNgaRepositoryStateRetriever#crudDefectWithoutWorkspaceSupported(RepositoryState)
	 * 
	 * @param attributes
	 * @param repositoryState
	 * @return the URL string.
	 */
	public static String buildEntityUrl(final Entity attributes, final RepositoryState repositoryState) {
		return buildEntityUrl("{#workspace}", attributes, repositoryState);
	}

	/**
	 * Constructs a URL String for an entity. It properly determines the workspace ID for the type of entity provided
	 * and the entity attributes. (For example, an entity of type <b>test</b> is associated with a particular workspace
	 * in NGA). If the type of entity is of <b>defect</b> and the environment supports it, the workspace ID is ignored
	 * because the Shared Space ID is provided instead to get defect entities in the Shared Space.
	 * 
	 * @see HpNgaRepositoryStateRetriever#crudDefectWithoutWorkspaceSupported(RepositoryState)
	 * 
	 * @param handle
	 * @param repositoryState
	 * @return
	 */
	public static String buildEntityUrl(final ArtifactHandle handle, final RepositoryState repositoryState) {
		// Uses the workspace recorded on the handle, not the default "{#workspace}" placeholder.
		final String originalWorkspaceId = handle.getAttributeChecked(HpNgaArtifactHandleSchema.ORIGINAL_WORKSPACE).getId();
		return buildEntityUrl(originalWorkspaceId, handle, repositoryState);
	}

	/**
	 * Constructs a URL String for an entity. It properly determines the workspace ID for the type of entity provided
	 * and the entity attributes. (For example, an entity of type <b>test</b> is associated with a particular workspace
	 * in NGA). If the type of entity is of <b>defect</b> and the environment supports it, the workspace ID is ignored
	 * because the Shared Space ID is provided instead to get defect entities in the Shared Space.
	 * 
	 * @see HpNgaRepositoryStateRetriever#crudDefectWithoutWorkspaceSupported(RepositoryState)
	 * 
	 * @param workspaceId
	 * @param attributes
	 * @param repositoryState
	 * @return the URL string.
	 */
	public static String buildEntityUrl(final String workspaceId, final Entity attributes, final RepositoryState repositoryState) {
		final HpNgaSupportedEntityType supportedType = HpNgaSupportedEntityType.fromId(attributes.getAttributeChecked(ArtifactFields.TYPE).getId());
		Preconditions.checkNotNull(supportedType, "Must provide a valid entity type.");

		// When the repository state allows it, a defect is addressed under the shared space with
		// no workspace segment, e.g. /api/shared_spaces/{#sharedSpace}/defects/{#id}.
		if (HpNgaSupportedEntityType.DEFECT.equals(supportedType) && HpNgaRepositoryStateRetriever.crudDefectWithoutWorkspaceSupported(repositoryState)) {
			final String referencePath = pluralizeReference(supportedType.getBaseType().trim());
			return buildSharedSpaceCollectionUrl() + "/{#sharedSpace}/" + referencePath + "/{#id}";
		}
		return buildEntityCollectionUrl(workspaceId, supportedType.getBaseType()) + "/{#id}";
	}

	/**
	 * Builds a URL string for getting an entity's schema.
	 * 
	 * @return
	 */
	public static String buildEntitySchemaUrl() {
		return buildWorkspaceUrl() + "/metadata/fields";
	}

	/**
	 * Builds a URL string for accessing a single workspace of the Shared Space.
	 * 
	 * @return
	 */
	public static String buildWorkspaceUrl() {
		return buildWorkspaceCollectionUrl() + "/{#workspace}";
	}

	/**
	 * Builds the URL string for receiving all the workspaces attached to a particular Shared Space.
	 * 
	 * @return
	 */
	public static String buildWorkspaceCollectionUrl() {
		return buildSharedSpaceCollectionUrl() + "/{#sharedSpace}/workspaces";
	}

	/**
	 * Builds the URL String for accessing all of the Shared Spaces in NGA.
	 * 
	 * @return
	 */
	public static String buildSharedSpaceCollectionUrl() {
		return "/api/shared_spaces";
	}

	public static String buildUsersUrl() {
		return buildSharedSpaceCollectionUrl() + "/{#sharedSpace}/users";
	}

	/**
	 * Builds the URL for retrieving all test suite tests for a given test ID.
	 * 
	 * @param testId
	 * @return the URL
	 */
	public static String buildTestSuiteLinkToTestEntityUrl(final String testId) {
		// The test ID is encoded as a form parameter before it is appended as the last path
		// segment.
		return buildTestSuiteLinkToTestCollectionUrl() + UriUtil.replaceFormParameters("/{testId}", new Object[] { testId });
	}

	/**
	 * Builds the URL for retrieving all test suite tests.
	 * 
	 * @return the URL
	 */
	public static String buildTestSuiteLinkToTestCollectionUrl() {
		return buildEntityCollectionUrl("test_suite_link_to_test");
	}

	/**
	 * Prevents instantiation of this utility class.
	 */
	private HpNgaUrlBuilder() {
		/* do nothing */
	}

}
