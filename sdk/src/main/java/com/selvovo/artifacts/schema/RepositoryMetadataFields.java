package com.selvovo.artifacts.schema;

/**
 * The field templates of repository metadata.
 */
public final class RepositoryMetadataFields {

	/**
	 * No standard field is given here, so this template can be found through itself but not
	 * through a standard field.
	 */
	public static final FieldTemplate<String> VERSION = FieldTemplate.newFieldTemplate("version", "Version");

	private RepositoryMetadataFields() {
	}
}
