/*
 * Holds field templates, each with an identity and a label, that several schemas share. Templates
 * made with the three-argument form are also bound to a standard field, so generic code can
 * recognise them. The creation-schema predicate filters out ID, TAGS and LINKS, and the profile
 * configurator groups SET with COMPONENT.
 */
package com.selvovo.connector.jama.schema;

import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;

import java.net.URI;
import java.util.Date;
import java.util.List;

/**
 * Provides definitions for field templates for Fields that require reuse.
 * 
 */
public class JamaFieldTemplates {
	public static final FieldTemplate<ContainerLink> SET = FieldTemplate.newFieldTemplate("$set", "Set");
	public static final FieldTemplate<ContainerLink> COMPONENT = FieldTemplate.newFieldTemplate("$component",
			"Component");
	/**
	 * Its label is "API ID", while its identity is "$id".
	 */
	public static final FieldTemplate<Long> ID = FieldTemplate.newFieldTemplate("$id", "API ID");
	public static final FieldTemplate<List<ValueWithLabel>> TAGS = FieldTemplate.newFieldTemplate("$tags", "Tags");
	/**
	 * The standard field comes first; the identity and label follow it.
	 */
	public static final FieldTemplate<Long> IN_REPLY_TO = FieldTemplate.newFieldTemplate(
			StandardFields.COMMENT_IN_REPLY_TO, "$in-reply-to", "In Reply To");
	public static final FieldTemplate<Long> COMMENT_ID = FieldTemplate.newFieldTemplate(StandardFields.COMMENT_ID,
			"$comment-id", "commentId");

	/**
	 * Unlike most templates here, this identity has no "$" prefix.
	 */
	public static final FieldTemplate<Date> LAST_ACTIVITY_DATE = FieldTemplate.newFieldTemplate("lastActivityDate",
			"Last Activity Date");

	/**
	 * Each element is a WebLink, whose parts are described by WEBLINK_URL and WEBLINK_DESCRIPTION.
	 */
	public static final FieldTemplate<List<WebLink>> LINKS = FieldTemplate.newFieldTemplate("links", "Links");
	/**
	 * Binds the link address to the standard location field.
	 */
	public static final FieldTemplate<URI> WEBLINK_URL = FieldTemplate.newFieldTemplate(StandardFields.LOCATION, "url",
			"URL");
	/**
	 * Binds the link text to the standard label field.
	 */
	public static final FieldTemplate<String> WEBLINK_DESCRIPTION = FieldTemplate.newFieldTemplate(
			StandardFields.LABEL, "description", "Description");

	// Built from the standard parent artifact field's identity and label
	public static final FieldTemplate<ContainerLink> REQUIREMENT_PARENT = FieldTemplate.newFieldTemplate(
			StandardFields.PARENT_ARTIFACT, StandardFields.PARENT_ARTIFACT.getIdentity(),
			StandardFields.PARENT_ARTIFACT.getLabel());

	/**
	 * A single labelled value, with no standard field binding.
	 */
	public static final FieldTemplate<ValueWithLabel> CHILD_ITEM_TYPE = FieldTemplate.newFieldTemplate(
			"child_item_type", "Child Item Type");

}
