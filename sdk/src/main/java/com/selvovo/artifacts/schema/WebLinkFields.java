package com.selvovo.artifacts.schema;

import com.selvovo.artifacts.types.PersonHandle;

import java.net.URI;
import java.util.Date;

/**
 * The field templates of web links.
 */
public final class WebLinkFields {

	public static final FieldTemplate<Date> CREATED = FieldTemplate
			.newFieldTemplate(StandardFields.CREATED, "created", "Created");

	public static final FieldTemplate<PersonHandle> CREATOR = FieldTemplate
			.newFieldTemplate(StandardFields.CREATOR, "creator", "Creator");

	/**
	 * The only template here without a standard field; the others reuse artifact-level standard
	 * fields such as CREATED and LOCATION.
	 */
	public static final FieldTemplate<String> ID = FieldTemplate.newFieldTemplate("webLinkId", "ID");

	/**
	 * Built on StandardFields.LABEL, whose identity is the plain "label".
	 */
	public static final FieldTemplate<String> LABEL = FieldTemplate
			.newFieldTemplate(StandardFields.LABEL, "label", "Label");

	public static final FieldTemplate<URI> LOCATION = FieldTemplate
			.newFieldTemplate(StandardFields.LOCATION, "location", "URL");

	private WebLinkFields() {
	}
}
