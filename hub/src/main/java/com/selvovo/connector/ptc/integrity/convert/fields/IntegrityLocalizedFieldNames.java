/*
 * Static lookups that return the names the connector uses for well-known Integrity fields, such as
 * type, id, summary, the relationship fields and the modification and creation data, plus the
 * localized name stored as a field property. Each name accessor is a plain get on the
 * RepositoryState under a key constant from IntegrityRetrieveRepositoryStateOperation, so the
 * names are only available once that state has been filled in. Converters compare these names with
 * a work item's name to decide mappings and support, as isSummary does. The private constructor
 * keeps the class from being instantiated.
 */
package com.selvovo.connector.ptc.integrity.convert.fields;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.repository.RepositoryState;
import com.selvovo.connector.ptc.integrity.repository.IntegrityRetrieveRepositoryStateOperation;
import com.selvovo.connector.ptc.integrity.schema.IntegrityFieldProperties;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Utility methods for retrieving localized field names.
 */
public class IntegrityLocalizedFieldNames {

	/**
	 * Retrieves the localized name for a particular field.
	 * 
	 * @param field
	 *            field to introspect
	 * @return localized name for the field if known, otherwise null.
	 */
	@Nullable
	public static String localizedNameFor(Field<?> field) {
		// No fallback to the field's own name is applied, so callers must handle null.
		return field.getProperty(IntegrityFieldProperties.LOCALIZED_FIELD_NAME_KEY);
	}

	/**
	 * Returns the name of the field holding the item type as recorded in the repository state;
	 * every accessor below follows the same pattern with its own key.
	 */
	public static String type(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_TYPE_FIELD_NAME);
	}

	public static String id(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_ID_FIELD_NAME);
	}

	public static String project(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_PROJECT_FIELD_NAME);
	}

	public static String documentId(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_DOCUMENT_ID_FIELD_NAME);
	}

	public static String summary(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_SUMMARY_FIELD_NAME);
	}

	/**
	 * Indicates that the name passed is the summary field.
	 * 
	 * @param name
	 *            name of field to check
	 * @return true iff the supplied name describes the summary
	 */
	public static boolean isSummary(RepositoryState repositoryState, @Nullable String name) {
		// The stored summary name is the receiver, so a null name simply yields false, but a null
		// summary entry in the state would throw NullPointerException.
		return summary(repositoryState).equals(name);
	}

	// relationships
	public static String references(RepositoryState repositoryState) {
		// IntegrityMultiArtifactLinkFieldConverter rejects the reverse directions, referencedBy
		// and sharedBy, by comparing work item names against these relationship names.
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_REFERENCES_FIELD_NAME);
	}

	public static String referencedBy(RepositoryState repositoryState) {
		return repositoryState
				.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_REFERENCED_BY_FIELD_NAME);
	}

	public static String shares(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_SHARES_FIELD_NAME);
	}

	public static String sharedBy(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_SHARED_BY_FIELD_NAME);
	}

	public static String modifiedDate(RepositoryState repositoryState) {
		return repositoryState
				.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_MODIFIED_DATE_FIELD_NAME);
	}

	/**
	 * IntegrityPersonFieldConverter matches this name and the createdBy name to map user fields to
	 * MODIFIED_BY and CREATOR.
	 */
	public static String modifiedBy(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_MODIFIED_BY_FIELD_NAME);
	}

	public static String createdBy(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_CREATED_BY_FIELD_NAME);
	}

	public static String state(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_STATE_FIELD_NAME);
	}

	public static String sharedCategory(RepositoryState repositoryState) {
		return repositoryState
				.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_SHARED_CATEGORY_FIELD_NAME);
	}

	public static String containedBy(RepositoryState repositoryState) {
		return repositoryState
				.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_CONTAINED_BY_FIELD_NAME);
	}

	/**
	 * A field with this name is turned by IntegrityMultiArtifactLinkFieldConverter into a
	 * read-only link collection mapped to the CONTAINS template.
	 */
	public static String contains(RepositoryState repositoryState) {
		return repositoryState.get(IntegrityRetrieveRepositoryStateOperation.INTEGRITY_CONTAINS_FIELD_NAME);
	}

	/**
	 * The private constructor is empty, so the class only offers its static methods.
	 */
	private IntegrityLocalizedFieldNames() {
	}

}
