/*
 * Resolves which field names this Integrity server uses for sixteen fields the connector relies
 * on, and stores each one in the repository state for later operations. retrieveRepositoryState
 * fetches every field definition (name, numerical id, type) in a single SOAP call. It then
 * resolves each field through findLocalizedName, which has three stages: match on type and
 * numerical id, then on type and exact English name, then on type and a unique display-name match.
 * Each resolved name is saved under its RepositoryStateKey through the inherited storeValue. If
 * any field cannot be resolved, a ConnectorException is thrown, which stops the whole retrieval.
 */
package com.selvovo.connector.ptc.integrity.repository;

import com.google.common.collect.Lists;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldNumericalIds;

import java.text.MessageFormat;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Retrieve repository state operation for PTC Integrity.
 * <p>
 * Overrides {@link #retrieveRepositoryState()} and stores the relevant information from the Integrity server into the
 * given repository object for later retrieval by other operations.
 **/
public class IntegrityRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {
	/**
	 * Each key below holds the server-side name of one field, as found by retrieveLocalizedNames;
	 * other operations read these strings instead of hard-coding field names.
	 */
	public static final RepositoryStateKey<String> INTEGRITY_TYPE_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.type.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_ID_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.id.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_PROJECT_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.project.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_DOCUMENT_ID_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.documentId.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_SUMMARY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.summary.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_REFERENCES_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.references.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_REFERENCED_BY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.referencedBy.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_SHARES_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.shares.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_SHARED_BY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.sharedBy.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_MODIFIED_DATE_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.modifiedDate.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_MODIFIED_BY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.modifiedBy.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_CREATED_BY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.createdBy.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_STATE_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.state.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_SHARED_CATEGORY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.sharedCategory.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_CONTAINED_BY_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.containedBy.field.name");

	public static final RepositoryStateKey<String> INTEGRITY_CONTAINS_FIELD_NAME = RepositoryStateKey
			.createStringKey("integrity.contains.field.name");

	private static final Logger LOG = LoggerFactory.getLogger(IntegrityRetrieveRepositoryStateOperation.class);

	/**
	 * Used only for the single "fields" metadata request made by fetchMetadata.
	 */
	@Inject
	private SoapClient client;

	/**
	 * Passed to IntegrityCommandBuilder so the metadata request is built for this repository.
	 */
	@Inject
	private ArtifactRepository repository;

	@Override
	protected void retrieveRepositoryState() {
		// Localized field names are the only state gathered, so any ConnectorException from the
		// lookups propagates out of this operation.
		retrieveLocalizedNames();
	}

	private void retrieveLocalizedNames() {
		// The metadata is fetched once and the same list is searched for every field, so the whole
		// resolution costs one server round trip.
		List<IntegrityWorkItem> metadata = fetchMetadata();

		// Order matters on failure: the first field that cannot be resolved throws, so keys for
		// fields later in this sequence are not stored by that run.
		storeTypeLocalization(metadata);
		storeIdLocalization(metadata);
		storeProjectLocalization(metadata);
		storeDocumentIdLocalization(metadata);
		storeSummaryLocalization(metadata);
		storeReferencesLocalization(metadata);
		storeReferencedByLocalization(metadata);
		storeSharesLocalization(metadata);
		storeSharedByLocalization(metadata);
		storeModifiedDateLocalization(metadata);
		storeModifiedByLocalization(metadata);
		storeCreatedByLocalization(metadata);
		storeStateLocalization(metadata);
		storeSharedCategoryLocalization(metadata);
		storeContainedByLocalization(metadata);
		storeContainsLocalization(metadata);
	}

	/**
	 * Builds a "fields" command that asks for the name, numerical id and type of each field, and
	 * sends it to the generic endpoint; each returned work item describes one field definition,
	 * not a real work item.
	 */
	private List<IntegrityWorkItem> fetchMetadata() {
		IntegrityCommandBuilder requestBuilder = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository,
				"fields").withNameIdAndTypeFields();
		return client.doCall("/2009/Generic/", IntegrityWorkItemsResponse.class, requestBuilder.create())
				.getWorkItems();
	}

	private void storeTypeLocalization(List<IntegrityWorkItem> metadata) {
		// Only the type, project and document ID lookups take their numerical id from
		// IntegrityFieldNumericalIds; the others pass literal ids.
		String localizedTypeName = findLocalizedName(metadata, "type", IntegrityFieldNumericalIds.TYPE_FIELD_ID, "Type");
		storeValue(INTEGRITY_TYPE_FIELD_NAME, localizedTypeName);
	}

	private void storeIdLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "integer", -5, "ID");
		storeValue(INTEGRITY_ID_FIELD_NAME, localizedTypeName);
	}

	private void storeProjectLocalization(List<IntegrityWorkItem> metadata) {
		String localizedProjectName = findLocalizedName(metadata, "project",
				IntegrityFieldNumericalIds.PROJECT_FIELD_ID, "Project");
		storeValue(INTEGRITY_PROJECT_FIELD_NAME, localizedProjectName);
	}

	private void storeDocumentIdLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "integer",
				IntegrityFieldNumericalIds.DOCUMENT_ID_FIELD_ID, "Document ID");
		storeValue(INTEGRITY_DOCUMENT_ID_FIELD_NAME, localizedTypeName);
	}

	private void storeSummaryLocalization(List<IntegrityWorkItem> metadata) {
		// Summary is the only lookup with two display-name fragments, so in the last stage a
		// shorttext field whose display name contains "Summary" or "Title" can match; every other
		// field uses its English name as the sole fragment.
		String localizedTypeName = findLocalizedName(metadata, "shorttext", -10, "Summary",
				Lists.newArrayList("Summary", "Title"));
		storeValue(INTEGRITY_SUMMARY_FIELD_NAME, localizedTypeName);
	}

	private void storeReferencesLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "relationship", -19, "References");
		storeValue(INTEGRITY_REFERENCES_FIELD_NAME, localizedTypeName);
	}

	private void storeReferencedByLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "relationship", -20, "Referenced By");
		storeValue(INTEGRITY_REFERENCED_BY_FIELD_NAME, localizedTypeName);
	}

	private void storeSharesLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "relationship", -35, "Shares");
		storeValue(INTEGRITY_SHARES_FIELD_NAME, localizedTypeName);
	}

	private void storeSharedByLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "relationship", -36, "Shared By");
		storeValue(INTEGRITY_SHARED_BY_FIELD_NAME, localizedTypeName);
	}

	private void storeModifiedDateLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "date", -2, "Modified Date");
		storeValue(INTEGRITY_MODIFIED_DATE_FIELD_NAME, localizedTypeName);
	}

	private void storeModifiedByLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "user", -4, "Modified By");
		storeValue(INTEGRITY_MODIFIED_BY_FIELD_NAME, localizedTypeName);
	}

	private void storeCreatedByLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "user", -3, "Created By");
		storeValue(INTEGRITY_CREATED_BY_FIELD_NAME, localizedTypeName);
	}

	private void storeStateLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "state", -9, "State");
		storeValue(INTEGRITY_STATE_FIELD_NAME, localizedTypeName);
	}

	private void storeSharedCategoryLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "pick", -31, "Shared Category");
		storeValue(INTEGRITY_SHARED_CATEGORY_FIELD_NAME, localizedTypeName);
	}

	private void storeContainedByLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "relationship", -18, "Contained By");
		storeValue(INTEGRITY_CONTAINED_BY_FIELD_NAME, localizedTypeName);
	}

	private void storeContainsLocalization(List<IntegrityWorkItem> metadata) {
		String localizedTypeName = findLocalizedName(metadata, "relationship", -17, "Contains");
		storeValue(INTEGRITY_CONTAINS_FIELD_NAME, localizedTypeName);
	}

	/**
	 * Convenience overload for the common case: the English name also serves as the only
	 * display-name fragment.
	 */
	private String findLocalizedName(List<IntegrityWorkItem> metadata, String type, Integer id, String englishName) {
		return findLocalizedName(metadata, type, id, englishName, Lists.newArrayList(englishName));
	}

	/**
	 * The stages run from most to least exact, and a later stage runs only if the earlier ones
	 * returned null. Example for Modified By (type "user", id -4): if no user field has numerical
	 * id -4 but one is named "Modified By", that name is returned and logged at info level. If
	 * neither matches, the display name must single out exactly one user field containing
	 * "Modified By".
	 */
	private String findLocalizedName(List<IntegrityWorkItem> metadata, String type, Integer id, String englishName,
			List<String> displayNameFragments) {
		// try to find metadata by numerical id
		String localizedName = getNamePropertyForWorkitemWithTypeAndId(metadata, type, id);
		if (localizedName != null) {
			return localizedName;
		}
		// if not found try to map by english name.
		localizedName = getNamePropertyForWorkitemWithTypeAndName(metadata, type, englishName);
		if (localizedName != null) {
			// The info log records when the id match failed, so a server whose ids differ from the
			// expected ones can be spotted in the logs.
			LOG.info("Found field {} of type {} by name, not by ID {}.", localizedName, type, id);
			return localizedName;
		}
		// if still not found try to map by display name
		localizedName = getNamePropertyForWorkitemWithTypeDisplayName(metadata, type, displayNameFragments);
		if (localizedName != null) {
			LOG.info("Found field {} of type {} by displayname ({}), not by ID {}.", localizedName, type,
					displayNameFragments, id);
			return localizedName;
		}
		// The message names all three criteria that were tried, so a maintainer can see why each
		// stage failed for that field.
		throw new ConnectorException(MessageFormat.format(
				"Unable to find metadata for field of type {0} with ID matching {1}, name matching {2} or display name containing any of {3}.", type, id, englishName, displayNameFragments));
	}

	@Nullable
	private String getNamePropertyForWorkitemWithTypeAndId(List<IntegrityWorkItem> metadata, String type, Integer id) {
		Optional<IntegrityWorkItem> workitem = metadata.//
				stream().//
				filter(item -> type.equals(item.getType())).//
				filter(item -> id.equals(item.getNumericalId())).findFirst();
		if (workitem.isPresent()) {
			return workitem.get().getName();
		}
		return null;
	}

	@Nullable
	private String getNamePropertyForWorkitemWithTypeAndName(List<IntegrityWorkItem> metadata, String type, String name) {
		Optional<IntegrityWorkItem> workitem = metadata.//
				stream().//
				filter(item -> type.equals(item.getType())).//
				filter(item -> name.equals(item.getName())).findFirst();
		if (workitem.isPresent()) {
			return workitem.get().getName();
		}
		return null;
	}

	@Nullable
	private String getNamePropertyForWorkitemWithTypeDisplayName(List<IntegrityWorkItem> metadata, String type,
			List<String> displayNameFragments) {
		List<IntegrityWorkItem> entries = metadata.//
				stream().//
				filter(item -> type.equals(item.getType())).//
				filter(item -> diplayNameContains(item, displayNameFragments)).//
				collect(Collectors.toList());
		if (entries.size() == 1) {
			// Returns the field's internal name, not its display name, because stored keys must
			// hold the name used in later commands.
			return entries.get(0).getName();
		}
		return null;
	}

	/**
	 * A field with no display name never matches. Fragments are compared with a case-sensitive
	 * substring test.
	 */
	private boolean diplayNameContains(IntegrityWorkItem item, List<String> fragments) {
		String displayName = item.getDisplayName();
		if (displayName != null) {
			return fragments.stream().anyMatch(fragment -> displayName.contains(fragment));
		}
		return false;
	}
}
