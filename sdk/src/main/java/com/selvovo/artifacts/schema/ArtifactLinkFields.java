package com.selvovo.artifacts.schema;

/**
 * The field templates of artifact links.
 */
public final class ArtifactLinkFields {

	/**
	 * Tied to a standard field, so equal only to templates with this identity and that standard
	 * field.
	 */
	public static final FieldTemplate<String> ID = FieldTemplate
			.newFieldTemplate(StandardFields.ARTIFACT_LINK_ID, "artifactLinkId", "ID");

	private ArtifactLinkFields() {
	}
}
